/*
 * Root document of a rule set, read from JSON by Jackson and from XML by JAXB under the root
 * element businessRule. version and description are plain metadata. rules carries the Rule
 * subclasses that the engine runs. Because the XML mapping sits on getRules, the list is bound
 * through the getter and setter pair.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 改写规则集合：JSON 中按 ruleType 选择 Rule 子类；XML 中每条规则的元素名即其 ruleType，
 * 例如 &lt;rules&gt;&lt;NA&gt;…&lt;/NA&gt;&lt;/rules&gt;。
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement(name = "businessRule")
public class BusinessRule {

    @JsonProperty("version")
    private String version;

    @JsonProperty("description")
    private String description;

    /**
     * Kept in the order the source lists the rules. It stays null when the key is absent.
     */
    @JsonProperty("rules")
    private List<Rule> rules;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each child of the rules element becomes the subclass paired with its tag name. A new Rule
     * subclass needs an entry here, or its XML element will not be read into the list.
     */
    @XmlElementWrapper(name = "rules")
    @XmlElements({
            // The tag is the XML name, not the Java class name. For example, <KCTopN> is read into
            // KCTopNRule.
            @XmlElement(name = "NA", type = NARule.class),
            @XmlElement(name = "NV", type = NVRule.class),
            @XmlElement(name = "DefaultDim", type = DefaultDimRule.class),
            @XmlElement(name = "KCTopN", type = KCTopNRule.class),
            @XmlElement(name = "KCBottomN", type = KCBottomNRule.class),
            @XmlElement(name = "KCRanking", type = KCRankingRule.class),
            @XmlElement(name = "KCIsAchieveTarget", type = KCIsAchieveTargetRule.class),
            @XmlElement(name = "IfElse", type = IfElseRule.class),
            @XmlElement(name = "KCUserDefinedFilter", type = KCUserDefinedFilterRule.class),
            @XmlElement(name = "RelateMetric", type = RelateMetricRule.class),
            @XmlElement(name = "KCDimRatio", type = KCDimRatioRule.class),
            @XmlElement(name = "KCTimeRatio", type = KCTimeRatioRule.class),
            @XmlElement(name = "KCMetricRatio", type = KCMetricRatioRule.class),
            @XmlElement(name = "CumulativeIndicator", type = CumulativeIndicatorRule.class),
            @XmlElement(name = "KCyqmOyqm", type = KCyqmOyqmRule.class),
            @XmlElement(name = "KCRankOfEntity", type = KCRankOfEntityRule.class)
    })
    public List<Rule> getRules() {
        return rules;
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }
}
