/*
 * One filter-condition entry from rule JSON. name identifies the dimension or original condition.
 * value holds the default condition, and drillDownValue holds the condition used when drilling
 * down. Any of them may be null.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 过滤条件配置：name 为维度或原条件，value 为默认条件，drillDownValue 为下钻时的条件
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class UpdatedWhere {

    @JsonProperty("name")
    private String name;

    @JsonProperty("value")
    private String value;

    @JsonProperty("drillDownValue")
    private String drillDownValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDrillDownValue() {
        return drillDownValue;
    }

    public void setDrillDownValue(String drillDownValue) {
        this.drillDownValue = drillDownValue;
    }
}
