/*
 * Maintains the task info table that records which tasks are active. updateTaskInfo rebuilds it by
 * disabling every task first. It then inserts an enabled row for each task id found in the log
 * data, using the cycle frequency. It also inserts rows for each checker named in the check
 * results whose yml config file exists, one row per configured frequency, and returns the enabled
 * list. getTaskInfo queries the enabled tasks by type and frequency.
 */
package cht.bss.externalcheck.bo;

import cht.bss.checkservice.CSBase;
import cht.bss.common.DateUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.dao.AutoCheckDAO;
import cht.bss.externalcheck.dao.DaoCreator;
import cht.bss.externalcheck.dao.LogDataDAO;
import cht.bss.externalcheck.dao.TaskInfoDAO;
import cht.bss.externalcheck.dto.CheckRuleDTO;
import cht.bss.externalcheck.po.CSCheckResultPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.vo.TaskInfoVO;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 業務邏輯：作業資訊
 */
public class TaskInfoBO {

	private AutoCheckDAO autoCheckDAO = DaoCreator.create(AutoCheckDAO.class);
	private LogDataDAO logDataDAO = DaoCreator.create(LogDataDAO.class);
	private TaskInfoDAO taskInfoDAO = DaoCreator.create(TaskInfoDAO.class);
	/**
	 * Directory that holds the checker yml files, read once when the class loads.
	 */
	private static String basePath = CSBase.getCsCfgPath();

	/**
	 * 取得作業資訊
	 * 
	 * @param taskType
	 * @param taskFreq
	 * @param cycle
	 * @param isCheckTask
	 * @return
	 * @throws Exception 
	 */
	public List<CSTaskInfoPO> getTaskInfo(String taskType, String taskFreq, String cycle, boolean isCheckTask) throws Exception {
		
		// 檢核作業要組合cycle跟taskFreq
		String taskFreqQueryString = isCheckTask && cycle != null ? taskFreq + "@" + cycle: taskFreq + "%";
		
		// 查詢是否開啟的作業
		List<CSTaskInfoPO> csTaskInfoPOList = taskInfoDAO.getTaskInfo(taskType, taskFreqQueryString, isCheckTask, true);
		
		// The frequency filter is freq@cycle for a check task that has a cycle, for example D with
		// cycle 05 gives D@05. In every other case it is the frequency followed by %.
		return csTaskInfoPOList;
	}
	
	/**
	 * 更新作業資訊
	 * 
	 * @throws Exception
	 */
	public List<CSTaskInfoPO> updateTaskInfo() throws Exception {
		
		// cs_log_data 撈取 task_id
		Set<CSLogDataPO> taskSet = logDataDAO.getTaskIdSet();
		// cs_check_result 查詢 checker 當檢核作業
		Set<CSCheckResultPO> checkTaskSet = autoCheckDAO.getCheckTaskIdSet();
		
		// 全部都設成未執行, 如果仍有此作業再更新回執行
		taskInfoDAO.disableAllTask();
		
		// 紀錄作業
		if(taskSet != null) {
			// This runs after disableAllTask, so only tasks found again in this pass end up
			// enabled. Each log task is recorded as a non-check task with the CYCLE frequency.
			for(CSLogDataPO task : taskSet) {				
				String taskName = task.getProg_name();
				String taskFreq = TaskInfoVO.taskFreq.CYCLE.getName();
				
				insertTaskInfo(taskName, taskFreq, null);
			}
		}
		
		// 檢核作業
		if(checkTaskSet != null) {
			for(CSCheckResultPO checkTask : checkTaskSet) {
				
				String checkTaskName = checkTask.getChecker();
				// A checker named X is looked up as basePath/X.yml.
				String checkRulePath = basePath + File.separator + checkTaskName + ".yml";

				// 檢核作業的原始檔要存在
				File file = new File(checkRulePath);
				
				// A missing config only logs a warning, so that checker stays disabled.
				if (file.exists()) {
					insertTaskInfo(checkTaskName, null, checkRulePath);
				} else {
					LogUtil.warn(LogCategory.BATCH, "檢核組態檔不存在:" + checkRulePath);
				}
			}
		}
		
		// 回傳 作業檢核清單(isEnable == true)
		return taskInfoDAO.getTaskInfo(null, null, null, true);
	}
	
	/**
	 * 新增到作業資訊
	 * 
	 * @param taskName
	 * @param taskFreq
	 * @param checkRulePath
	 * @throws Exception
	 */
	private void insertTaskInfo(String taskName, String taskFreq, String checkRulePath) throws Exception {
		
		// 新增到作業資訊
		CSTaskInfoPO ccbsTaskInfoPO = new CSTaskInfoPO();
		ccbsTaskInfoPO.setTask_id(taskName);
		// The task type is the first two characters of the id; an id shorter than two characters
		// throws StringIndexOutOfBoundsException.
		ccbsTaskInfoPO.setTask_type(taskName.substring(0, 2));
		
		// 檢核作業的頻率可能不只一個
		ccbsTaskInfoPO.setTask_freq(taskFreq);
		
		// A task counts as a check task exactly when it has a config path.
		ccbsTaskInfoPO.setIs_check_task(checkRulePath != null);
		ccbsTaskInfoPO.setEnable(true);
		ccbsTaskInfoPO.setCreate_time(DateUtils.toSqlTimestamp(new Date()));
		
		// 如果是檢核作業
		if(checkRulePath != null) {
			// 解析組態檔
			CheckRuleDTO checkRulePO = CheckRuleBO.parseYamlFile(checkRulePath);
			
			// 設定 task_note, task_ref
			ccbsTaskInfoPO.setTask_note(checkRulePO.getOps_info().getNote());
			// The reference is the first checkee, so an empty checkee list throws
			// IndexOutOfBoundsException.
			ccbsTaskInfoPO.setTask_ref(checkRulePO.getOps_info().getCheckee().get(0));
			
			// 檢核作業的頻率可能不只一個, 沒有給freq就不寫入
			List<String> freqList = checkRulePO.getOps_info().getFreq();
			// With no freq list, no row is written for this checker, and it stays disabled.
			if(checkRulePO.getOps_info().getFreq() != null) {
				// 每個頻率都要寫一資料進去, 之後去搭配cycle讓檢核作業執行
				for(String freq : freqList) {
					// The same PO is reused with only the frequency changed, so a checker with two
					// frequencies gets two rows.
					ccbsTaskInfoPO.setTask_freq(freq);
					
					// 寫入 task_info
					taskInfoDAO.insertTaskInfo(ccbsTaskInfoPO);
				}
			}
		} 
		
		else 
		{
			// 寫入 task_info
			taskInfoDAO.insertTaskInfo(ccbsTaskInfoPO);
		}
	}
}
