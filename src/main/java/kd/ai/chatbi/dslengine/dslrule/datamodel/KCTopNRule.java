/*
 * Configuration for KC_TopN, read from JSON. It holds per-metric entries, a default count and a
 * default order. Both defaults are kept as raw strings, and nothing here converts or checks them.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * KC_TopN 规则：指标配置及默认 TopN、默认排序
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KCTopNRule extends Rule {

    /**
     * Each Metric can give its own topN and orderBy next to the defaults below.
     */
    @JsonProperty("metrics")
    private List<Metric> metrics;

    @JsonProperty("defaultTopN")
    private String defaultTopN;

    @JsonProperty("defaultOrderBy")
    private String defaultOrderBy;

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public String getDefaultTopN() {
        return defaultTopN;
    }

    public void setDefaultTopN(String defaultTopN) {
        this.defaultTopN = defaultTopN;
    }

    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }
}
