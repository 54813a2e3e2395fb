/*
 * Looks up bill mailing names in notice.billing_addr_payment_data_view for one bill month and
 * cycle. getBillName fetches the first matching row as a column map for a single device.
 * getBillNames combines many devices in one query and returns a composite key plus the matched
 * name for each row. Both return null when no row matches.
 */
package cht.bss.externalcheck.dao;

import cht.bss.common.StringUtils;
import cht.bss.externalcheck.po.CCBSBillPaymentDataPO;
import cht.bss.externalcheck.util.CSDbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CCBSBillPaymentDataDAOImpl implements CCBSBillPaymentDataDAO {
	private CSDbUtil dbUtil = CSDbUtil.getInstance();
	/**
	 * 取得帳單郵寄資料名稱。
	 * 
	 * @param billYm 帳單年月
	 * @param cycle 週期
	 * @param officeCode 業務處代號
	 * @param equipNo 設備代碼
	 * @param billType 介面代碼
	 * @return 帳單郵寄資料名稱與地址
	 */
	@Override
	public Map<String, Object> getBillName(String billYm, String cycle, String officeCode, String equipNo, String billType) {
		List<String> varList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM notice.billing_addr_payment_data_view ");
		sql.append("WHERE bill_month = ? AND cycle = ? AND equip_no = ? ");
		varList.add(billYm);
		varList.add(cycle);
		varList.add(equipNo);
		if(StringUtils.hasContent(officeCode)){
			sql.append("AND office_code = ? ");
			varList.add(officeCode);
		}
		// Unlike office_code, an absent billType is not dropped from the filter; it becomes
		// bill_type IS NULL.
		if(StringUtils.hasContent(billType)){
			sql.append("AND bill_type = ? ");
			varList.add(billType);
		} else {
			sql.append("AND bill_type IS NULL ");
		}
		Object[] params = varList.toArray();
		List<Map<String, Object>> dataList = dbUtil.queryForList(sql.toString(), params);
		if (dataList.size() > 0) {
			return dataList.get(0);
		} else {
			return null;
		}
	}
	/**
	 * 取得帳單郵寄實體名稱。
	 * 
	 * @param billYm 帳單年月
	 * @param cycle 週期
	 * @param ccbsBillPaymentDataPOList List(帳單資訊)
	 * @return List(帳單主檔)
	 */
	@Override
	public List<CCBSBillPaymentDataPO> getBillNames(String billYm, String cycle,
	                                                List<CCBSBillPaymentDataPO> ccbsBillPaymentDataPOList) {
		List<String> vars = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// Each row gets a key made of office_code, equip_no and bill_type joined by underscores,
		// so the caller can match rows back to its inputs.
		sql.append("SELECT office_code || '_' || equip_no || '_' || bill_type AS key, ");
		sql.append("CASE ");
		int i = 0;
		List<String> varsTemp = new ArrayList<String>();
		StringBuffer sqlTemp = new StringBuffer();
		sqlTemp.append("AND ( ");
		// Each input adds one WHEN branch to the CASE and one parenthesized group to the WHERE
		// clause. The conditions are identical in both, and their values are kept in two lists,
		// vars and varsTemp.
		for(CCBSBillPaymentDataPO ccbsBillPaymentDataPO : ccbsBillPaymentDataPOList){
			String equipNo = ccbsBillPaymentDataPO.getEquip_no();
			String officeCode = ccbsBillPaymentDataPO.getOffice_code();
			String billType = ccbsBillPaymentDataPO.getBill_type();
			// i only records whether an OR is needed before this group.
			if(i > 0){
				sqlTemp.append("OR ");
			}
			i ++;
			sqlTemp.append("(");
			if(StringUtils.hasContent(equipNo)){
				sql.append("WHEN equip_no = ? ");
				vars.add(equipNo);
				sqlTemp.append("equip_no = ? ");
				varsTemp.add(equipNo);
			}
			if(StringUtils.hasContent(officeCode)){
				sql.append("AND office_code = ? ");
				vars.add(officeCode);
				sqlTemp.append("AND office_code = ? ");
				varsTemp.add(officeCode);
			}
			if(StringUtils.hasContent(billType)){
				sql.append("AND bill_type = ? ");
				vars.add(billType);
				sqlTemp.append("AND bill_type = ? ");
				varsTemp.add(billType);
			} else{
				sql.append("AND bill_type IS NULL ");
				sqlTemp.append("AND bill_type IS NULL ");
			}
			sql.append("THEN name ");
			sqlTemp.append(") ");
		}
		sqlTemp.append(") ");
		sql.append("END AS name ");
		sql.append("FROM notice.billing_addr_payment_data_view ");
		sql.append("WHERE bill_month = ? AND cycle = ? ");
		sql.append(sqlTemp);
		// Parameters must follow the order of the ? marks in the text: CASE values first, then
		// month and cycle, then WHERE values. For inputs (E1,O1,T1) and (E2, no office, no type)
		// the list is E1,O1,T1,E2,billYm,cycle,E1,O1,T1,E2.
		vars.add(billYm);
		vars.add(cycle);
		vars.addAll(varsTemp);
		Object[] params = vars.toArray();
		List<CCBSBillPaymentDataPO> dataList = dbUtil.query(sql.toString(), CCBSBillPaymentDataPO.class, params);
		if (dataList.size() > 0) {
			return dataList;
		} else {
			return null;
		}
	}
}
