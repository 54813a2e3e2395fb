/*
 * Read-only view of the system, subsystem and event codes, implemented by InfoCenterCommonEvent.
 */
package cht.bss.externalcheck.vo;

public interface InfoCenterEvent {
  String getSystemCode();

  String getSubSystemCode();

  String getEventCode();
}
