/*
 * Holds, as enums, the JSON key names used in the service's API responses, each constant mapping
 * to a fixed string through getName. The groups cover the status/message/data envelope,
 * check-result summaries and items, task run records with their file entries, scheduler task info
 * with its update sections, and error fields. getErrorInfo is the only method with logic. It
 * combines a client IP, the current time from DateUtils and an error text into one JsonObject.
 */
package cht.bss.checkservice.tools;

import cht.bss.common.DateUtils;

import io.vertx.core.json.JsonObject;

//BssCheckService API的輸入/輸出參數

public class CSResponse {

  /**
   * Keys of the top-level response body; JsonOutputStatus supplies the values written under
   * "status".
   */
  public enum JsonOutput {
    STATUS("status"),
    MESSAGE("message"),
    DATA("data");
    private String name;
    JsonOutput(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  public enum JsonOutputStatus {
    SUCCESS("success"),
    FAIL("fail");
    private String name;
    JsonOutputStatus(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  /**
   * Keys of a short check summary. RESULT_ID and MESSAGE reuse strings also found in CheckResult
   * and ApiResponseInfo, so one JSON key can come from more than one enum.
   */
  public enum CheckResultBrief {
    //CheckResult CONSTANTS
    RESULT_ID("resultId"),
    CURRENT_RESULT("currentResult"),
    HISTORY_RESULT("historyResult"),
    MAIL_SENT_RESULT("mailSentResult"),
    //API Response Information CONSTANTS (Check Summary)
    MESSAGE("message");
    private String name;
    CheckResultBrief(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  /**
   * Keys of a full check result. Constants up to HISTORY_RESULT_ITEM name fields of the result
   * itself, while those from RULE_NAME on name fields of the result items. Several strings, such
   * as "billYm" and "cycle", match CSRequest.Param names.
   */
  public enum CheckResult {
    //CheckResult Information CONSTANTS
    RESULT_ID("resultId"),
    CHECKTASK_ID("checkTaskId"),
    TASK_ID("taskId"),
    PROCESS_ID("processId"),
    BILL_YM("billYm"),
    BILL_CYCLE("cycle"),
    CURRENT_PASS_CNT("currentPassCnt"),
    CURRENT_FAIL_CNT("currentFailCnt"),
    CURRENT_EXCEPTION_CNT("currentExceptionCnt"),
    HISTORY_PASS_CNT("historyPassCnt"),
    HISTORY_FAIL_CNT("historyFailCnt"),
    HISTORY_EXCEPTION_CNT("historyExceptionCnt"),
    FINISHED_TIME("finishedTime"),
    OPS_GROUP("opsGroup"),
    CURRENT_RESULT_ITEM("currentResultItem"),
    HISTORY_RESULT_ITEM("historyResultItem"),
    //RESULT_ITEM Information CONSTANTS
    RULE_NAME("ruleName"),
    CHECK_TYPE("checkType"),
    CHECK_RESULT("checkResult"),
    SOURCE_VALUE("sourceValue"),
    TARGET_VALUE("targetValue"),
    SOURCE_DETAIL("sourceDetail"),
    TARGET_DETAIL("targetDetail"),
    THRESHOLD("threshold"),
    RATION("ration"),
    DETAIL("detail"),
    HISTORY_VALUE("historyValue"),
    CURRENT_VALUE("currentValue");
    private String name;
    CheckResult(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  /**
   * Keys of one task run record; the entries under FILE_LIST use the keys of the nested
   * TaskRecordItem enum.
   */
  public enum TaskRecord {
    TASK_ID("taskId"),
    PROCESS_ID("processId"),
    BILL_YM("billYm"),
    BILL_CYCLE("cycle"),
    START_TIME("startTime"),
    END_TIME("endTime"),
    TOTAL_TIME("totalTime"),
    RESULT("result"),
    FILE_LIST("fileList");
    private String name;
    TaskRecord(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
    public enum TaskRecordItem {
      //TASK FILE_LIST INFO
      FILE_NAME("fileName"),
      NOTE("note"),
      CNT("cnt"),
      AMT("amt"),
      SIZE("size"),
      LENGTH("length");
      private String name;
      TaskRecordItem(final String value) {
        this.name = value;
      }
      public String getName() {
        return this.name;
      }
    }
  }

  //Scheduler Information Response Parameter Name
  public enum TaskInfo {
    TASK_ID("taskId"),
    NOTE("note"),
    PROCESS_ID("processId");
    private String name;
    TaskInfo(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  //for /updateTaskInfo UPDATE Scheduler INFO
  public enum TaskInfoUpdate {
    CHECK_TASK("checkTask"),
    TASK("task");
    private String name;
    TaskInfoUpdate(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  //API Response Information CONSTANTS
  public enum ApiResponseInfo {
    MESSAGE("message"),
    ERROR("error"),
    IP("ip"), //Request For Client IP
    TIME("time");
    private String name;
    ApiResponseInfo(final String value) {
      this.name = value;
    }
    public String getName() {
      return this.name;
    }
  }

  /**
   * Builds a new object with exactly three keys: ip, time and error. MESSAGE is not set here, and
   * a null ip or message is still stored under its key.
   */
  public static JsonObject getErrorInfo(final String ip, final String errMessage) {
    final JsonObject errorJson = new JsonObject();
    errorJson.put(ApiResponseInfo.IP.getName(), ip);
    // The timestamp comes from the moment this object is built, not from when the error arose.
    errorJson.put(ApiResponseInfo.TIME.getName(), DateUtils.getCurrentDate(1));
    errorJson.put(ApiResponseInfo.ERROR.getName(), errMessage);
    return errorJson;
  }

}
