/*
 * Task entry holding an id, a note and a list of process ids.
 */
package cht.bss.externalcheck.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ApiTasks {
    private String taskId;
    private String note;
    private List<String> processId;

    
}
