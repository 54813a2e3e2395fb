/*
 * Holds dotted strings naming a database type, tables, sequences and a column size, one per
 * constant; each getter returns its string unchanged, not a resolved table name or number.
 */
package cht.bss.externalcheck.vo;

public class CSDbUtilVO {
  public static String dbTypeConfig = "db.type";

  public enum tableName {
    LOG_DATA("db.log_data"),
    LOG_TAG("db.log_tag"),
    RESULT_CHECK("db.result_check"),
    TASK_INFO("db.task_info");

    private String name;

    tableName(String n) {
      this.name = n;
    }

    public String getName() {
      return name;
    }
  }

  public enum sequenceName {
    LOG_DATA("db.log_data.seq"),
    LOG_TAG("db.log_tag.seq"),
    RESULT_CHECK("db.result_check.seq"),
    TASK_INFO("db.task_info.seq");

    private String name;

    sequenceName(String n) {
      this.name = n;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * getSize returns the dotted string, not a numeric size.
   */
  public enum columnSize {
    RESULT_CHECK_DETAIL("db.result_check.detail.size");

    private String size;

    columnSize(String s) {
      this.size = s;
    }

    public String getSize() {
      return size;
    }
  }
}
