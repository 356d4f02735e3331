/*
 * Holds the config for an NA rule: lists of updated fields and user fields, bound to JSON by those
 * names, with null lists left out on serialization.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NARule extends Rule {

    @JsonProperty("updatedFields")
    private List<UpdatedField> updatedFields;

    @JsonProperty("userFields")
    private List<UserField> userFields;

    public List<UpdatedField> getUpdatedFields() {
        return updatedFields;
    }

    public void setUpdatedFields(List<UpdatedField> updatedFields) {
        this.updatedFields = updatedFields;
    }

    public List<UserField> getUserFields() {
        return userFields;
    }

    public void setUserFields(List<UserField> userFields) {
        this.userFields = userFields;
    }
}
