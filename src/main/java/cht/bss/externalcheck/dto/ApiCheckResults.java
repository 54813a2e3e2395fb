/*
 * Mutable holder for one check run's outcome: identifiers and period fields, pass, fail and
 * exception tallies split into current and history groups, and two lists of per-rule items whose
 * shapes differ by group. Lombok generates the getters and setters on the outer class and on both
 * nested classes, and no field is validated.
 */
package cht.bss.externalcheck.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiCheckResults {
    private String resultId;
    private String checkTaskId;
    private String taskId;
    private String processId;
    private String billYm;
    private String cycle;
    private String date;
    /**
     * The six tallies are boxed Integer, so an unset count reads as null rather than zero, and
     * callers summing them must guard for that.
     */
    private Integer currentPassCnt;
    private Integer currentFailCnt;
    private Integer currentExceptionCnt;
    private Integer historyPassCnt;
    private Integer historyFailCnt;
    private Integer historyExceptionCnt;
    private String finishedTime;
    private String opsGroup;
    private List<CurrentResultItem> currentResultItem;
    private List<HistoryResultItem> historyResultItem;
    
    @Getter
    @Setter
    public static class CurrentResultItem {
        private String ruleName;
        private String checkType;
        private String checkResult;
        private String sourceValue;
        private String targetValue;
        private String sourceDetail;
        private String targetDetail;
    }

    @Getter
    @Setter
    public static class HistoryResultItem {
        private String ruleName;
        private String checkType;
        private String checkResult;
        private String currentValue;
        private String historyValue;
        private String detail;
        private String ration;
        private String threshold;
    }

}
