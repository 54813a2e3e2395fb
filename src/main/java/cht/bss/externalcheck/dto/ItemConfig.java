/*
 * Mutable item setting: a name, tags, a type string and optional min/max bounds. The five-argument
 * constructor fills every field, and the empty one leaves all of them null.
 */
package cht.bss.externalcheck.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemConfig {
    private String itemName;
    private List<String> tag;
    private String type;
    private BigDecimal min;
    private BigDecimal max;

    public ItemConfig() {    
    }

    public ItemConfig(String itemName, List<String> tag, String type, BigDecimal min, BigDecimal max) {
        this.itemName = itemName;
        this.tag = tag;
        this.type = type;
        this.min = min;
        this.max = max;
    }
}
