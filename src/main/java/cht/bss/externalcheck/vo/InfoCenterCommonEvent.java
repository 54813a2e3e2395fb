/*
 * Mutable InfoCenterEvent whose three codes are filled in through setters; each getter returns
 * null until its code is set.
 */
package cht.bss.externalcheck.vo;

public class InfoCenterCommonEvent implements InfoCenterEvent {

  /**
   * Nothing in this class ties these constants to eventCode.
   */
  public enum CommonEvent {
    INFO, EXCEPTION, ERROR, CHECK, REGTEST, TEST, PASS_MFBC, PASS_MFBP, PASS_MFOB, PASS_MFSB;
  }

  private String systemCode;
  private String subSystemCode;
  private String eventCode;

  @Override
  public String getSystemCode() {
    return systemCode;
  }

  @Override
  public String getSubSystemCode() {
    return subSystemCode;
  }

  @Override
  public String getEventCode() {
    return eventCode;
  }

  public void setSystemCode(String systemCode) {
    this.systemCode = systemCode;
  }

  public void setSubSystemCode(String subSystemCode) {
    this.subSystemCode = subSystemCode;
  }

  public void setEventCode(String eventCode) {
    this.eventCode = eventCode;
  }
}
