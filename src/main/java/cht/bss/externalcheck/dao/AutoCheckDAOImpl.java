/*
 * Reads and writes rows of the check-result table, whose table and sequence names are read once
 * from CSDbUtil when the class loads. Each query method builds its SQL text and a parameter list
 * side by side. It appends a condition only when that argument has content, then runs the query
 * through the shared CSDbUtil instance. Every reader returns null instead of an empty collection
 * when no row matches, so callers must null-check. saveCheckResult relies on getSequence for the
 * row ID whenever a sequence name is configured.
 */
package cht.bss.externalcheck.dao;

import cht.bss.common.StringUtils;
import cht.bss.externalcheck.po.CSCheckResultAndIdPO;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.util.CSDbUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用來存取核對結果資料表中的資料
 * 
 */
public class AutoCheckDAOImpl implements AutoCheckDAO {

	/**
	 * When this is null, saveCheckResult inserts the plain PO with no sequence ID; otherwise it
	 * also supplies the sequence name that getSequence selects NEXTVAL from.
	 */
	private static String sequenceResultCheck;
	private static String tableResultCheck;
	private CSDbUtil dbUtil = CSDbUtil.getInstance();

	static {
		// Assigned once at class load, so every instance shares the same two names.
		sequenceResultCheck = CSDbUtil.getSequenceResultCheck();
		tableResultCheck = CSDbUtil.getTableResultCheck();
	}

	/**
	 * 寫入一筆核對結果；有設定序列時會以序列值作為 ID 一併寫入。
	 * 
	 * @param csCheckResultPO
	 */
	@Override
	public void saveCheckResult(CSCheckResultPO csCheckResultPO) {
		if (sequenceResultCheck == null) {
			dbUtil.insert(csCheckResultPO);
		} else {
			// The sequence value is fetched first and becomes the ID, and every other field is
			// copied one by one from the input, so a field added to CSCheckResultPO must also be
			// passed here.
			CSCheckResultAndIdPO csCheckResultAndIdPO = new CSCheckResultAndIdPO(
					this.getSequence(),
					csCheckResultPO.getResult_id(),
					csCheckResultPO.getChecker(),
					csCheckResultPO.getCheckee(),
					csCheckResultPO.getArgs_id(),
					csCheckResultPO.getArgs_billym(),
					csCheckResultPO.getArgs_cycle(),
					csCheckResultPO.getArgs_date(),
					csCheckResultPO.getCheck_name(),
					csCheckResultPO.getCheck_result_boolean(),
					csCheckResultPO.getCheck_result(),
					csCheckResultPO.getCheck_type(),
					csCheckResultPO.getSource_value(),
					csCheckResultPO.getTarget_value(),
					csCheckResultPO.getSource_detail(),
					csCheckResultPO.getTarget_detail(),
					csCheckResultPO.getHistory_type(),
					csCheckResultPO.getHistory_threshold(),
					csCheckResultPO.getHistory_ration(),
					csCheckResultPO.getCreate_time()
			);
			dbUtil.insert(csCheckResultAndIdPO);
		}
	}

	/**
	 * 依照核對流程 ID及核對流程參數取得核對流程的 result_id。
	 * 
	 * @param checkTaskId
	 * @param taskId
	 * @param processId
	 * @return 核對流程的 result_id
	 */
	@Override
	public String getCheckResultId(String checkTaskId, String taskId,
			String processId) {
		List<String> varList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("result_id FROM ");
		sql.append(tableResultCheck);
		sql.append(" WHERE args_id like ? ");
		// The process ID is wrapped in % wildcards, so a processId of P1 matches any args_id
		// containing P1, such as P10 or XP1.
		varList.add("%" + processId + "%");

		// Each optional filter appends its placeholder and its value together, which keeps the ?
		// marks and varList in the same order.
		if (StringUtils.hasContent(checkTaskId)) {
			sql.append("AND checker = ? ");
			varList.add(checkTaskId);
		}
		if (StringUtils.hasContent(taskId)) {
			sql.append("AND checkee = ? ");
			varList.add(taskId);
		}
		// Rows are sorted newest first and genFirstXSQL is asked for one row, so the result_id
		// returned belongs to the latest matching run.
		sql.append("ORDER BY create_time DESC");
		String exeSql = dbUtil.getConnector().genFirstXSQL(sql.toString(), 1);
		Object[] params = varList.toArray();
		List<CSCheckResultPO> resultList = dbUtil.query(exeSql,
				CSCheckResultPO.class, params);
		if (resultList.size() > 0) {
			return resultList.get(0).getResult_id();
		} else {
			return null;
		}
	}

	/**
	 * 取得核對的結果。
	 * 
	 * @param resultId
	 *            核對流程的 result_id。
	 * @param checkName
	 *            核對項目的名稱，可不指定。
	 * @return 核對結果資料集合。
	 */
	@Override
	public List<CSCheckResultPO> getCheckResult(String resultId, String checkName) {
		List<String> varList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(tableResultCheck);
		sql.append(" WHERE result_id = ?");
		varList.add(resultId);

		// checkName is optional; without it every row for the result_id is returned.
		if (StringUtils.hasContent(checkName)) {
			sql.append(" AND check_name = ? ");
			varList.add(checkName);
		}
		Object[] params = varList.toArray();
		List<CSCheckResultPO> resultList = dbUtil.query(sql.toString(),
				CSCheckResultPO.class, params);
		// A query with no rows gives null, not an empty list.
		if (resultList.size() > 0) {
			return resultList;
		} else {
			return null;
		}
	}
    
    /**
	 * 取得核對結果資料表中所有核對流程ID的集合。
	 * 
	 * @return 核對流程ID資料集合。
     */
	@Override
	public Set<CSCheckResultPO> getCheckTaskIdSet() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT checker FROM ");
		sql.append(tableResultCheck);
		List<CSCheckResultPO> checkTaskIdList = dbUtil.query(sql.toString(), CSCheckResultPO.class, new Object[0]);
		// The set is built before the size check, and an empty query still returns null rather
		// than the empty set.
		Set<CSCheckResultPO> checkTaskIdSet = new HashSet<CSCheckResultPO>(checkTaskIdList);
		if (checkTaskIdList.size() > 0) {
			return checkTaskIdSet;
		} else {
			return null;
		}
	}

	/**
	 * 取得核對結果資料表中特定核對流程ID所有核對流程參數的集合。
	 * 
	 * @param checkTaskId
	 * @return 核對流程ID所有核對流程參數集合。
	 */
	@Override
	public List<CSCheckResultPO> getProcessIdList(String checkTaskId,
			String billYm, String cycle) {
		List<String> varList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT DISTINCT args_id FROM ");
		sql.append(tableResultCheck);
		sql.append(" WHERE checker = ? ");
		varList.add(checkTaskId);
		// billYm and cycle narrow the distinct args_id values only when they are given, while
		// checkTaskId is always bound.
		if (StringUtils.hasContent(billYm)) {
			sql.append("AND args_billym = ? ");
			varList.add(billYm);
		}
		if (StringUtils.hasContent(cycle)) {
			sql.append("AND args_cycle = ? ");
			varList.add(cycle);
		}
		Object[] params = varList.toArray();
		List<CSCheckResultPO> list = dbUtil.query(sql.toString(),
				CSCheckResultPO.class, params);
		if (list.size() > 0) {
			return list;
		} else {
			return null;
		}
	}

	private BigDecimal getSequence() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		// This produces SELECT followed by the configured sequence name and .NEXTVAL FROM DUAL.
		sql.append(sequenceResultCheck).append(".NEXTVAL FROM DUAL");
		List<Map<String, Object>> seq = dbUtil.queryForList(sql.toString(),
				new Object[0]);
		if (seq.size() > 0) {
			// The value is read under the column key NEXTVAL and cast to BigDecimal. If no row
			// comes back, null is returned and saveCheckResult inserts the row with a null ID.
			return (BigDecimal) seq.get(0).get("NEXTVAL");
		}
		return null;
	}

}
