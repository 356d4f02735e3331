/*
 * Rewrites a business query model so that when any requested metric matches a configured 1-to-N
 * trigger name, the configured companion metrics are queried as well. matches only decides whether
 * the rule applies, by comparing the model's fields plus metrics extracted from its functions
 * against the trigger names, ignoring case. rewrite repeats that comparison and appends the
 * companions. Both methods read the rule config held by the base class, which must be an NARule or
 * the casts fail. Names that rewrite adds are also recorded in the model's naFields list.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.NARule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedField;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UserField;

/**
 * 实现“指标1拖N改写”规则逻辑
 */
public class NaRewriteRule extends AbstractBaseRewriteRule {
    public NaRewriteRule(RuleType type, Rule config, int order) {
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
        // Field names and metrics extracted from functions share one list, so a trigger named only
        // inside a function still makes the rule apply.
        if(fields != null) formatFields.addAll(fields);
        if(functions != null && !functions.isEmpty()) formatFields.addAll(getMetricsFromFunctions(functions));
        // 2. 遍历初始化时查找到的当前数据集底下的1拖N模型中的指标
        if(!formatFields.isEmpty()){
            NARule ruleConfig = (NARule) getRuleConfig();
            List<UserField> userFields = ruleConfig.getUserFields();
            if(userFields!=null && !userFields.isEmpty()){
                // 3. 遍历，查看大模型输出的指标是否在1拖N模型中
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
        // Function metrics are collected only when fields is non-null; with null fields
        // formatFields stays empty and the model is returned unchanged.
        if(target.getFields() != null) {
            origFields.addAll(target.getFields());
            formatFields.addAll(target.getFields());
            List<String> functions = target.getFunctions();
            if (functions != null && !functions.isEmpty()) {
                formatFields.addAll(getMetricsFromFunctions(functions));
            }
        }
        if(!formatFields.isEmpty()){
            List<String> newFields = new ArrayList<>(4);
            NARule ruleConfig = (NARule) getRuleConfig();
            List<UserField> userFields = ruleConfig.getUserFields();
            List<UpdatedField> updatedFields = ruleConfig.getUpdatedFields();
            List<String> addFields = new ArrayList<>(4);
            updatedFields.forEach(updatedField -> addFields.add(updatedField.getName()));
            // 修改的指标在大模型输出的列表中已经存在，则不需要添加
            addFields.removeIf(formatFields::contains);
            if(addFields.isEmpty()) {
                LogDebug.info("实际指标1拖N，addFields ："+addFields+"都已存在，不用添加。");
                return target;
            }
            if(userFields != null && !userFields.isEmpty()){
                boolean addFlag = false;
                // Rebuilds the field list in order: original fields are kept, function-only
                // metrics serve just for matching, and the companions are appended once, right
                // after the first trigger. Example: fields [A, B], trigger b and addFields [C]
                // give [A, B, C].
                for (String field: formatFields) {
                    if(origFields.contains(field)) newFields.add(field);
                    if(addFlag) continue;
                    for(UserField metric : userFields){
                        // 指标名称完全匹配才增加
                        if(field.equalsIgnoreCase(metric.getName())){
                            newFields.addAll(addFields);
                            LogDebug.info("实际指标1拖N，field ："+ field +" , addFields:"+addFields);
                            sendMsg(field, addFields);
                            addFlag = true;
                            break;
                        }
                    }
                }
            }
            // distinct drops repeated names and keeps the order of first occurrence.
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
            List<String> naFields = target.getNaFields();
            if(naFields==null) naFields = new ArrayList<>(2);
            naFields.addAll(addFields);
            // Existing naFields entries are kept and the new names appended, with repeats removed.
            target.setNaFields(naFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

    /**
     * Builds a progress message naming the trigger and the companions joined with 、, and hands it
     * to the base class's sendExecuteNodeMsg.
     */
    private void sendMsg(String field, List<String> addFields) {
        String title = "AI正在匹配管理员配置";
        String content = String.format("指标1拖N配置：“%s”配置了1拖N规则，需要同时查询指标“%s”。"
                ,field, String.join("、",addFields));
        sendExecuteNodeMsg(title,content);

    }

}
