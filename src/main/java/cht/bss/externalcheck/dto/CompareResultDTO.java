/*
 * Mutable outcome of comparing a source value with a target: both values, the verdict as a Boolean
 * and as text, and a history ratio kept as a string.
 */
package cht.bss.externalcheck.dto;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CompareResultDTO {
    private BigDecimal sourceValue;
    private BigDecimal targetValue;
    private Boolean checkResultBoolean;
    private String checkResult;
    private String historyRation;

    /**
     * Assigns all five fields in order; the empty constructor leaves them null.
     */
    public CompareResultDTO(BigDecimal sourceValue, BigDecimal targetValue, Boolean checkResultBoolean, String checkResult, String historyRation) {
        this.sourceValue = sourceValue;
        this.targetValue = targetValue;
        this.checkResultBoolean = checkResultBoolean;
        this.checkResult = checkResult;
        this.historyRation = historyRation;
    }

    public CompareResultDTO() {
    }
}
