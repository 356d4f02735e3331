package kd.ai.chatbi.dslengine.dslrule.datamodel;

/**
 * KC_DimRatio 内置规则，无额外配置
 */
public class KCDimRatioRule extends Rule {
}
