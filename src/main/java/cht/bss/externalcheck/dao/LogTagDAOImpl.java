/*
 * Stores a tag row that pairs a tag name with a data key. When a sequence name is configured, it
 * fetches that sequence's NEXTVAL and inserts a CSLogTagAndIdPO carrying the id, tag name and data
 * key. Otherwise it inserts the given PO unchanged through the shared CSDbUtil.
 */
package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CSLogTagAndIdPO;
import cht.bss.externalcheck.po.CSLogTagPO;
import cht.bss.externalcheck.util.CSDbUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class LogTagDAOImpl implements LogTagDAO {

  // DataBase Control
  private static String sequenceLogTag = CSDbUtil.getSequenceLogTag();
  private static String tableLogTag = CSDbUtil.getTableLogTag();

  private CSDbUtil dbUtil = CSDbUtil.getInstance();

  @Override
  public void setLogTag(CSLogTagPO csLogTagPO) {
    if (sequenceLogTag == null)
      dbUtil.insert(csLogTagPO);
    else {
      CSLogTagAndIdPO csLogTagAndIdPO = new CSLogTagAndIdPO(getSequence(), 
                                                            csLogTagPO.getTag_name(),
                                                            csLogTagPO.getData_key());
      dbUtil.insert(csLogTagAndIdPO);
    }
  } // End of setLogTag

  /**
   * Selects NEXTVAL from DUAL, casts it to BigDecimal, and returns null if no row comes back.
   */
  private BigDecimal getSequence () {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ");
    sql.append(sequenceLogTag).append(".NEXTVAL FROM DUAL");

    List<Map<String, Object>> seq = dbUtil.queryForList(sql.toString(), new Object[]{});
    if (seq.size() > 0)
      return (BigDecimal) seq.get(0).get("NEXTVAL");
    else
      return null;
  } // End of getSequence

} // EOF LogTagDAOImpl
