/*
 * Mutable record of one task run: period and timing fields kept as strings, a result flag, and a
 * list of per-file items with BigDecimal measures.
 */
package cht.bss.externalcheck.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiTaskRecords {
    private String processId;
    private String taskId;
    private String billYm;
    private String cycle;
    private String date;
    private String startTime;
    private String endTime;
    private String totalTime;
    /**
     * Boxed Boolean, so null means no result was set, which is distinct from false.
     */
    private Boolean result;
    private List<RecordItem> fileList;

    @Getter
    @Setter
    public static class RecordItem {
        private String fileName;
        private String note;
        private BigDecimal cnt;
        private BigDecimal amt;
        private BigDecimal size;
        private BigDecimal length;
    }


}
