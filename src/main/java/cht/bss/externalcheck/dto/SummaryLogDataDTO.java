/*
 * Holds a value of any type with a note, so callers must cast the value when reading it.
 */
package cht.bss.externalcheck.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SummaryLogDataDTO {
    private Object value;
    private String note;

    public SummaryLogDataDTO(Object value, String note) {
        this.note = note;
        this.value = value;
    }

    public SummaryLogDataDTO() {
    }
}
