/*
 * A user field that a rule matches on, named under the JSON key "name". A null name is omitted
 * when written.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 规则匹配的用户字段
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class UserField {

    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
