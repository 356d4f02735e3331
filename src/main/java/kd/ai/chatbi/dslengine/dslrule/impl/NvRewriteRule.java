/*
 * Rewrites a business query model for a virtual metric: when a requested name matches a configured
 * trigger, ignoring case, the trigger is replaced by the configured real metrics. matches compares
 * the model's fields and function-derived metrics against the triggers. rewrite repeats the
 * comparison, drops the trigger from the field list, strips its KC_UserDefinedQuery call from the
 * functions list and appends the replacements. The rule config must be an NVRule for the casts to
 * succeed, and added names are also recorded in naFields.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.NVRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedField;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UserField;

/**
 * 实现“虚拟指标是否拖N”规则逻辑
 */
public class NvRewriteRule extends AbstractBaseRewriteRule {

    public NvRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }

    /**
     * Name of the function wrapper whose calls on a matched virtual metric are removed by
     * removeFunctions.
     */
    private static final String FUNCTION_NAME = "KC_UserDefinedQuery";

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
        // 2. 遍历初始化时查找到的当前数据集底下的1拖N模型中的指标
        if(!formatFields.isEmpty()){
            NVRule ruleConfig = (NVRule) getRuleConfig();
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
        // 记录大模型输出的指标列表
        List<String> formatFields = new ArrayList<>(8);
        List<String> origFields = new ArrayList<>(8);
        // The assertion only runs when assertions are enabled; otherwise a null target fails with
        // a NullPointerException on the next line.
        assert target != null;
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
            NVRule ruleConfig = (NVRule) getRuleConfig();
            List<UserField> userFields = ruleConfig.getUserFields();
            List<UpdatedField> updatedFields = ruleConfig.getUpdatedFields();
            // Unlike the 1-to-N rule, replacements that are already present are not filtered out
            // here; distinct below removes any duplicates they create.
            List<String> addFields = new ArrayList<>();
            updatedFields.forEach(updatedField -> addFields.add(updatedField.getName()));
            if(userFields != null && !userFields.isEmpty()){
                // 3. 遍历，查看大模型输出的指标是否在1拖N模型中
                boolean addFlag = false;
                for (String field: formatFields) {
                    // 原有的指标要继续显示名称
                    if(origFields.contains(field)) newFields.add(field);
                    if(addFlag) continue;
                    for(UserField metric : userFields){
                        // 指标名称完全匹配才增加
                        if(field.equalsIgnoreCase(metric.getName())){
                            // The trigger is not a real field, so it is taken out; remove drops
                            // only the first occurrence and does nothing when the trigger came
                            // only from a function. Example: fields [X, V], trigger v and
                            // addFields [P, Q] give [X, P, Q].
                            newFields.remove(field);
                            // 移除functions点中关于虚拟指标的内容
                            removeFunctions(target.getFunctions(),field);
                            newFields.addAll(addFields);
                            LogDebug.info("虚拟指标1拖N，field ："+ field +" , addFields:"+addFields);
                            sendMsg(field, addFields);
                            addFlag = true;
                            break;
                        }
                    }
                }
            }
            // 去重复值
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
            List<String> naFields = target.getNaFields();
            if(naFields==null) naFields = new ArrayList<>(2);
            // Earlier naFields entries are kept; the replacements are appended and repeats
            // removed.
            naFields.addAll(addFields);
            target.setNaFields(naFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

    /**
     * Removes every call of the form KC_UserDefinedQuery(field), allowing whitespace inside the
     * parentheses; e.g. field Sales removes KC_UserDefinedQuery( Sales ). Pattern.quote makes
     * regex characters in the name literal, and the whole string must match, so calls with other
     * arguments stay.
     */
    private void removeFunctions(List<String> functions, String field) {
        if(functions == null || functions.isEmpty()) { return;}
        String escapedValue = Pattern.quote(field.trim());
        String regex = String.format("^%s"+"\\(\\s*%s\\s*\\)$",FUNCTION_NAME ,escapedValue);
        functions.removeIf(s -> Pattern.compile(regex).matcher(s).matches());
    }


    /**
     * Builds a progress message naming the business query term and its replacement metrics joined
     * with 、, and passes it to sendExecuteNodeMsg.
     */
    private void sendMsg(String field, List<String> addFields) {
        String title = "AI正在匹配管理员配置";
        String content = String.format("业务查询配置：问题包含了业务查询词“%s”，依据业务查询的1拖N规则，需要查询指标“%s”。"
                ,field, String.join("、",addFields));
        sendExecuteNodeMsg(title,content);

    }

}
