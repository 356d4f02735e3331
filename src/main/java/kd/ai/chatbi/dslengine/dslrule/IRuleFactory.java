/*
 * Creates a rewrite rule for a given type from its Rule config and order value.
 */
package kd.ai.chatbi.dslengine.dslrule;

import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

/**
 * @Description: IRuleFactory，改写规则工厂
 */
public interface IRuleFactory {
    IRewriteRule createRule(RuleType type, Rule config, int order);
}
