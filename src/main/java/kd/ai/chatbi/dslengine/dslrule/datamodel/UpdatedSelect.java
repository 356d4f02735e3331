/*
 * One query-field substitution read from JSON: a select of oldField is replaced by newField. Both
 * are names only, and no check here ties them to real columns.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 查询字段替换：oldField 换为 newField
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class UpdatedSelect {

    @JsonProperty("oldField")
    private String oldField;

    @JsonProperty("newField")
    private String newField;

    public String getOldField() {
        return oldField;
    }

    public void setOldField(String oldField) {
        this.oldField = oldField;
    }

    public String getNewField() {
        return newField;
    }

    public void setNewField(String newField) {
        this.newField = newField;
    }
}
