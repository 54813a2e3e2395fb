/*
 * Holds only groups of string constants: configuration key names, keywords, separator symbols and
 * form formats. Each enum constant exposes its text through getName, which differs from name():
 * for example REPORT.getName() is "report". Lookups against configuration text must therefore go
 * through getName.
 */
package cht.bss.externalcheck.vo;

public class ReportFormVO {

    public static enum ConfigInfo {
        INFOCENTER_SYSTEM_CODE("system"),
        INFOCENTER_SUBSYSTEM_CODE("subSystem"),
        INFOCENTER_EVENT("event"),
        EMAIL_TITLE("emailTitle"),
        CSV_NAME("csvName"),
        FORM_TITLE("formTitle"),
        /**
         * The same text "taskID" also appears under ConfigKeyword.TASK_ID, so changing one does
         * not change the other.
         */
        TASK_ID("taskID"),
        FROM("from"),
        TO("to"),
        TRANS_RESULT("transResult"),
        FILE_TOTAL("fileTotal"),
        ERROR_FILE_COUNT("errorFileCount"),
        FORM_FORMAT("formFormat"),
        EXTERNAL_DATA("externalData"),
        COLUMN_NAME("columnName"),
        SHOW_SN_COLUMN("showSnColumn"),
        /**
         * Unlike every other entry, this text ends with a dot.
         */
        ROW_HEAD("file.");

        private String name;

        ConfigInfo(String n) {
            name = n;
        }

        public String getName() {
            return name;
        }
    }

    public static enum ConfigKeyword {
        ID("id"),
        TASK_ID("taskID"),
        BILL_YM("billYm"),
        BILL_Y("billY"),
        BILL_M("billM"),
        CYCLE("cycle"),
        DATE("date"),
        REALNAME("realName"),
        NOTE("note"),
        CNT("CNT"),
        AMT("AMT"),
        SIZE("SIZE"),
        LENGTH("LENGTH"),
        HISTORY_DIFF("diff"),
        HISTORY_SOURCE_VAL("sourceVal"),
        HISTORY_TARGET_VAL("targetVal"),
        HISTORY_RATION("ration");

        private String name;

        ConfigKeyword(String n) {
            name = n;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each of these symbols is a single character. "*" is a regular-expression metacharacter, so
     * it needs quoting if it is passed to String.split.
     */
    public static enum ConfigSignal {
        FUZZY_SEARCH("*"),
        COND_SPILIT("@"),
        SUB_COND_SPILIT(","),
        OTHER_COND_SPILIT("_");

        private String name;

        ConfigSignal(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    public static enum FormFormat {
        REPORT("report"),
        PASS("pass");

        private String name;

        FormFormat(String n) {
            name = n;
        }

        public String getName() {
            return name;
        }
    }
}
