/*
 * Declares inserting a task-info record, looking records up by type, frequency, check flag and
 * enabled state, and disabling every task.
 */
package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CSTaskInfoPO;

import java.util.List;

public interface TaskInfoDAO {
  
  // 新增
  public void insertTaskInfo (CSTaskInfoPO taskInfoPO);
  
  // 查詢
  public List<CSTaskInfoPO> getTaskInfo (String taskType, String taskFreq, Boolean isCheckTask,
                                         Boolean isStatusEnable);
  
  public void disableAllTask();
  
} // EOF TaskInfoDAO
