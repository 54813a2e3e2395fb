package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CSLogDataPO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 用來取得CS_LOG中的資料
 * 
 */
public interface LogDataDAO {

	CSLogDataPO getLastLogData(String argsId);

	/**
	 * billType is a Date here, while billYm is a String.
	 */
	CSLogDataPO getArgsIdAndValueAndRealNameByBillTime(String checker, String billYm, Date billType, String argsIdRegex, List<String> fileTypeList, String argsIdbillYmRegex);

	/**
	 * isStart chooses which of the two times is fetched for the same checker and bill month.
	 */
	CSLogDataPO getStartOrEndTime(String checker, String billYm, boolean isStart);

	List<CSLogDataPO> getLogData(String checker, String billYm, String cycle, List<String> excludeList, String note, BigDecimal minLimit, BigDecimal maxLimit);
	
	/**
	 * 查詢CS_LOG中當期出帳的 processId 集合。
	 * 
	 * @param checker
	 * @param billYm
	 * @param cycle
	 * @return processId 資料集合
	 */
	List<CSLogDataPO> getProcessIdList(String checker, String billYm, String cycle);

	int getTotalFileForValueGtZero(String logDataId, String billYm, List<String> excludeList, String note);
	
	/**
	 * 取得CS_LOG中所有任務ID的集合。
	 * 
	 * @return 任務ID集合
	 */
	Set<CSLogDataPO> getTaskIdSet();

	/**
	 * 儲存Log資料。
	 * 
	 * @param logData
	 */
	void setLogData(CSLogDataPO logData);

	/**
	 * 更新Log資料的備註。
	 * 
	 * @param argsId
	 * @param note
	 */
	void updateLogDataNote(String argsId, String note);

}
