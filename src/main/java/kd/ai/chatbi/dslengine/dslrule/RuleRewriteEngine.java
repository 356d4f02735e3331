/*
 * Applies a sorted chain of query rewrite rules to a BusinessQueryModel and packages the rewritten
 * query as SQL strings. A constructor turns each Rule config into an IRewriteRule through the
 * factory, appends four built-in rules, and sorts the list by order. process() then tests each
 * rule against the matching model, rewrites the target model on a match, and runs the optional
 * post-rewrite step. It then builds a ProcessResult with per-rule messages, the main target SQL
 * and one target per sub-query model. A failed SQL conversion marks the result as error without
 * stopping the build.
 */
package kd.ai.chatbi.dslengine.dslrule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCDimRatioRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCMetricRatioRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCTimeRatioRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCyqmOyqmRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.ProcessResult;
import kd.ai.chatbi.dslengine.dslrule.datamodel.ProcessResultTarget;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

public class RuleRewriteEngine {

    /**
     * Used both for configured rules and for the built-in rules in getSystemDefaultRule; the
     * second constructor always uses a new DefaultRuleFactory.
     */
    private final IRuleFactory ruleFactory;

    /**
     * Kept sorted by getOrder after loading and after each addRule, so process() runs rules in
     * ascending order.
     */
    private final List<IRewriteRule> rules = new ArrayList<>();

    private final String chatDsl;

    /**
     * Model passed to each rule's matches(). In the first constructor it is the same object as the
     * target model, so later rules match against earlier rewrites. The second constructor stores
     * the result of clone() here.
     */
    private final BusinessQueryModel businessQueryModel;

    /**
     * Model that every matching rule rewrites and the post-rewrite step edits. In both
     * constructors it is the caller's own model, so the caller sees the changes, and it is the
     * model the result returns.
     */
    private final BusinessQueryModel targetBusinessQueryModel;

    /**
     * Optional; when null the post-rewrite step is skipped.
     */
    private final IPostRewriteRule postRewriteRule;

    /**
     * Handed to each configured rule through setExecuteNodeMsg before the rule is stored.
     */
    private final IExecuteNodeMsg executeNodeMsg;


    // 构造函数，传入规则工厂和一组规则配置
    public RuleRewriteEngine(IRuleFactory ruleFactory, String chatDsl, BusinessQueryModel businessQueryModel,
                             List<Rule> ruleConfigs, IPostRewriteRule postRewriteRule,
                             IExecuteNodeMsg executeNodeMsg, IExecuteNodeMsg nodeMsg) {
        this.ruleFactory = ruleFactory;
        this.chatDsl = chatDsl;
        this.businessQueryModel = businessQueryModel;
        this.targetBusinessQueryModel = businessQueryModel;
        this.postRewriteRule = postRewriteRule;
        // Falls back to nodeMsg when executeNodeMsg is null; if both are null the rules receive
        // null.
        this.executeNodeMsg = executeNodeMsg != null ? executeNodeMsg : nodeMsg;
        // Must run after the assignments above, because loadRules reads ruleFactory and
        // executeNodeMsg.
        loadRules(ruleConfigs);
    }

    public RuleRewriteEngine(String chatDsl, BusinessQueryModel businessQueryModel,
                             List<Rule> ruleConfigs, IPostRewriteRule postRewriteRule, IExecuteNodeMsg executeNodeMsg) {
        this.executeNodeMsg = executeNodeMsg;
        this.ruleFactory = new DefaultRuleFactory();
        this.chatDsl = chatDsl;
        // Matching uses the value returned by clone() when the engine is built, while rewrites go
        // to the caller's model.
        this.businessQueryModel = businessQueryModel.clone();
        this.targetBusinessQueryModel = businessQueryModel;
        this.postRewriteRule = postRewriteRule;
        // Runs last because loadRules reads ruleFactory and executeNodeMsg, which are set above.
        loadRules(ruleConfigs);
    }

    // 加载规则列表
    private void loadRules(List<Rule> ruleConfigs) {
        for (int i = 0; i< ruleConfigs.size(); i++) {
            // getRuleType needs the exact enum constant name. An unknown or null type gives null,
            // and that config is logged and skipped without stopping the load.
            RuleType type = RuleType.getRuleType(ruleConfigs.get(i).getRuleType());
            if(type==null){
                LogDebug.info("RuleRewriteEngine:"+"【" + ruleConfigs.get(i).getRuleType() + "】规则类型不支持，请检查规则配置。");
                continue;
            }
            // The factory gets the larger of the list index and the configured order. For example,
            // the config at index 3 with order 1 is created with 3, and the one at index 0 with
            // order 2 is created with 2.
            IRewriteRule rule = ruleFactory.createRule(type, ruleConfigs.get(i), Math.max(i, ruleConfigs.get(i).getOrder()));
            rule.setExecuteNodeMsg(executeNodeMsg);
            this.rules.add(rule);
        }
        // Built-in rules are appended after the configured ones, whatever the configs contain.
        this.rules.addAll(getSystemDefaultRule());
        // List.sort is stable, so rules with equal getOrder keep their insertion order, which puts
        // configured rules ahead of built-in ones on a tie.
        this.rules.sort(Comparator.comparingInt(IRewriteRule::getOrder));
    }

    // 运行规则引擎
    public ProcessResult process() {
        // Collects one message per rule, in run order, recording whether it matched and, after a
        // rewrite, the SQL at that point.
        List<String> processData = new ArrayList<>(8);
        for (IRewriteRule rule : rules) {
            String msg = "【" + rule.getRuleConfig().getId() + "-" + rule.getRuleConfig().getName() + "】";
            LogDebug.info("RuleRewriteEngine:"+"----------------------------------------------------");
            // A rule that does not match leaves the target untouched. A match rewrites the target
            // at once, so the SQL logged and recorded here already includes every earlier matched
            // rule.
            if (rule.matches(this.businessQueryModel)) {
                LogDebug.info("RuleRewriteEngine:"+"【" + rule.getRuleConfig().getId() + "-" + rule.getRuleConfig().getName() + "】规则匹配结果：匹配 ");
                msg += "规则匹配结果：匹配成功; \n ";
                rule.rewrite(this.targetBusinessQueryModel);
                LogDebug.info("RuleRewriteEngine:"+"【" + rule.getRuleConfig().getId() + "-" + rule.getRuleConfig().getName() + "】规则执行：成功，结果 :  \n "
                            + this.targetBusinessQueryModel.buildSQL());
                msg += "规则执行成功，结果 :  \n "
                        + this.targetBusinessQueryModel.buildSQL();
            }
            else {
                LogDebug.info("RuleRewriteEngine:"+"【" + rule.getRuleConfig().getId() + "-" + rule.getRuleConfig().getName() + "】规则匹配结果: 不匹配 ");
                msg += "规则匹配结果: 不匹配；";
            }
            processData.add(msg);
        }

        // Both entry points get the model that the result returns: vmetricProcess first, then
        // rewrite.
        if(this.postRewriteRule != null) {
            this.postRewriteRule.vmetricProcess(this.targetBusinessQueryModel);
            this.postRewriteRule.rewrite(this.targetBusinessQueryModel);
        }
        // Status starts as success, and any failure below sets it to error. Processing continues
        // after a failed SQL conversion, so errorMsg keeps only the message of the last failure.
        ProcessResult result = new ProcessResult();
        result.setProcessData(processData);
        result.setStatus("success");
        // The outer try catches any other failure, such as a throwing buildSQL; result fields not
        // set by then, possibly mainTarget, stay null.
        try {
            // 设置主目标
            result.setTargetQueryModel(this.targetBusinessQueryModel);
            result.setCalculateColumns(this.targetBusinessQueryModel.getCalculateColumns());
            result.setDataSetAfterProcess(this.targetBusinessQueryModel.getDataSetAfterProcess());
            LogDebug.info("RuleRewriteEngine:"+"【字段转换前的SQL】\n" + this.targetBusinessQueryModel.buildSQL());
            ProcessResultTarget mainTarget = new ProcessResultTarget();
            // 添加主目标和子目标
            mainTarget.setTargetSql(this.targetBusinessQueryModel.buildSQL());
            try {
                // A conversion failure only leaves targetSqlEn null for this target; the
                // description, aggregation level and sub-targets are still filled in.
                String sqlEn = this.targetBusinessQueryModel.buildConvertedSql();
                mainTarget.setTargetSqlEn(sqlEn);
            } catch (Exception e) {
                result.setStatus("error");
                result.setErrorMsg(e.getMessage());
                LogDebug.info("RuleRewriteEngine:"+e.getMessage());
            }
            result.setCountFields(this.targetBusinessQueryModel.getCountFieldsEn());
            mainTarget.setDescription(this.targetBusinessQueryModel.getDescription());
            // 设置聚合层级
            mainTarget.setQueryAggLevel(this.targetBusinessQueryModel.getQueryAggLevel());
            result.setMainTarget(mainTarget);
            // subTargets stays null when the target model has no sub-query models or returns a
            // null list.
            if (this.targetBusinessQueryModel.getSubQueryModels() != null && !this.targetBusinessQueryModel.getSubQueryModels().isEmpty()) {
                result.setSubTargets(new ArrayList<>(this.targetBusinessQueryModel.getSubQueryModels().size()));
                // 遍历子查询模型并添加到子目标列表
                for (BusinessQueryModel subQueryModel : targetBusinessQueryModel.getSubQueryModels()) {
                    ProcessResultTarget subTarget = new ProcessResultTarget();
                    subTarget.setTargetSql(subQueryModel.buildSQL());
                    try {
                        String subSqlEn = subQueryModel.buildConvertedSql();
                        subTarget.setTargetSqlEn(subSqlEn);
                    } catch (Exception e) {
                        result.setStatus("error");
                        result.setErrorMsg(e.getMessage());
                        LogDebug.info("RuleRewriteEngine:"+e.getMessage());
                    }
                    subTarget.setDescription(subQueryModel.getDescription());
                    subTarget.setQueryAggLevel(subQueryModel.getQueryAggLevel());
                    result.getSubTargets().add(subTarget);
                }
            }
            LogDebug.info("RuleRewriteEngine:"+"【字段转换后的SQL】\n" + mainTarget.getTargetSqlEn());
            LogDebug.info("RuleRewriteEngine:"+"----------------------------------------------------");
        } catch (Exception e) {
            result.setStatus("error");
            result.setErrorMsg(e.getMessage());
            LogDebug.info("RuleRewriteEngine:"+e.getMessage());
        }
        return result;
    }

    // 添加单个规则
    public void addRule(IRewriteRule rule) {
        // The list is re-sorted on each addition, so a rule added with a low order runs before
        // rules already loaded.
        rules.add(rule);
        rules.sort(Comparator.comparingInt(IRewriteRule::getOrder));
    }

    /**
     * Builds four built-in rules: dim ratio, time ratio, metric ratio and yqmOyqm. Each has order
     * 1 both in its config and in the factory call.
     */
    private List<IRewriteRule> getSystemDefaultRule() {
        List<IRewriteRule> defaultRules = new ArrayList<>(4);
        KCDimRatioRule kcDimRatioRule = new KCDimRatioRule();
        kcDimRatioRule.setId("KCDimRatio");
        kcDimRatioRule.setName("KCDimRatio占比函数");
        kcDimRatioRule.setRuleType("KCDimRatio");
        kcDimRatioRule.setOrder(1);
        KCTimeRatioRule kcTimeRatioRule = new KCTimeRatioRule();
        kcTimeRatioRule.setId("KCTimeRatio");
        kcTimeRatioRule.setName("KCTimeRatio占比函数");
        kcTimeRatioRule.setRuleType("KCTimeRatio");
        kcTimeRatioRule.setOrder(1);
        IRewriteRule dimRatioRule = ruleFactory.createRule(RuleType.KCDimRatio, kcDimRatioRule, 1);
        IRewriteRule timeRatioRule = ruleFactory.createRule(RuleType.KCTimeRatio, kcTimeRatioRule, 1);
        defaultRules.add(dimRatioRule);
        defaultRules.add(timeRatioRule);

        KCMetricRatioRule kcMetricRatioRule = new KCMetricRatioRule();
        kcMetricRatioRule.setId("KCMetricRatio");
        kcMetricRatioRule.setName("KCMetricRatio占比函数");
        kcMetricRatioRule.setRuleType("KCMetricRatioRule");
        kcMetricRatioRule.setOrder(1);
        IRewriteRule metricRatioRule = ruleFactory.createRule(RuleType.KCMetricRatio, kcMetricRatioRule, 1);
        defaultRules.add(metricRatioRule);

        KCyqmOyqmRule kcYqmOyqmRule = new KCyqmOyqmRule();
        kcYqmOyqmRule.setId("KCyqmOyqm");
        kcYqmOyqmRule.setName("KCyqmOyqm函数");
        kcYqmOyqmRule.setRuleType("KCyqmOyqm");
        kcYqmOyqmRule.setOrder(1);
        IRewriteRule yqmOyqmRule = ruleFactory.createRule(RuleType.KCyqmOyqm, kcYqmOyqmRule, 1);
        defaultRules.add(yqmOyqmRule);

        return defaultRules;
    }
}
