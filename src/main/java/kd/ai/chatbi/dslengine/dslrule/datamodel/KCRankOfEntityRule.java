/*
 * Configuration for KC_RankOfEntity, read from JSON. It holds metric entries, a default order and
 * a default range size.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * KC_RankOfEntity 规则：指标配置、默认排序及排名范围
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class KCRankOfEntityRule extends Rule {

    @JsonProperty("metrics")
    private List<Metric> metrics;

    @JsonProperty("defaultOrderBy")
    private String defaultOrderBy;

    /**
     * A primitive int, so a missing JSON key leaves 0. NON_NULL never omits it on output, unlike
     * the String fields.
     */
    @JsonProperty("defaultRangeSize")
    private int defaultRangeSize;

    public List<Metric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }

    public int getDefaultRangeSize() {
        return defaultRangeSize;
    }

    public void setDefaultRangeSize(int defaultRangeSize) {
        this.defaultRangeSize = defaultRangeSize;
    }
}
