package kd.ai.chatbi.dslengine.dslrule.datamodel;

/**
 * KC_YoY/KC_QoQ/KC_MoM 内置规则，无额外配置
 */
public class KCyqmOyqmRule extends Rule {
}
