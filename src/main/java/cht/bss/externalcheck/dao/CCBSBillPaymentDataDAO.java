package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CCBSBillPaymentDataPO;

import java.util.List;
import java.util.Map;

/**
 * Reads bill mailing names from the billing address payment data view, matched by bill month,
 * cycle and bill keys.
 */
public interface CCBSBillPaymentDataDAO {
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
	Map<String, Object> getBillName(String billYm, String cycle, String officeCode, String equipNo, String billType);
	/**
	 * 取得帳單郵寄實體名稱。
	 * 
	 * @param billYm 帳單年月
	 * @param cycle 週期
	 * @param billInfos List(帳單資訊)
	 * @return List(帳單主檔)
	 */
	List<CCBSBillPaymentDataPO> getBillNames(String billYm, String cycle, List<CCBSBillPaymentDataPO> billInfos);
}
