/*
 * Holds the shared state and helpers for query rewrite rules: the rule type, its configuration, an
 * execution order, a level and an optional receiver for progress messages. On its own, matches
 * always returns false and rewrite returns null, so a subclass overrides both. getAllFields merges
 * the selected fields with metrics pulled out of KC_ functions. Subclasses use it to test whether
 * a configured metric appears anywhere in a query.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.IExecuteNodeMsg;
import kd.ai.chatbi.dslengine.dslrule.IRewriteRule;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;

public class AbstractBaseRewriteRule implements IRewriteRule {
    private RuleType ruleType;
    private Rule ruleConfig;
    private int order;
    /**
     * The constructor does not set this, so it stays 0 unless setRuleLevel is called.
     */
    private int ruleLevel = 0;
    private IExecuteNodeMsg executeNodeMsg;

    public AbstractBaseRewriteRule(RuleType ruleType, Rule ruleConfig, int order) {
        this.ruleType = ruleType;
        this.ruleConfig = ruleConfig;
        this.order = order;
    }

    public RuleType getRuleType(){
        return this.ruleType;
    }

    public void setRuleType(RuleType ruleType){
        this.ruleType = ruleType;
    }

    @Override
    public Rule getRuleConfig(){
        return this.ruleConfig;
    }

    public void setRuleConfig(Rule ruleConfig){
        this.ruleConfig = ruleConfig;
    }

    @Override
    public boolean matches(BusinessQueryModel input){
        return false;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel input){
        return null;
    }

    @Override
    public void setExecuteNodeMsg(IExecuteNodeMsg executeNodeMsg) {
        this.executeNodeMsg = executeNodeMsg;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRuleLevel() {
        return ruleLevel;
    }

    public void setRuleLevel(int ruleLevel) {
        this.ruleLevel = ruleLevel;
    }

    /**
     * Only entries starting with KC_ are passed to the extractor. Any exception while extracting,
     * including one from a null entry, is swallowed, so a bad function is skipped without stopping
     * the rest. Null or empty input gives an empty list.
     */
    public List<String> getMetricsFromFunctions(List<String> functions){
        List<String> metrics = new ArrayList<String>(2);
        if(functions == null || functions.isEmpty()){
            return metrics;
        }
        for(String function : functions){
            try {
                //KC_函数
                if(function.startsWith("KC_")){
                    metrics.addAll(MetricExtractorUtil.extract(function));
                }
            }catch (Exception ex){
                //非法函数，跳过
            }
        }
        return metrics;
    }

    /**
     * 获取业务查询模型中所有的字段信息
     */
    public List<String> getAllFields(BusinessQueryModel input){
        // Selected fields come first, then function metrics. Duplicates are kept, so a metric that
        // is both selected and used in a KC_ function appears twice.
        List<String> fields = new ArrayList<String>(2);
        fields.addAll(input.getFields());
        fields.addAll(getMetricsFromFunctions(input.getFunctions()));
        return fields;
    }

    public void sendExecuteNodeMsg(String node, String msg){
        // Does nothing until setExecuteNodeMsg has supplied a receiver.
        if(this.executeNodeMsg != null)
            this.executeNodeMsg.sendExecuteNodeMsg(node,msg);
    }
}
