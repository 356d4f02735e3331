package kd.ai.chatbi.dslengine.dslrule.datamodel;

/**
 * KC_TimeRatio 内置规则，无额外配置
 */
public class KCTimeRatioRule extends Rule {
}
