/*
 * Configuration for the KC_BottomN rule, read from JSON. Per-metric entries come alongside
 * rule-wide defaults for the count and the order. Both defaults are kept as raw strings, and
 * nothing here parses or checks them.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * KC_BottomN 规则：指标配置及默认 BottomN、默认排序
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KCBottomNRule extends Rule {

    /**
     * Each Metric may carry its own bottomN and orderBy next to the rule-wide defaults below.
     */
    @JsonProperty("metrics")
    private List<Metric> metrics;

    /**
     * Text of a count, such as "5", with no numeric check here.
     */
    @JsonProperty("defaultBottomN")
    private String defaultBottomN;

    @JsonProperty("defaultOrderBy")
    private String defaultOrderBy;

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public String getDefaultBottomN() {
        return defaultBottomN;
    }

    public void setDefaultBottomN(String defaultBottomN) {
        this.defaultBottomN = defaultBottomN;
    }

    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }
}
