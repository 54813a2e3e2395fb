/*
 * Fills in missing bill names on logged bill records. getExternalData parses each record's
 * data_note JSON and turns every record that has no billName into a lookup key of billType,
 * equipNo and officeCode. It then makes one DAO call for all the keys, using a billing month and
 * cycle taken from the records. For each row that comes back, it reloads the matching log record
 * through LogDataBO by process id and key. It writes the trimmed name into that record's note and
 * saves the note back.
 */
package cht.bss.externalcheck.bo;

import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.dao.CCBSBillPaymentDataDAO;
import cht.bss.externalcheck.dao.DaoCreator;
import cht.bss.externalcheck.po.CCBSBillPaymentDataPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.vo.AutoCheckVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 代收公用事業費
 */
public class CCBSBillPaymentDataBO implements ImportExternalData {
	
	private CCBSBillPaymentDataDAO ccbsBillPaymentDataDAO = DaoCreator.create(CCBSBillPaymentDataDAO.class);

	@Override
	public void getExternalData(List<CSLogDataPO> csLogDataPOs) throws Exception {
		
		List<CCBSBillPaymentDataPO> ccbsBillPaymentDataPOs = new ArrayList<>();
		// These are set from the last record without a billName, so that record decides the
		// process id, month and cycle for the whole lookup. They stay null when every record
		// already has a name, and then no lookup runs.
		String processId = null;
		String preBillYm = null;
		String cycle = null;
		for(CSLogDataPO csLogDataPO : csLogDataPOs) {
			// 解析 data_note
			String noteString = csLogDataPO.getData_note();
			// A note that is not valid JSON throws here, and the exception aborts the whole batch.
			JSONObject noteJson = new JSONObject(noteString);
			
			// 取得帳單資料
			String officeCode = noteJson.has("officeCode") ? StringUtils.defaultString(noteJson.getString("officeCode"), null) : null;
			// Each key field is null when it is absent from the note; a present value goes through
			// StringUtils.defaultString with a null default.
			String equipNo = noteJson.has("equipNo") ? StringUtils.defaultString(noteJson.getString("equipNo"), null) : null;
			String billType = noteJson.has("billType") ? StringUtils.defaultString(noteJson.getString("billType"), null) : null;
			
			String billName = noteJson.has("billName") ? StringUtils.defaultString(noteJson.getString("billName"), null) : null;
			
			LogUtil.debug(LogCategory.BATCH, "({}):({}):({}):({}):({}):({})", csLogDataPO.getArgs_billym(), csLogDataPO.getArgs_cycle(), officeCode, equipNo, billType, billName);
			
			// Only records that still lack a name are queued. Records that already have one are
			// logged and skipped.
			if(billName == null) {
				processId = csLogDataPO.getArgs_id();
				// The lookup month comes from AutoCheckVO.getPreBillYm with offset 1 applied to
				// the record's billing month.
				preBillYm = AutoCheckVO.getPreBillYm(csLogDataPO.getArgs_billym(), 1);
				cycle = csLogDataPO.getArgs_cycle();
				CCBSBillPaymentDataPO ccbsBillPaymentDataPO = new CCBSBillPaymentDataPO(billType, equipNo, officeCode);
				ccbsBillPaymentDataPOs.add(ccbsBillPaymentDataPO);
			}
		}
		
		if(ccbsBillPaymentDataPOs.size() > 0) {
			// A null result from the DAO means no note is updated.
			List<CCBSBillPaymentDataPO> externalDatas = ccbsBillPaymentDataDAO.getBillNames(preBillYm, cycle, ccbsBillPaymentDataPOs);
			if(externalDatas != null) {
				for(CCBSBillPaymentDataPO externalData : externalDatas) {
					// 更新原本帳單的data_note(放billName)
					LogDataBO logDataBO = new LogDataBO();
					// The returned key is used as the item-name filter. get(0) needs at least one
					// match, because an empty list throws IndexOutOfBoundsException, and only the
					// first match is updated.
					List<CSLogDataPO> csLogDataPOsTemp = logDataBO.getLogData(null, processId, externalData.getKey(), null, null, null, null);
					CSLogDataPO csLogDataPOTemp = csLogDataPOsTemp.get(0);
					String noteString = csLogDataPOTemp.getData_note();
					JSONObject noteJson = new JSONObject(noteString);
					// Any keys already in the note are kept; billName is added or overwritten with
					// all whitespace removed.
					noteJson.put("billName", StringUtils.trimAllWhitespace(externalData.getName()));
					LogUtil.debug(LogCategory.BATCH, "(外部資料更新):({}):({}):({}):({})", externalData.getKey(), externalData.getName(), noteJson.toString(), csLogDataPOTemp.getData_key());
					logDataBO.updateLogDataNote(csLogDataPOTemp.getData_key(), noteJson.toString());
				}
			}
		}
	}
}
