/*
 * Configuration for KC_IsAchieveTarget, bound from JSON. It holds a list of Metric entries, each
 * pairing a metric name with the condition text in its value.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * KC_IsAchieveTarget 规则：指标名称及其替换条件
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KCIsAchieveTargetRule extends Rule {

    @JsonProperty("metrics")
    private List<Metric> metrics;

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }
}
