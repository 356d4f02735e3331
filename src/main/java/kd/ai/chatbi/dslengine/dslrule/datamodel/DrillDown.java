/*
 * Ordered list of drill-down dimensions bound from the JSON key "dims". The list is kept as
 * deserialized and stays null when the key is absent.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 多维度下钻配置
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class DrillDown {

    @JsonProperty("dims")
    private List<Dim> dims;

    public List<Dim> getDims() {
        return dims;
    }

    public void setDims(List<Dim> dims) {
        this.dims = dims;
    }
}
