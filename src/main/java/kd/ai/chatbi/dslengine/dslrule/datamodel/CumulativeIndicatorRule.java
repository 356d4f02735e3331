/*
 * Holds the config for a cumulative-indicator rule, a list of metrics and a date granularity, as a
 * Rule subclass that Jackson reads and writes under the JSON names given.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * NON_NULL drops null fields, such as an unset metrics list, when the rule is serialized.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CumulativeIndicatorRule extends Rule {

    @JsonProperty("metrics")
    private List<Metric> metrics;

    @JsonProperty("dateGranularity")
    private String dateGranularity;

    /**
     * Excluded from JSON, so after deserialization it stays 1 unless set in code; the overrides of
     * getRuleLevel and setRuleLevel below use this field.
     */
    @JsonIgnore
    private int ruleLevel = 1;

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public String getDateGranularity() {
        return dateGranularity;
    }

    public void setDateGranularity(String dateGranularity) {
        this.dateGranularity = dateGranularity;
    }

    @Override
    public int getRuleLevel() {
        return ruleLevel;
    }

    @Override
    public void setRuleLevel(int ruleLevel) {
        this.ruleLevel = ruleLevel;
    }
}
