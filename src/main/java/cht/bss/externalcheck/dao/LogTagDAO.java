package cht.bss.externalcheck.dao;

import cht.bss.externalcheck.po.CSLogTagPO;

/**
 * Each tag row links one tag_name to one data_key. LogDataDAOImpl filters log rows through this
 * link.
 */
public interface LogTagDAO {

  /**
   * Set Log Tag
   */
  public void setLogTag(CSLogTagPO csLogTagPO);
  
} // EOF LogTagDAO
