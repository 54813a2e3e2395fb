/*
 * Reads and writes log-data rows in the table named by CSDbUtil. Each query is built as SQL text
 * alongside a positional parameter list. Optional filters add a clause and its value only when
 * their argument is present. The tag filter always comes last, so genSQLParams appends tag names
 * after all other values to match the placeholder order. Single-row lookups build their SQL
 * without the SELECT keyword and pass it through the connector's genFirstXSQL with a count of 1,
 * then keep the first element. Inserts draw an id from a database sequence when one is configured.
 */
package cht.bss.externalcheck.dao;

import cht.bss.common.StringUtils;
import cht.bss.common2.log.LogCategory;
import cht.bss.common2.log.LogUtil;
import cht.bss.externalcheck.po.CSLogDataAndIdPO;
import cht.bss.externalcheck.po.CSLogDataPO;
import cht.bss.externalcheck.util.CSDbUtil;
import cht.bss.externalcheck.util.CSLogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class LogDataDAOImpl implements LogDataDAO {
  
  private static final String className = LogDataDAOImpl.class.getSimpleName();
  
  // DataBase Control
  private static String sequenceLogData = CSDbUtil.getSequenceLogData();
  private static String tableLogData = CSDbUtil.getTableLogData();
  private static String tableLogTag = CSDbUtil.getTableLogTag();
  
  private CSDbUtil dbUtil = CSDbUtil.getInstance();
  
  
  @Override
  public CSLogDataPO getLastLogData(String processId) {
    
    StringBuffer sql = new StringBuffer();
    sql.append("* FROM ");
    sql.append(tableLogData).append(" ");
    sql.append("WHERE args_id = ? ORDER BY process_start DESC");
    
    // Only the first row of the descending order is used, so the newest process_start for this
    // args_id wins; no row gives null.
    String exeSql = dbUtil.getConnector().genFirstXSQL(sql.toString(), 1);
    
    List<CSLogDataPO> resultList = dbUtil.query(exeSql, CSLogDataPO.class, new Object[] {processId});
    if (resultList.size() > 0) {
      return resultList.get(0);
    } else {
      return null;
    }
  }
  
  /**
   * Returns the newest row of the given data_type that matches whichever optional filters are set.
   * billYm and cycle count only when StringUtils.hasContent accepts them, while itemName and date
   * count whenever they are non-null. Ties on process_start go to the higher id.
   */
  @Override
  public CSLogDataPO getArgsIdAndValueAndRealNameByBillTime(String billYm, String cycle,
                                                            Date date, String itemName,
                                                            List<String> tagList, String dataType) {
    List<Object> varList = new ArrayList<Object>();
    
    StringBuffer sql = new StringBuffer();
    sql.append("args_id, args_billym, args_cycle, args_date, prog_name, data_value, data_realName FROM ");
    sql.append(tableLogData).append(" ");
    sql.append("WHERE data_type = ? ");
    varList.add(dataType);
    
    if (itemName != null) {
      // An itemName holding % is matched with LIKE as a pattern, otherwise by equality; either way
      // one value is added.
      if (itemName.contains("%"))
        sql.append("AND data_itemName like ? ");
      else
        sql.append("AND data_itemName = ? ");
      varList.add(itemName);
    }
    
    if (StringUtils.hasContent(billYm)) {
      sql.append("AND args_billym = ? ");
      varList.add(billYm);
    }
    
    if (StringUtils.hasContent(cycle)) {
      sql.append("AND args_cycle = ? ");
      varList.add(cycle);
    }
    
    if (date != null) {
      sql.append("AND args_date = ? ");
      varList.add(date);
    }
    
    // A null tagList becomes empty so genSQLParams can size it; an empty list adds no tag clause
    // at all.
    if (tagList == null)
      tagList = new ArrayList<String>();
    else if (! tagList.isEmpty()) {
      // Keeps rows whose data_key carries every listed tag: the subquery groups tag rows by key
      // and demands as many distinct names as the list holds. For tags [A, B] it emits two
      // placeholders and COUNT = 2, so a key tagged only A drops out. Repeated names in the list
      // make the count unreachable, and then no row matches.
      sql.append("AND data_key IN (SELECT data_key FROM ");
      sql.append(tableLogTag).append(" ");
      sql.append("WHERE tag_name IN (");
      for (int i = 0; i < tagList.size(); i++) {
        if (i > 0)
          sql.append(", ");
        sql.append("?");
      }
      sql.append(") GROUP BY data_key HAVING COUNT(DISTINCT tag_name) = ").append(tagList.size()).append(") ");
    }
    sql.append("ORDER BY process_start DESC, id DESC");
    
    String exeSql = dbUtil.getConnector().genFirstXSQL(sql.toString(), 1);
    Object[] valueParams = varList.toArray();
    // Tag values must follow the other values because the tag placeholders sit after every other
    // placeholder in the WHERE clause.
    Object[] params = this.genSQLParams(valueParams, tagList);
    
    List<CSLogDataPO> resultList = dbUtil.query(exeSql, CSLogDataPO.class, params);
    if (resultList.size() > 0) {
      return resultList.get(0);
    } else {
      return null;
    }
  } // End of getArgsIdAndValueAndRealNameByBillTime
  
  /**
   * Lists the rows of one args_id, narrowed by optional task, item, type, tags and value bounds,
   * sorted by data_realName. Here each filter applies whenever its argument is non-null, even when
   * it is an empty string. Returns null, not an empty list, when nothing matches.
   */
  @Override
  public List<CSLogDataPO> getLogData (String taskId, String processId, String itemName,
                                       List<String> tagList, String dataType, BigDecimal minValue, BigDecimal maxValue) {
    LogUtil.debug(LogCategory.SYSTEM, "({}):({}):({}):({}):({}):({}):({})",
                  new Object[] {CSLogUtil.getMethodName(className), taskId, processId, itemName, dataType,
                                minValue, maxValue});
    
    List<Object> varList = new ArrayList<Object>();
    
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT * FROM ");
    sql.append(tableLogData).append(" ");
    sql.append("WHERE args_id = ? ");
    varList.add(processId);
    
    if (taskId != null) {
      sql.append("AND prog_name = ? ");
      varList.add(taskId);
    }
    
    if (itemName != null) {
      if (itemName.contains("%"))
        sql.append("AND data_itemName like ? ");
      else
        sql.append("AND data_itemName = ? ");
      varList.add(itemName);
    }
    
    if (dataType != null) {
      sql.append("AND data_type = ? ");
      varList.add(dataType);
    }
    
    // Both bounds are inclusive: minValue 5 with maxValue 10 keeps values 5 through 10.
    if (minValue != null) {
      sql.append("AND data_value >= ? ");
      varList.add(minValue);
    }
    
    if (maxValue != null) {
      sql.append("AND data_value <= ? ");
      varList.add(maxValue);
    }
    
    if (tagList == null)
      tagList = new ArrayList<String>();
    else if (! tagList.isEmpty()) {
      sql.append("AND data_key IN (SELECT data_key FROM ");
      sql.append(tableLogTag).append(" ");
      sql.append("WHERE tag_name IN (");
      for (int i = 0; i < tagList.size(); i++) {
        if (i > 0)
          sql.append(", ");
        sql.append("?");
      }
      sql.append(") GROUP BY data_key HAVING COUNT(DISTINCT tag_name) = ").append(tagList.size()).append(") ");
    }
    sql.append("ORDER BY data_realName");
    
    Object[] valueParams = varList.toArray();
    Object[] params = this.genSQLParams(valueParams, tagList);
    
    List<CSLogDataPO> resultList = dbUtil.query(sql.toString(), CSLogDataPO.class, params);
    if (resultList.size() > 0)
      return resultList;
    else
      return null;
  } // End of getLogData
  
  /**
   * With isStartTime true, the row with the earliest process_start comes back; otherwise the row
   * with the latest process_end. An empty taskId is treated like null here, unlike in getLogData.
   */
  @Override
  
  /**
   * 讓讀同一筆Log query 只會拿到第一筆。
   */
  
  public CSLogDataPO getStartOrEndTime(String taskId, String processId, boolean isStartTime) {
    List<String> varList = new ArrayList<String>();
    
    StringBuffer sql = new StringBuffer();
    sql.append("* FROM ");
    sql.append(tableLogData).append(" ");
    sql.append("WHERE args_id = ? ");
    varList.add(processId);
    
    if (taskId != null && !taskId.isEmpty()) {
      sql.append("AND prog_name = ? ");
      varList.add(taskId);
    }
    
    if (isStartTime)
      sql.append("ORDER BY process_start ");
    else
      sql.append("ORDER BY process_end DESC ");
    
    String exeSql = dbUtil.getConnector().genFirstXSQL(sql.toString(), 1);
    Object[] params = varList.toArray();
    
    List<CSLogDataPO> time = dbUtil.query(exeSql, CSLogDataPO.class, params);
    if (time.size() > 0)
      return time.get(0);
    else
      return null;
  } // End of getStartOrEndTime
  
  /**
   * Counts the distinct data_realName values among this args_id's rows that have a positive
   * data_value. itemName is always compared by equality here, with no LIKE branch, and the result
   * is simply the size of the returned list.
   */
  @Override
  public int getTotalFileForValueGtZero(String processId, String itemName, List<String> tagList, String dataType) {
    List<String> varList = new ArrayList<String>();
    
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT DISTINCT data_realName FROM ");
    sql.append(tableLogData).append(" ");
    sql.append("WHERE args_id = ? AND data_value > 0 ");
    varList.add(processId);
    
    if (itemName != null) {
      sql.append("AND data_itemName = ? ");
      varList.add(itemName);
    }
    
    if (dataType != null) {
      sql.append("AND data_type = ? ");
      varList.add(dataType);
    }
    
    if (tagList == null)
      tagList = new ArrayList<String>();
    else if (! tagList.isEmpty()) {
      sql.append("AND data_key IN (SELECT data_key FROM ");
      sql.append(tableLogTag).append(" ");
      sql.append("WHERE tag_name IN (");
      for (int i = 0; i < tagList.size(); i++) {
        if (i > 0)
          sql.append(", ");
        sql.append("?");
      }
      sql.append(") GROUP BY data_key HAVING COUNT(DISTINCT tag_name) = ").append(tagList.size()).append(") ");
    }
    sql.append("ORDER BY data_realName");
    
    Object[] valueParams = varList.toArray();
    Object[] params = this.genSQLParams(valueParams, tagList);
    
    List<CSLogDataPO> resultList = dbUtil.query(sql.toString(), CSLogDataPO.class, params);
    return resultList.size();
  } // End of getTotalFileForValueGtZero
  
  /**
   * Distinct prog_name values come back as partly filled CSLogDataPO objects, which the HashSet
   * merges only as far as CSLogDataPO's equals and hashCode allow. Returns null when the table is
   * empty.
   */
  @Override
  public Set<CSLogDataPO> getTaskIdSet() {
    StringBuffer taskIdSQL = new StringBuffer();
    taskIdSQL.append("SELECT DISTINCT prog_name FROM ");
    taskIdSQL.append(tableLogData).append(" ");
    
    List<CSLogDataPO> taskIdList = dbUtil.query(taskIdSQL.toString(), CSLogDataPO.class, new Object[]{});
    Set<CSLogDataPO> taskIdSet = new HashSet<CSLogDataPO>(taskIdList);
    if (taskIdList.size() > 0)
      return taskIdSet;
    else
      return null;
  } // End of getTaskIdSet
  
  @Override
  public List<CSLogDataPO> getProcessIdList(String taskId, String billYm, String cycle) {
    List<String> varList = new ArrayList<String>();
    
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT args_id FROM ");
    sql.append(tableLogData);
    sql.append(" WHERE prog_name = ? ");
    varList.add(taskId);
    
    if (StringUtils.hasContent(billYm)) {
      sql.append("AND args_billym = ? ");
      varList.add(billYm);
    }
    
    if (StringUtils.hasContent(cycle)) {
      sql.append("AND args_cycle = ? ");
      varList.add(cycle);
    }
    
    // Each args_id forms one group, ranked newest first by its earliest start. A run starting at
    // 11:00 comes before one whose rows start at 10:00 and 12:00, because that run's minimum is
    // 10:00.
    sql.append("GROUP BY args_id ORDER BY MIN(process_start) DESC");
    Object[] params = varList.toArray();
    
    List<CSLogDataPO> list = dbUtil.query(sql.toString(), CSLogDataPO.class, params);
    if (list.size() > 0)
      return list;
    else
      return null;
  } // End of getProcessIdList
  
  @Override
  public void setLogData(CSLogDataPO csLogDataPO) {
    // Without a configured sequence the PO is inserted as given. With one, a fresh NEXTVAL is
    // fetched and every field is copied into CSLogDataAndIdPO alongside it, which costs one extra
    // query per insert.
    if (sequenceLogData == null)
      dbUtil.insert(csLogDataPO);
    else {
      CSLogDataAndIdPO csLogDataAndIdPO =  new CSLogDataAndIdPO(
                                                                getSequence(),
                                                                csLogDataPO.getArgs_id(),
                                                                csLogDataPO.getArgs_opruser(),
                                                                csLogDataPO.getArgs_billym(),
                                                                csLogDataPO.getArgs_cycle(),
                                                                csLogDataPO.getArgs_date(),
                                                                csLogDataPO.getProcess_start(),
                                                                csLogDataPO.getProcess_end(),
                                                                csLogDataPO.getProcess_result(),
                                                                csLogDataPO.getProg_name(),
                                                                csLogDataPO.getData_realName(),
                                                                csLogDataPO.getData_itemName(),
                                                                csLogDataPO.getData_type(),
                                                                csLogDataPO.getData_note(),
                                                                csLogDataPO.getData_key(),
                                                                csLogDataPO.getData_value());
      dbUtil.insert(csLogDataAndIdPO);
    }
  } // End of setLogData
  
  /**
   * Concatenates the value parameters, then the tag names, into one array: values [type, item]
   * with tags [A, B] give [type, item, A, B]. tagList must be non-null, and every caller ensures
   * this first.
   */
  private Object[] genSQLParams (Object[] valueParams, List<String> tagList) {
    Object[] tagParams = new Object[tagList.size()];
    Object[] params = new Object[valueParams.length + tagParams.length];
    
    for (int i = 0; i < tagList.size(); i++)
      tagParams[i] = tagList.get(i);
    
    System.arraycopy(valueParams, 0, params, 0, valueParams.length);
    System.arraycopy(tagParams, 0, params, valueParams.length, tagParams.length);
    
    return params;
  } // End of genSQLParams
  
  /**
   * Reads the sequence's next value from the NEXTVAL column of a single-row DUAL query and casts
   * it to BigDecimal; an empty result yields null, which then becomes the id.
   */
  private BigDecimal getSequence () {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ");
    sql.append(sequenceLogData).append(".NEXTVAL FROM DUAL");
    
    List<Map<String, Object>> seq = dbUtil.queryForList(sql.toString(), new Object[]{});
    if (seq.size() > 0)
      return (BigDecimal) seq.get(0).get("NEXTVAL");
    else
      return null;
  } // End of getSequence

  /**
   * Rewrites data_note on every row that shares this data_key.
   */
  @Override
  public void updateLogDataNote(String dataKey, String note) {
    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE ");
    sql.append(tableLogData);
    sql.append(" SET data_note = ? WHERE data_key = ?");
    dbUtil.update(sql.toString(), new Object[]{note, dataKey});
  }
  
} // EOF LogDataDAOImpl
