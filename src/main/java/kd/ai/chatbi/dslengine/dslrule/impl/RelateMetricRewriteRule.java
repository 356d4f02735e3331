/*
 * Rewrites a business query model so that a requested metric matching a configured related-metric
 * trigger, ignoring case, pulls in the configured related metrics while the trigger itself stays.
 * matches compares the model's fields and function-derived metrics against the triggers, and
 * declines when no related metrics are configured. rewrite repeats the comparison and appends the
 * related metrics after the first trigger found. The config must be a RelateMetricRule, and added
 * names are also recorded in naFields.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.RelateMetricRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedField;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UserField;

/**
 * 实现“关联指标”规则逻辑
 */
public class RelateMetricRewriteRule extends AbstractBaseRewriteRule {
    public RelateMetricRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }

    /**
     * 规则匹配
     */
    @Override
    public boolean matches(BusinessQueryModel input) {
        List<String> functions = input.getFunctions();
        List<String> fields = input.getFields();
        // 1.获取大模型输出的指标
        List<String> formatFields = new ArrayList<>(8);
        if(fields != null) formatFields.addAll(fields);
        if(functions != null && !functions.isEmpty()) formatFields.addAll(getMetricsFromFunctions(functions));
        // 2. 遍历初始化时查找到的当前指标模型中关联指标字段
        if(!formatFields.isEmpty()){
            RelateMetricRule ruleConfig = (RelateMetricRule) getRuleConfig();
            // With no related metrics configured a rewrite would add nothing, so the rule is not
            // applied.
            if (ruleConfig.getUpdatedFields() == null || ruleConfig.getUpdatedFields().isEmpty()) {
                return false;
            }
            List<UserField> userFields = ruleConfig.getUserFields();
            if(userFields!=null && !userFields.isEmpty()){
                // 3. 遍历，查看大模型输出的指标是否在关联指标配置中
                for (String field : formatFields) {
                    for (UserField metric : userFields){
                        if(field.equalsIgnoreCase(metric.getName())) {return true;}
                    }
                }
            }
        }
        return false;
    }

    /**
     * 规则改写实现
     * @param target 输入模型
     */
    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
        if (target == null){ return null;}

        // 记录大模型输出的指标列表
        List<String> formatFields = new ArrayList<>(8);
        List<String> origFields = new ArrayList<>(8);
        // Function-derived metrics are collected only when fields is non-null; otherwise the model
        // is returned unchanged.
        if(target.getFields() != null) {
            origFields.addAll(target.getFields());
            formatFields.addAll(target.getFields());
            List<String> functions = target.getFunctions();
            if (functions != null && !functions.isEmpty()) {
                formatFields.addAll(getMetricsFromFunctions(functions));
            }
        }

        if(!formatFields.isEmpty()){
            List<String> newFields = new ArrayList<>();
            RelateMetricRule ruleConfig = (RelateMetricRule) getRuleConfig();
            List<UserField> userFields = ruleConfig.getUserFields();
            List<UpdatedField> updatedFields = ruleConfig.getUpdatedFields();
            // Related metrics that are already requested are not filtered out first; distinct
            // below collapses the resulting duplicates.
            List<String> addFields = new ArrayList<>();
            updatedFields.forEach(updatedField -> addFields.add(updatedField.getName()));
            if(userFields != null && !userFields.isEmpty()){
                boolean addFlag = false;
                // Original fields keep their order, function-only metrics are used just for
                // matching, and the related metrics are appended once after the first trigger.
                // Example: fields [Revenue, Cost], trigger revenue and related [Margin, Cost] give
                // [Revenue, Margin, Cost] after distinct.
                for (String field: formatFields) {
                    if(origFields.contains(field)) newFields.add(field);
                    if(addFlag) continue;
                    for(UserField metric : userFields){
                        // 指标名称完全匹配才增加
                        if(field.equalsIgnoreCase(metric.getName())){
                            // 区别于虚拟指标 这里不用移除原有字段配置
                            newFields.addAll(addFields);
                            LogDebug.info("关联指标召回，field ："+ field +" , addFields:"+addFields);
                            sendMsg(field, addFields);
                            addFlag = true;
                            break;
                        }
                    }
                }
            }
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
            List<String> naFields = target.getNaFields();
            if(naFields==null) naFields = new ArrayList<>(2);
            naFields.addAll(addFields);
            // Earlier naFields entries are kept and the related metrics appended without repeats;
            // they are added to the list even when they were already among the fields.
            target.setNaFields(naFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

    /**
     * Builds a progress message naming the trigger and its related metrics joined with 、, then
     * passes it to sendExecuteNodeMsg.
     */
    private void sendMsg(String field, List<String> addFields) {
        String title = "AI正在匹配管理员配置";
        String content = String.format("关联指标配置：“%s”配置了关联指标，需要同时查询指标“%s”。"
                ,field, String.join("、",addFields));
        sendExecuteNodeMsg(title,content);
    }
}
