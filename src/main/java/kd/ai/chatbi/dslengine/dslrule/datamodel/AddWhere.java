/*
 * Jackson-mapped holder for one filter condition under the JSON key "value". A null value is left
 * out when the object is written.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 追加的过滤条件
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AddWhere {

    @JsonProperty("value")
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
