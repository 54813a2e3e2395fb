/*
 * Business logic over the log data and log tag tables. The read methods turn the optional DataType
 * enum into its string and pass the filters to LogDataDAO. setLogData expands one LogJsonVO into
 * rows. The task-level fields are copied onto every detail, each value gets its own row with a
 * fresh UUID key, and each colon-separated tag becomes a tag row linked by that key.
 * updateLogDataNote rewrites one row's note by data key.
 */
package cht.bss.externalcheck.bo;

import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.dao.DaoCreator;
import cht.bss.externalcheck.dao.LogDataDAO;
import cht.bss.externalcheck.dao.LogTagDAO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSLogTagPO;
import cht.bss.externalcheck.util.CSLogUtil;
import cht.bss.externalcheck.vo.CheckRuleVO;
import cht.bss.externalcheck.vo.LogJsonVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 業務邏輯：日誌資料
 */
public class LogDataBO {
	
	/**
	 * Passed to CSLogUtil.getMethodName for the debug lines in setLogData.
	 */
	private static final String className = LogDataBO.class.getSimpleName();

	/**
	 * Each LogDataBO instance creates its own DAOs through DaoCreator.
	 */
	private LogDataDAO logDataDAO = DaoCreator.create(LogDataDAO.class);
	private LogTagDAO logTagDAO = DaoCreator.create(LogTagDAO.class);
	
	/**
	 * 取得日誌資料
	 * 
	 * @param taskId
	 * @param processId
	 * @param itemName
	 * @param tagList
	 * @param dataType
	 * @param minValue
	 * @param maxValue
	 * @return
	 */
	public List<CSLogDataPO> getLogData(String taskId, String processId, String itemName, 
										List<String> tagList, CheckRuleVO.DataType dataType, 
										BigDecimal minValue, BigDecimal maxValue) {
		
		// A null dataType passes null to the DAO in place of a type string.
		String dataTypeString = null;
		if(dataType != null)
			dataTypeString = dataType.toString();
		
		List<CSLogDataPO> logList = logDataDAO.getLogData(taskId, processId, itemName, tagList, dataTypeString, minValue, maxValue);
		
		return logList;
	}
	
	/**
	 * 取得最後一筆日誌資料
	 * 
	 * @param processId
	 * @return
	 */
	public CSLogDataPO getLastLogData(String processId) {
		
		CSLogDataPO log = logDataDAO.getLastLogData(processId);
		
		return log;
	}
	
	/**
	 * 取得 數值大於零的錯誤檔數
	 * 
	 * @param processId
	 * @param itemName
	 * @param tagList
	 * @param dataType
	 * @return
	 */
	public int getTotalErrFileForValueGtZero(String processId, String itemName, List<String> tagList, CheckRuleVO.DataType dataType) {

		// The ERR tag is always part of the tag filter this method sends.
		String errTag = "ERR";
		
		// tagList 為 null
		if(tagList == null) {
			// With no tags given, the filter is only ["ERR"].
			tagList = new ArrayList<String>();
			tagList.add(errTag);
		} else {
			// 沒有 ERR tag
			if(!tagList.contains(errTag)) {
				// The caller's own list gains the ERR entry, so it must be modifiable; a list that
				// already has ERR is left unchanged.
				tagList.add(errTag);
			}
		}
		
		String dataTypeString = null;
		if(dataType != null)
			dataTypeString = dataType.toString();
		
		return logDataDAO.getTotalFileForValueGtZero(processId, itemName, tagList, dataTypeString);
	}
	
	/**
	 * isStartTime selects which of the two times the DAO returns for the task and process.
	 */
	public CSLogDataPO getStartOrEndTime(String taskId, String processId, boolean isStartTime) {
		
		return logDataDAO.getStartOrEndTime(taskId, processId, isStartTime);
	}
	
	/**
	 * 取得作業的 processId 清單
	 * 
	 * @param taskId
	 * @param billYm
	 * @param cycle
	 * @return
	 */
	public List<CSLogDataPO> getProcessIdList(String taskId, String billYm, String cycle) {
		return logDataDAO.getProcessIdList(taskId, billYm, cycle);
	}

	/**
	 * 紀錄作業日誌資料
	 * 
	 * @param jsonData
	 * @return 新增成功與否
	 * @throws Exception 
	 */
	public boolean setLogData(LogJsonVO jsonData) throws Exception {
		
		// 回傳值
		int result = 0;
		
		// 每一筆資料
		for(LogJsonVO.LogJsonDetail dataItem : jsonData.getData()) {
			// 存 CSLogDataPO
			CSLogDataPO ccbsLogDataPO = new CSLogDataPO();
			
			// A new PO is built for each detail, and the task-level fields are repeated on each
			// one.
			ccbsLogDataPO.setProg_name(jsonData.getTaskId());		
			ccbsLogDataPO.setArgs_id(jsonData.getProcessId());
			ccbsLogDataPO.setArgs_opruser(jsonData.getOpruser());
			// The billing month is stored as its String.valueOf form only when present; otherwise
			// it is left unset.
			if(jsonData.getBillym() != null)
				ccbsLogDataPO.setArgs_billym(String.valueOf(jsonData.getBillym()));
			ccbsLogDataPO.setArgs_cycle(jsonData.getCycle());
			
			// 作業日期(僅日期)
			Date date = jsonData.getDate() == null? null: DateUtils.StringToDate(jsonData.getDate(), 2);
			ccbsLogDataPO.setArgs_date(date);
			
			// 作業開始時間(日期時間)
			ccbsLogDataPO.setProcess_start(DateUtils.StringToDate(jsonData.getProcessStart(), 1));
			
			// 作業結束時間(日期時間)
			Date processEnd = jsonData.getProcessEnd() == null? null: DateUtils.StringToDate(jsonData.getProcessEnd(), 1);
			ccbsLogDataPO.setProcess_end(processEnd);
			
			ccbsLogDataPO.setProcess_result(jsonData.getProcessResult());
			
			ccbsLogDataPO.setData_realName(dataItem.getRealName()); 
			ccbsLogDataPO.setData_itemName(dataItem.getItemName());
			ccbsLogDataPO.setData_note(dataItem.getNote());
			
			// 紀錄 日誌及標籤 一個 log_data_no 對應多標籤
			List<LogJsonVO.LogJsonDetail.DataValue> dataValues = dataItem.getValues() != null? 
					dataItem.getValues() : 
					Collections.singletonList(new LogJsonVO.LogJsonDetail.DataValue(dataItem.getType(),dataItem.getValue()));
			
			// log_data_no
			for (LogJsonVO.LogJsonDetail.DataValue dataValue : dataValues) {
				LogUtil.debug(LogCategory.SYSTEM, "({}):({}):({}):({})", CSLogUtil.getMethodName(className), dataItem.getRealName(), dataValue.getType(),  dataValue.getValue());
				// Each value gets its own key. A detail with three values gives three data rows,
				// and each row gets its own copy of the tags.
				String uuid = UUID.randomUUID().toString();
				ccbsLogDataPO.setData_key(uuid);
				ccbsLogDataPO.setData_type(dataValue.getType());
				ccbsLogDataPO.setData_value(dataValue.getValue());
				logDataDAO.setLogData(ccbsLogDataPO);

				// 拆成一個一個 setTag(tag_name)
				if(dataItem.getTag() != null) {
					// A tag string "ERR:FILE" gives two tag rows, ERR and FILE, both keyed to the
					// current uuid. "A::B" would also give an empty middle tag.
					for(String tag : dataItem.getTag().split(":")) {
						CSLogTagPO ccbsLogTagPO = new CSLogTagPO();
						ccbsLogTagPO.setData_key(uuid);
						ccbsLogTagPO.setTag_name(tag);
						logTagDAO.setLogTag(ccbsLogTagPO);
					}
				}
			}
			
			// This counts details, not values. A DAO failure propagates as an exception, so after
			// the loop finishes the count always equals the detail count and the method returns
			// true.
			result += 1;
		}
		
		// 所有資料存成功回傳true
		return jsonData.getData().size() == result;
	}
	
	/**
	 * Runs a real read only so that a connection problem surfaces as an exception; the result is
	 * discarded.
	 */
	public void checkDbConnection() throws Exception {
		logDataDAO.getTaskIdSet();
	}
	
	/**
	 * Replaces the whole note of the row with the given data key.
	 */
	public void updateLogDataNote(String dataKey, String note) {
		logDataDAO.updateLogDataNote(dataKey, note);
	}


}
