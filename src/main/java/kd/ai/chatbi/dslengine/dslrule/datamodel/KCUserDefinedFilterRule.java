/*
 * Holds the config for a user-defined filter rule: a nickName string and a list of where updates,
 * both bound to JSON by those names.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Fields left null are omitted on serialization because of NON_NULL.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KCUserDefinedFilterRule extends Rule {

    @JsonProperty("nickName")
    private String nickName;

    @JsonProperty("updatedWheres")
    private List<UpdatedWhere> updatedWheres;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public List<UpdatedWhere> getUpdatedWheres() {
        return updatedWheres;
    }

    public void setUpdatedWheres(List<UpdatedWhere> updatedWheres) {
        this.updatedWheres = updatedWheres;
    }
}
