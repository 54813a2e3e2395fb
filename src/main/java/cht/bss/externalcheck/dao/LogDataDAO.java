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
	 * date is a Date here, while billYm is a String.
	 */
	CSLogDataPO getArgsIdAndValueAndRealNameByBillTime(String billYm, String cycle, Date date, String itemName, List<String> tagList, String dataType);

	/**
	 * isStartTime chooses which of the two times is fetched for the same task and process.
	 */
	CSLogDataPO getStartOrEndTime(String taskId, String processId, boolean isStartTime);

	List<CSLogDataPO> getLogData(String taskId, String processId, String itemName, List<String> tagList, String dataType, BigDecimal minValue, BigDecimal maxValue);
	
	/**
	 * 查詢CS_LOG中當期出帳的 processId 集合。
	 * 
	 * @param taskId
	 * @param billYm
	 * @param cycle
	 * @return processId 資料集合
	 */
	List<CSLogDataPO> getProcessIdList(String taskId, String billYm, String cycle);

	int getTotalFileForValueGtZero(String processId, String itemName, List<String> tagList, String dataType);
	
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
	 * @param dataKey
	 * @param note
	 */
	void updateLogDataNote(String dataKey, String note);

}
