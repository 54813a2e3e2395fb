/*
 * Carries a fixed error code plus an optional detail value as an unchecked exception, so callers
 * can throw it anywhere without declaring it and can still branch on the code. The code's
 * description becomes the base message, and the detail is appended each time the message is read.
 * getErrMsg gives any Throwable a readable text, and uses LogUtil's detail text only when
 * getMessage returns null.
 */
package cht.bss.externalcheck.exception;

import cht.bss.common2.log.LogUtil;

import java.util.Optional;

/**
 *重大錯誤、自定義錯誤 is RuntimeException and ErrorCode
 *
 */
public class ExternalCheckException extends RuntimeException {
    /**
     * Set once in the constructor and never reassigned; exposed so handlers can choose a response
     * by code instead of parsing message text.
     */
    private ECErrorCode errorCode;
    /**
     * May be null, in which case the message is the description alone.
     */
    private String parameter;

    public ExternalCheckException(ECErrorCode errorCode, String parameter) {
        // The description is passed up as the stored message, so errorCode must not be null here
        // or the call throws before either field is set.
        super(errorCode.getDescription());
        this.errorCode = errorCode;
        this.parameter = parameter;
    }

    @Override
    public String getMessage() {
        // Rebuilt on every call rather than cached: for INVALID_BILLYM with parameter "2024" the
        // result is that constant's description followed by ": 2024", and with a null parameter
        // only the description is returned.
        StringBuffer sb = new StringBuffer(super.getMessage());
        if (parameter != null)
            sb.append(": ").append(parameter);
        return sb.toString();
    }

    public static String getErrMsg(Throwable t) {
        // Uses the Throwable's own message when there is one, and asks LogUtil for a detail text
        // only when getMessage returns null.
        return Optional.ofNullable(t.getMessage()).orElseGet(() -> LogUtil.getDetailMsg(t));
    }

    /**
     * Each constant holds the fixed text that becomes the exception's base message through
     * getDescription.
     */
    public enum ECErrorCode {
        INTERNAL_SERVER_ERROR("服務內部錯誤，請聯繫維運窗口"),

        INVALID_PROCESSID("參數錯誤：作業流程識別碼[processId]"),
        INVALID_CHECKTASKID("參數錯誤：檢核作業編號[checkTaskId]"),
        INVALID_BILLYM("參數錯誤：年月[billYm]"),
        INVALID_CYCLE("參數錯誤：週期[cycle]"),
        INVALID_ITEMNAME("參數錯誤：資料簡稱[itemName]"),
        INVALID_TAG("參數錯誤：資料TAG[tagList]"),
        INVALID_JSON("檢核資料的JSON格式錯誤"),
        CONFIG_NOTFOUND("組態檔-檔案不存在"),
        CONFIG_ERROR_YAML("組態檔-YAML格式錯誤，請確認檢核規則"),
        CONFIG_INVAILD_OPSINFO("組態檔-檢核規則錯誤[ops_info]，請確認檢核規則"),
        CONFIG_INVAILD_AUTOCHECK("組態檔-檢核規則錯誤[auto_check]，請確認檢核規則"),
        CONFIG_INVAILD_RULEINFO("組態檔-缺少檢核規則，請確認檢核規則"),
        CONFIG_INVAILD_NAME("組態檔-參數錯誤[name]，請確認檢核規則"),
        CONFIG_INVAILD_RULETYPE("組態檔-參數錯誤[rule_type]，請確認檢核規則"),
        CONFIG_INVAILD_DATATYPE("組態檔-參數錯誤[data_type]，請確認檢核規則"),
        CONFIG_INVAILD_THRESHOLD("組態檔-參數錯誤[threshold]，請確認檢核規則"),
        CONFIG_INVAILD_SOURCES("組態檔-參數錯誤[sources]，請確認檢核規則"),
        CONFIG_INVAILD_TARGETS("組態檔-參數錯誤[targets]，請確認檢核規則"),
        CONFIG_INVAILD_TARGETS_HISTORY("組態檔-參數錯誤[targets]，歷史檢核請移除targets"),
        CONFIG_INVAILD_ITEMNAME("組態檔-參數錯誤[itemName]，請確認檢核規則"),
        CONFIG_INVAILD_OPERATOR("組態檔-參數錯誤[operator]，請確認檢核規則"),
        CONFIG_INVAILD_TAG("組態檔-參數錯誤[tag]，請確認檢核規則"),
        CONFIG_INVAILD_LOOP("組態檔-參數錯誤[loop]，loop和\"{{ item }}\"必須同時存在，請確認檢核規則"),
        CONFIG_INVAILD_LOOP_ITEM("組態檔-參數錯誤[\"{{ item }}\"]，\"loop\"和\"{{ item }}\"必須同時存在，請確認檢核規則"),
        CONFIG_INVAILD_EMAILCONFIG("組態檔-參數錯誤[email_config]，請確認email_config設定"),
        CONFIG_INVAILD_CHECKEE("組態檔-參數錯誤[checkee]，請確認ops_info設定"),
        REPORT_CONFIG_NOTFOUND("報表設定檔-檔案不存在"),
        DB_CONNECTION_ERROR("資料庫連線錯誤"),
        DB_WRITE_ERROR("資料庫寫入錯誤"),
        DB_NO_PROCESSID("資料庫-找不到檢核資料(by 作業流程識別碼)"),
        DB_NO_DATA("資料庫-找不到檢核資料(by 出帳作業時間)"),

        JAR_DEFAULT_CONFIG_NOTFOUND("DB/InforCenter設定檔-檔案不存在"),
        JAR_INPUT_JSON_NOTFOUND("檢核資料JSON輸入檔-檔案不存在"),

        JAR_OUTPUT_PATH_NOTFOUND("執行結果輸出檔-路徑不存在"),
        JAR_INVAILD_PARAMS("未定義的輸入參數"),

        API_CONNECTION_ERROR("API連線發生錯誤"),
        API_AUTH_ERROR("API authCode驗證失敗"),
        API_FORBIDDEN("API authCode權限不足"),

        EXEC_ERROR("執行發生錯誤"),
        SEND_EMAIL_ERROR("寄信發生錯誤"),

        MISSING_PARAMS("必要參數未提供"),
        ;

        private String description;

        ECErrorCode(String d) {
            description = d;
        }

        public String getDescription() {
            return description;
        }
    }

    public ECErrorCode getErrorCode() {
        return errorCode;
    }

    public String getParameter() {
        return parameter;
    }
}
