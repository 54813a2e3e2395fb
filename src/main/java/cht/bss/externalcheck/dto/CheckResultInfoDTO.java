/*
 * Result id, message and current, history and mail flags; the primitive flags default to false.
 */
package cht.bss.externalcheck.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CheckResultInfoDTO {
    private boolean currentResult;
    private boolean historyResult;
    private boolean mailSentResult;
    private String resultId;
    private String message;
}
