/*
 * Holds the config for a default-dimension rule: user fields, where-clause updates and a
 * drill-down setting, bound to JSON by the names given.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Null lists and a null drillDown are omitted when the rule is serialized, because of NON_NULL.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DefaultDimRule extends Rule {

    @JsonProperty("userFields")
    private List<UserField> userFields;

    @JsonProperty("updatedWheres")
    private List<UpdatedWhere> updatedWheres;

    @JsonProperty("drillDown")
    private DrillDown drillDown;


    public List<UpdatedWhere> getUpdatedWheres() {
        return updatedWheres;
    }

    public void setUpdatedWheres(List<UpdatedWhere> updatedWheres) {
        this.updatedWheres = updatedWheres;
    }

    public DrillDown getDrillDown() {
        return drillDown;
    }

    public void setDrillDown(DrillDown drillDown) {
        this.drillDown = drillDown;
    }

    public List<UserField> getUserFields() {
        return userFields;
    }

    public void setUserFields(List<UserField> userFields) {
        this.userFields = userFields;
    }
}
