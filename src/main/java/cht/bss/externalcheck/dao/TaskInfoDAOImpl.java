/*
 * Maps task-info records to the dc.ccbs_task_info table. Inserts go straight through the shared
 * CSDbUtil, lookups build SQL and a positional parameter list side by side, and disabling sets
 * enable on all rows.
 */
package cht.bss.externalcheck.dao;

import cht.bss.common.StringUtils;
import cht.bss.externalcheck.po.CSTaskInfoPO;
import cht.bss.externalcheck.util.CSDbUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class TaskInfoDAOImpl implements TaskInfoDAO {

  private CSDbUtil dbUtil = CSDbUtil.getInstance();

  @Override
  public void insertTaskInfo (CSTaskInfoPO taskInfoPO) {
    dbUtil.insert(taskInfoPO);
  } // End of insertTaskInfo

  @Override
  public List<CSTaskInfoPO> getTaskInfo(String taskType, String taskFreq, Boolean isCheckTask,
                                        Boolean isStatusEnable) {
    List<Object> varList = new ArrayList<Object>();

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT DISTINCT task_id, task_ref, task_note, is_check_task FROM dc.ccbs_task_info ");
    // The enable condition is always present and takes the first parameter.
    sql.append("WHERE enable = ? ");
    varList.add(isStatusEnable);

    if (StringUtils.hasContent(taskType)) {
      sql.append("AND task_type = ? ");
      varList.add(taskType);
    }

    if (StringUtils.hasContent(taskFreq)) {
      // A frequency with % binds once under LIKE. Otherwise, the part before any @ and the full
      // value fill the IN pair in that order: for DAILY@08 the params are DAILY and DAILY@08, and
      // without an @ both are the same string.
      if (taskFreq.contains("%"))
        sql.append("AND task_freq LIKE ? ");
      else {
        String taskFreqTemp = taskFreq.replaceAll("@.*", "");
        sql.append("AND task_freq in (?, ?) ");
        varList.add(taskFreqTemp);
      }
      varList.add(taskFreq);
    }

    if (isCheckTask != null) {
      sql.append("AND is_check_task = ? ");
      varList.add(isCheckTask);
    }

    sql.append("ORDER BY task_id");

    Object[] params = varList.toArray();
    List<CSTaskInfoPO> taskInfoList = dbUtil.query(sql.toString(), CSTaskInfoPO.class, params);
    // No match gives null rather than an empty list.
    if (taskInfoList.size() > 0)
      return taskInfoList;
    else
      return null;
  } // End of getTaskInfo

  @Override
  public void disableAllTask() {
    // There is no WHERE clause, so every task row gets enable 0.
    String sql = "UPDATE dc.ccbs_task_info SET enable = ?";
    dbUtil.update(sql, new Object[]{0});
  }


} // EOF TaskInfoDAOImpl
