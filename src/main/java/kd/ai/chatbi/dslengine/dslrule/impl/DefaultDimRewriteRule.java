/*
 * Fills in default dimensions for a query. It acts when the query selects one of the configured
 * fields, or when the config lists the EVERY sentinel. rewrite then makes sure every filtered
 * field is also selected. It also appends a default where condition for each configured dimension
 * the query does not select. With a drill-down configured, it builds one cloned sub-query per
 * drill-down dimension. Each clone selects that dimension and carries its own filter, built from
 * drill-down or default values.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.DefaultDimRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Dim;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedWhere;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UserField;
import kd.bos.util.StringUtils;

/**
 * 默认维度 规则
 */
public class DefaultDimRewriteRule extends AbstractBaseRewriteRule {
    /**
     * A user field with this name makes matches succeed for any query that has a field list.
     */
    private static final String ALL = "EVERY";
    public DefaultDimRewriteRule(RuleType ruleType, Rule ruleConfig, int order) {
        // The order argument is ignored. Integer.MAX_VALUE gives this rule the largest order of
        // the rules shown, and the cumulative rule places itself 100 below it.
        super(ruleType, ruleConfig, Integer.MAX_VALUE);
    }

    @Override
    public boolean matches(BusinessQueryModel businessQueryModel) {
        if(businessQueryModel == null || businessQueryModel.getFields() == null){
            return false;
        }
        //是否与规则指定字段有交集
        //提取字段
        DefaultDimRule ruleConfig = (DefaultDimRule)getRuleConfig();
        List<UserField> metrics = ruleConfig.getUserFields();
        if(metrics == null){
            return false;
        }
        for(UserField metric : metrics){
            if(metric.getName().equals(ALL)){
                return true;
            }
            if(businessQueryModel.getFields().contains(metric.getName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel businessQueryModel) {
        if(businessQueryModel != null){
            DefaultDimRule ruleConfig = (DefaultDimRule)getRuleConfig();
            List<UserField> userFields = ruleConfig.getUserFields();
            if(userFields == null){
                return businessQueryModel;
            }
            List<String> conditionFields = businessQueryModel.getFilterConditionFields();
            // Each filtered field missing from the select list is inserted at index 0, so several
            // missing fields end up in reverse order. For example, filter fields [a, b] with
            // neither selected give [b, a, ...].
            for(String conditionField : conditionFields){
                if(businessQueryModel.getFields().contains(conditionField)){
                    continue;
                }
                else{
                    businessQueryModel.getFields().add(0,conditionField);
                }
            }

            //修改Where，如果目标查询维度不在主体filter描述中出现，则我们需要把维度默认值放在主体filter
            String newMainCondition = businessQueryModel.getFilterCondition();
            //所有目标维度字段
            List<UpdatedWhere> updatedWheres = ruleConfig.getUpdatedWheres();
            if(updatedWheres != null && !updatedWheres.isEmpty()){
                StringBuilder newWhere = new StringBuilder();
                for (UpdatedWhere condition : updatedWheres) {
                    // This check runs after the filtered fields were added to the select list, so
                    // a dimension that already has a filter gets no default condition.
                    if(businessQueryModel.getFields().contains(condition.getName())){
                        continue;
                    }
                    newWhere.append(" AND ").append(condition.getValue());
                }
                String oldWhere = businessQueryModel.getFilterCondition();
                newMainCondition = oldWhere + newWhere;
                // Removes the leading " AND" when the old filter was empty. substring(4) keeps one
                // space, so an empty filter plus a default x=1 gives " x=1".
                if (newMainCondition.startsWith(" AND ")) {
                    newMainCondition = newMainCondition.substring(4);
                }
            }


            // 多维度下钻的处理
            if (ruleConfig.getDrillDown()==null) {
                //无需子语义模型(多个)
            } else {
                //多个子语义模型
                List<BusinessQueryModel> lstSubBusinessQueryModel = new ArrayList<BusinessQueryModel>(4);
                // The sub-queries are cloned before newMainCondition is stored on the parent. Each
                // clone therefore starts from the parent's original filter, but its select list
                // already includes the added filtered fields.
                businessQueryModel.setSubQueryModels(lstSubBusinessQueryModel);
                List<Dim> dims = ruleConfig.getDrillDown().getDims();
                for (Dim dim : dims) {
                    //克隆业务查询模型，创建子业务查询模型
                    BusinessQueryModel subQueryModel = businessQueryModel.clone();
                    lstSubBusinessQueryModel.add(subQueryModel);
                    //将维度放置在select
                    if(StringUtils.isNotEmpty(dim.getName())){
                        subQueryModel.getFields().add(0, dim.getName());
                    }
                    //修改Where，将维度默认值放置在where
                    if (updatedWheres != null && !updatedWheres.isEmpty()) {
                        // Runs only when default conditions exist, otherwise the clone keeps the
                        // parent's original filter.
                        String oldWhere = subQueryModel.getFilterCondition();
                        StringBuilder subWhere = new StringBuilder();
                        for (UpdatedWhere condition : updatedWheres) {
                            // The drilled dimension, or a dimension the parent already selects,
                            // gets its drill-down value, and nothing is added if that value is
                            // empty. Any other dimension gets its default value.
                            if((dim.getName() != null && dim.getName().equals(condition.getName())) || businessQueryModel.getFields().contains(condition.getName()))
                            {
                                if(condition.getDrillDownValue() != null && !condition.getDrillDownValue().isEmpty())
                                    subWhere.append(" AND ").append(condition.getDrillDownValue());
                            }
                            else{
                                subWhere.append(" AND ").append(condition.getValue());
                            }
                        }
                        String newCondition = oldWhere + subWhere;
                        if (newCondition.startsWith(" AND ")) {
                            newCondition = newCondition.substring(4);
                        }
                        subQueryModel.setFilterCondition(newCondition);
                    }
                }
            }

            //将筛选条件合并到当前dsl模型（如果维度字段未在原业务查询模型指定filter条件之中） filter字段
            businessQueryModel.setFilterCondition(newMainCondition);
        }
        return businessQueryModel;
    }
}
