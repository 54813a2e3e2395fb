/*
 * Pairs a CSLogDataPO record with an operator string; the two-argument constructor sets both, and
 * the empty one leaves both null.
 */
package cht.bss.externalcheck.dto;

import cht.bss.externalcheck.po.CSLogDataPO;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SubjectInfoDTO {
    private CSLogDataPO subject;
    private String operator;

    public SubjectInfoDTO(CSLogDataPO subject, String operator) {
        this.subject = subject;
        this.operator = operator;
    }

    public SubjectInfoDTO() {
    }
}
