/*
 * Holds the config for an if-else rule: a condition expression plus lists of where updates, where
 * additions and select updates, read from and written to JSON under those names.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * With NON_NULL, any list left null is omitted when serialized rather than written as null.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class IfElseRule extends Rule {

    /**
     * The expression is kept as a plain string; nothing in this class parses or checks it.
     */
    @JsonProperty("expression")
    private String expression;

    @JsonProperty("updatedWheres")
    private List<UpdatedWhere> updatedWheres;

    @JsonProperty("addWheres")
    private List<AddWhere> addWheres;

    @JsonProperty("updatedSelects")
    private List<UpdatedSelect> updatedSelects;

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public List<UpdatedWhere> getUpdatedWheres() {
        return updatedWheres;
    }

    public void setUpdatedWheres(List<UpdatedWhere> updatedWheres) {
        this.updatedWheres = updatedWheres;
    }

    public List<UpdatedSelect> getUpdatedSelects() {
        return updatedSelects;
    }

    public void setUpdatedSelects(List<UpdatedSelect> updatedSelects) {
        this.updatedSelects = updatedSelects;
    }

    public List<AddWhere> getAddWheres() {
        return addWheres;
    }

    public void setAddWheres(List<AddWhere> addWheres) {
        this.addWheres = addWheres;
    }
}
