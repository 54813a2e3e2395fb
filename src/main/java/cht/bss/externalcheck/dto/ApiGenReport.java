package cht.bss.externalcheck.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * POST /genReport 的報表參數
 */
public class ApiGenReport {

    /**
     * One entry of "params": overrides the report config value of the same name.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Param {
        private String name;
        private String value;
    }
}
