/*
 * Nested, mutable model of a check rule set: operations info, email settings and a list of rules,
 * each with source and target items that may carry a min/max condition. The field names are
 * snake_case, so Lombok's accessors come out as getOps_info, setAuto_check and the like.
 */
package cht.bss.externalcheck.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Check Rule Data Transfer Object
 *
 */
@Getter @Setter
public class CheckRuleDTO {
    private OpsInfo ops_info;
    private EmailConfig email_config;
    private List<RuleInfo> auto_check;
    
    @Getter @Setter
    public static class OpsInfo {
        private String ops_group;
        private String checker;
        private List<String> checkee;
        private List<String> freq;
        private String note;
    }

    @Getter @Setter
    public static class EmailConfig {
        private String infocenter_system_code;
        private String infocenter_subsystem_code;
        private String infocenter_event;
        private String email_title;
        private String result_csv_path;
    }

    @Getter @Setter
    public static class RuleInfo {
        private String name;
        private String rule_type;
        private List<String> data_type;
        private String threshold;
        /**
         * These Booleans are boxed, so null is a third state beside true and false, and readers
         * must choose a default.
         */
        private Boolean fuzzy_search;
        private Boolean pastitem_included;
        private List<String> loop;
        private List<ItemInfo> sources;
        private List<ItemInfo> targets;
    }

    @Getter @Setter
    @NoArgsConstructor
    public static class ItemInfo {
        private String itemName;
        private Boolean auto_combine_realname;
        private List<String> tag;
        private String operator;
        private ConditionInfo condition;

        /**
         * Sets only name, tags and condition, so auto_combine_realname and operator stay null; the
         * no-argument constructor from Lombok remains available.
         */
        public ItemInfo(String itemName, List<String> tag, ConditionInfo condition) {
            this.itemName = itemName;
            this.tag = tag;
            this.condition = condition;
        }
    }

    @Getter @Setter
    public static class ConditionInfo {
        /**
         * Either bound may be null, and nothing here checks that min does not exceed max.
         */
        private BigDecimal min;
        private BigDecimal max;
    }

}
