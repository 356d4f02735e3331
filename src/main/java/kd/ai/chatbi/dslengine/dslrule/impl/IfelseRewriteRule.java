/*
 * Applies a conditional rewrite rule whose condition is an Aviator expression. matches builds a
 * variable map from the query model and evaluates the configured expression against it. The map
 * holds the select fields, filter, filter fields, table, aggregates, ordering, limit and
 * functions. rewrite then applies the config in three fixed steps: append new where conditions,
 * replace text inside the filter, and swap selected fields.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import com.googlecode.aviator.AviatorEvaluator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.AddWhere;
import kd.ai.chatbi.dslengine.dslrule.datamodel.IfElseRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedSelect;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedWhere;
import kd.ai.chatbi.dslengine.rulefunction.IntersectFunction;
import kd.ai.chatbi.dslengine.rulefunction.KFilterFieldContainsFunction;
import kd.ai.chatbi.dslengine.rulefunction.KFilterFieldNotContainsFunction;
import kd.ai.chatbi.dslengine.rulefunction.KFilterMatchFunction;
import kd.ai.chatbi.dslengine.rulefunction.KListInFunction;
import kd.ai.chatbi.dslengine.rulefunction.KUpdateFilterFunction;
import kd.bos.util.StringUtils;

/**
 * ifelse规则
 */
public class IfelseRewriteRule extends AbstractBaseRewriteRule {
    static {
        // Registers the custom functions once, when the class is loaded, so expressions evaluated
        // in matches can call them. They are added to Aviator's global evaluator, so any other
        // code using AviatorEvaluator sees them as well.
        addAviatorFunction();
    }

    public IfelseRewriteRule(RuleType ruleType, Rule ruleConfig, int order) {
        super(ruleType, ruleConfig, order);
    }

    @Override
    public boolean matches(BusinessQueryModel businessQueryModel) {
        if(businessQueryModel == null){
            return false;
        }
        //用业务查询模型的各部分计算规则表达式
        IfElseRule ruleConfig = (IfElseRule)getRuleConfig();
        String expression = ruleConfig.getExpression();
        // A rule without an expression never matches.
        if(StringUtils.isEmpty(expression)){
            return false;
        }
        Map<String, Object> env = new HashMap<String, Object>();
        // List values are joined with commas, so expressions see them as single strings such as
        // "a,b". filterConditionFields is passed as the list itself, and limit is passed as
        // returned.
        env.put("selectFields", String.join(",", businessQueryModel.getFields()));
        env.put("filter", businessQueryModel.getFilterCondition());
        env.put("filterConditionFields", businessQueryModel.getFilterConditionFields());
        env.put("tableName", businessQueryModel.getTableName());
        env.put("aggregateFields", String.join(",", businessQueryModel.getAggregateFields()));
        env.put("orderByMetric", String.join(",", businessQueryModel.getOrderByMertic()));
        env.put("limit", businessQueryModel.getLimit());
        env.put("functions", String.join(",", businessQueryModel.getFunctions()));
        // The expression must evaluate to a boolean, because the result is cast straight to
        // Boolean.
        return (Boolean)AviatorEvaluator.execute(expression, env);
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel businessQueryModel) {
        if(businessQueryModel != null){
            IfElseRule ruleConfig = (IfElseRule)getRuleConfig();
            /**
             * 1、added
             */
            List<AddWhere> addWheres = ruleConfig.getAddWheres();
            // Each added condition is joined with AND. For example, filter "x=1" plus additions
            // "y=2" and "z=3" gives "x=1 AND y=2 AND z=3". An empty filter gives " y=2 AND z=3",
            // because substring(4) removes " AND" but keeps a space.
            if (addWheres != null && !addWheres.isEmpty()){
                StringBuilder newWhere = new StringBuilder();
                for (AddWhere condition : addWheres) {
                    newWhere.append(" AND ").append(condition.getValue());
                }
                String oldWhere = businessQueryModel.getFilterCondition();
                String newCondition = oldWhere + newWhere;
                if (newCondition.startsWith(" AND ")) {
                    newCondition = newCondition.substring(4);
                }
                businessQueryModel.setFilterCondition(newCondition);
                LogDebug.info("IfElse-Condtion:"+businessQueryModel.getFilterCondition());
            }

            /**
             * 2、updated  filter
             */
            List<UpdatedWhere> updatedWheres = ruleConfig.getUpdatedWheres();
            // Runs after the additions, so a replacement can also match text that was just
            // appended above.
            if(updatedWheres != null && !updatedWheres.isEmpty()){
                for(UpdatedWhere condition : updatedWheres){
                    String oldFilter = condition.getName();
                    String newFilter = condition.getValue();
                    if(StringUtils.isNotEmpty(oldFilter) && StringUtils.isNotEmpty(newFilter)){
                        String filterCondition = businessQueryModel.getFilterCondition();
                        // All three strings have runs of whitespace collapsed to one space before
                        // the plain-text replace. So "a  =  1" in the filter still matches a rule
                        // name "a = 1", and every occurrence is replaced. The stored filter keeps
                        // the collapsed spacing even when nothing matched.
                        filterCondition = filterCondition.replaceAll("\\s+"," ");
                        oldFilter = oldFilter.replaceAll("\\s+"," ");
                        newFilter = newFilter.replaceAll("\\s+"," ");
                        String replace = filterCondition.replace(oldFilter, newFilter);
                        businessQueryModel.setFilterCondition(replace);
                        LogDebug.info("IfElse-UpdatedField: old-"+oldFilter+",new-"+newFilter);
                    }

                }
            }

            /**
             * 3、updated  select field
             */
            List<UpdatedSelect> updatedSelects = ruleConfig.getUpdatedSelects();
            if(updatedSelects != null && !updatedSelects.isEmpty()){
                for(UpdatedSelect selectField : updatedSelects){
                    String oldField = selectField.getOldField();
                    if(StringUtils.isNotEmpty(oldField)){
                        // Only the first occurrence of the old field is removed, and the new field
                        // is appended at the end, so its position in the select list changes.
                        if(businessQueryModel.getFields().contains(oldField)){
                            businessQueryModel.getFields().remove(oldField);
                            businessQueryModel.getFields().add(selectField.getNewField());
                            LogDebug.info("IfElse-UpdatedField: old-"+oldField+",new-"+selectField.getNewField());
                        }
                    }
                }
            }
        }
        return businessQueryModel;
    }


    private static void addAviatorFunction() {
        AviatorEvaluator.addFunction(new KFilterMatchFunction());
        AviatorEvaluator.addFunction(new KListInFunction());
        AviatorEvaluator.addFunction(new KFilterFieldContainsFunction());
        AviatorEvaluator.addFunction(new KFilterFieldNotContainsFunction());
        AviatorEvaluator.addFunction(new IntersectFunction());
        AviatorEvaluator.addFunction(new KUpdateFilterFunction());
    }
}
