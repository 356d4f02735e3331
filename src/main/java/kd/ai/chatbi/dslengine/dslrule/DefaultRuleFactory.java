/*
 * Builds IRewriteRule instances by looking up a rule type in a static table of implementation
 * classes and calling each class's constructor reflectively. The table is filled once when the
 * class loads and is only read afterwards. Each createRule call returns a new instance that
 * carries the given type, Rule config and order. Unknown types and construction failures surface
 * as unchecked exceptions.
 */
package kd.ai.chatbi.dslengine.dslrule;

import java.util.HashMap;
import java.util.Map;

import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.impl.CumulativeIndicatorRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.DefaultDimRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.IfelseRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCBottomNRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCDimRatioRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCIsAchieveTargetRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCMetricRatioRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCRankOfEntityRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCRankingRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCTimeRatioRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCTopNRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCUserDefinedFilterRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.KCyqmOyqmRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.NaRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.NvRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.impl.RelateMetricRewriteRule;

public class DefaultRuleFactory implements IRuleFactory {
    /**
     * Maps each supported RuleType to its implementation class. A type with no entry here cannot
     * be created, so adding a rule class needs a matching put below.
     */
    private static final Map<RuleType, Class<? extends IRewriteRule>> TYPE_CLASS_MAP = new HashMap<>(8);

    static {
        TYPE_CLASS_MAP.put(RuleType.NA, NaRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.NV, NvRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.IfElse, IfelseRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCTopN, KCTopNRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCBottomN, KCBottomNRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCRanking, KCRankingRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.DefaultDim, DefaultDimRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCIsAchieveTarget, KCIsAchieveTargetRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCUserDefinedFilter, KCUserDefinedFilterRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.RelateMetric, RelateMetricRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCDimRatio, KCDimRatioRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCTimeRatio, KCTimeRatioRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.CumulativeIndicator, CumulativeIndicatorRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCyqmOyqm, KCyqmOyqmRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCRankOfEntity, KCRankOfEntityRewriteRule.class);
        TYPE_CLASS_MAP.put(RuleType.KCMetricRatio, KCMetricRatioRewriteRule.class);
    }

    @Override
    public IRewriteRule createRule(RuleType type, Rule config, int order) {
        // HashMap accepts a null key, so a null type finds no class. It then fails the same way as
        // an unregistered type, with the message "Unsupported rule type: null".
        Class<? extends IRewriteRule> ruleClass = TYPE_CLASS_MAP.get(type);
        if (ruleClass == null) {
            throw new IllegalArgumentException("Unsupported rule type: " + type);
        }

        try {
            // 使用参数化构造方法创建实例
            return ruleClass.getConstructor(RuleType.class, Rule.class, int.class)
                    .newInstance(type, config, order);
        } catch (Exception e) {
            // Covers a missing constructor, access problems and exceptions thrown inside the
            // constructor itself. The last of these arrive wrapped in InvocationTargetException as
            // the cause.
            throw new RuntimeException("Failed to create rule instance for type: " + type, e);
        }
    }
}
