package kd.ai.chatbi.dslengine.dslrule.datamodel;

/**
 * KC_MetricRatio 内置规则，无额外配置
 */
public class KCMetricRatioRule extends Rule {
}
