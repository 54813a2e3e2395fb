package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CSCheckResultPO;

import java.util.List;
import java.util.Set;

/**
 * 用來存取核對結果資料表中的資料
 * 
 */
public interface AutoCheckDAO {

	/**
	 * 寫入一筆核對結果。
	 * 
	 * @param csCheckResultPO
	 */
	void saveCheckResult(CSCheckResultPO csCheckResultPO);

	/**
	 * 依照核對流程 ID及核對流程參數取得核對流程的 result_id。
	 * 
	 * @param checkTaskId
	 * @param taskId
	 * @param processId
	 * @return 核對流程的 result_id
	 */
	String getCheckResultId(String checkTaskId, String taskId, String processId);

	/**
	 * 取得核對的結果。
	 * 
	 * @param resultId
	 *            核對流程的 result_id。
	 * @param checkName
	 *            核對項目的名稱，可不指定。
	 * @return 核對結果資料集合。
	 */
	List<CSCheckResultPO> getCheckResult(String resultId, String checkName);
	
	/**
	 * 取得核對結果資料表中所有核對流程ID的集合。
	 * 
	 * @return 核對流程ID資料集合。
	 */
	Set<CSCheckResultPO> getCheckTaskIdSet();

	/**
	 * 取得核對結果資料表中特定核對流程ID所有核對流程參數的集合。
	 * 
	 * @param checkTaskId
	 * @return 核對流程ID所有核對流程參數集合。
	 */
	List<CSCheckResultPO> getProcessIdList(String checkTaskId, String billYm, String cycle);
	
}
