/*
 * Defines the common, JSON-mapped part of a rewrite rule configuration. Jackson reads the ruleType
 * property to pick which subclass to build. Because the type info is visible, the same value is
 * also stored in the ruleType field. Only id, name, ruleType and comment take part in JSON.
 * Jackson ignores order, isEnable and ruleLevel, so after deserialization they keep the defaults
 * from the no-argument constructor and must be assigned in code.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 规则项(父类)
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME, // 使用名称作为类型标识符
        property = "ruleType", // JSON 中的类型字段
        include = JsonTypeInfo.As.PROPERTY, // 将类型信息作为属性包含
        visible = true // 将类型信息也作为 Java 对象的属性
)
// 告诉 Jackson 如何按 ruleType 序列化和反序列化不同的 Rule 子类
@JsonSubTypes({
        // Each name here must equal the ruleType string in the JSON for that subclass to be
        // chosen, for example "IfElse" builds an IfElseRule.
        @JsonSubTypes.Type(value = NARule.class, name ="NA"  ),
        @JsonSubTypes.Type(value = NVRule.class, name = "NV" ),
        @JsonSubTypes.Type(value = DefaultDimRule.class, name ="DefaultDim" ),
        @JsonSubTypes.Type(value = KCTopNRule.class, name = "KCTopN" ),
        @JsonSubTypes.Type(value = KCBottomNRule.class, name = "KCBottomN" ),
        @JsonSubTypes.Type(value = KCRankingRule.class, name = "KCRanking" ),
        @JsonSubTypes.Type(value = KCIsAchieveTargetRule.class, name = "KCIsAchieveTarget" ),
        @JsonSubTypes.Type(value = IfElseRule.class, name = "IfElse" ),
        @JsonSubTypes.Type(value = KCUserDefinedFilterRule.class, name = "KCUserDefinedFilter" ),
        @JsonSubTypes.Type(value = RelateMetricRule.class, name = "RelateMetric" ),
        @JsonSubTypes.Type(value = KCDimRatioRule.class, name = "KCDimRatio" ),
        @JsonSubTypes.Type(value = KCTimeRatioRule.class, name = "KCTimeRatio" ),
        @JsonSubTypes.Type(value = KCMetricRatioRule.class, name = "KCMetricRatio" ),
        @JsonSubTypes.Type(value = CumulativeIndicatorRule.class, name = "CumulativeIndicator" ),
        @JsonSubTypes.Type(value = KCyqmOyqmRule.class, name = "KCyqmOyqm" ),
        @JsonSubTypes.Type(value = KCRankOfEntityRule.class, name = "KCRankOfEntity" )
})
public class Rule {
    // With NON_NULL inclusion, an unset id, name, ruleType or comment is left out of the written
    // JSON rather than written as null.
    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    /**
     * 规则类型
     */
    @JsonProperty("ruleType")
    private String ruleType;
    /**
     * 规则描述
     */
    @JsonProperty("comment")
    private String comment;

    /**
     * 优先级
     */
    @JsonIgnore
    protected int order;

    /**
     * 规则是否激活（开启、不开启）
     */
    @JsonIgnore
    private String isEnable;

    /**
     * 规则层级
     */
    @JsonIgnore
    private int ruleLevel = 0;

    // Sets the defaults that JSON cannot change: order 0, enabled as "1", and level 0. The
    // ruleLevel initializer already gives 0, so the assignment here repeats it.
    public Rule() {
        this.order = 0;
        this.isEnable ="1";
        this.ruleLevel = 0;
    }

    public int getRuleLevel() {
        return ruleLevel;
    }

    public void setRuleLevel(int ruleLevel) {
        this.ruleLevel = ruleLevel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getOrder() {
        return order;
    }

    // Stored on the configuration only. The rewrite rule classes shown keep their own order field,
    // set in their constructors, and do not read this one.
    public void setOrder(int order) {
        this.order = order;
    }

    public String getIsEnable() {
        return isEnable;
    }

    // Kept as a string flag, and the constructor sets "1" for an enabled rule.
    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }
}
