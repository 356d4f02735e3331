/*
 * A field that a rule adds, named under the JSON key "name". A null name is omitted when written.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 规则追加的字段
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class UpdatedField {

    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
