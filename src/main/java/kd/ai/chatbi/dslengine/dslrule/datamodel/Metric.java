/*
 * One metric entry shared by several rule types. Each rule reads only the fields it needs: TopN,
 * Ranking and RankOfEntity use the counts and order, and IsAchieveTarget uses value. Absent keys
 * stay null and are omitted on output.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 指标配置：名称、替换值、TopN/BottomN 默认值及排序方式
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Metric {

    @JsonProperty("name")
    private String name;

    /**
     * Replacement text for the metric, such as a condition used in its place.
     */
    @JsonProperty("value")
    private String value;

    /**
     * Counts are kept as strings exactly as configured and are never parsed here.
     */
    @JsonProperty("topN")
    private String topN;

    @JsonProperty("bottomN")
    private String bottomN;

    @JsonProperty("orderBy")
    private String orderBy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTopN() {
        return topN;
    }

    public void setTopN(String topN) {
        this.topN = topN;
    }

    public String getBottomN() {
        return bottomN;
    }

    public void setBottomN(String bottomN) {
        this.bottomN = bottomN;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
