/*
 * Turns a query into a cumulative-indicator query when it uses one of the configured metrics.
 * rewrite moves the query to the rule's date granularity. It then attaches a post-processing step
 * for a later stage to use. That step records the original aggregation level, the English field
 * names of the matching metrics and any metric ordering.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.afterprocess.CumulativeIndicatorsProcessConfig;
import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.CumulativeIndicatorRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

/**
 * 累计指标规则
 */
public class CumulativeIndicatorRewriteRule extends AbstractBaseRewriteRule {
    public CumulativeIndicatorRewriteRule(RuleType ruleType, Rule ruleConfig, int order) {
        // The order passed in is ignored. The rule runs 100 places before DefaultDimRewriteRule,
        // whose order is Integer.MAX_VALUE.
        super(ruleType,ruleConfig,Integer.MAX_VALUE - 100);
    }

    @Override
    public boolean matches(BusinessQueryModel businessQueryModel) {
        // Matches when a configured metric is among the fields or the KC_ function metrics, the
        // same test rewrite applies.
        List<Metric> metrics = ((CumulativeIndicatorRule)getRuleConfig()).getMetrics();
        if(businessQueryModel == null || metrics == null){
            return false;
        }
        List<String> allFields = super.getAllFields(businessQueryModel);
        return metrics.stream().anyMatch(metric -> allFields.contains(metric.getName()));
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel businessQueryModel) {
        if(businessQueryModel == null){
            return null;
        }
        CumulativeIndicatorRule ruleConfig = (CumulativeIndicatorRule)getRuleConfig();
        List<Metric> metrics = ruleConfig.getMetrics();
        // With no metrics configured, the model is returned untouched and no post-processing step
        // is added.
        if(metrics == null || metrics.isEmpty()){
            return businessQueryModel;
        }
        String dateGranularity = ruleConfig.getDateGranularity();

        CumulativeIndicatorsProcessConfig postProcessConfig = new CumulativeIndicatorsProcessConfig(ProcessTypeEnum.CUMULATIVE_INDICATORS, 0, "累计指标后处理");
        postProcessConfig.setTableAggregate(dateGranularity);
        // The original aggregation level must be read into the config here, before the next line
        // overwrites it with the date granularity. Swapping the two lines would lose it.
        postProcessConfig.setQueryAggregate(businessQueryModel.getQueryAggLevel());
        //改写原始查询模型
        businessQueryModel.setQueryAggLevel(dateGranularity);

        // Creates the post-process list on first use so the add at the end never meets null.
        if(businessQueryModel.getDataSetAfterProcess() == null)
            businessQueryModel.setDataSetAfterProcess(new ArrayList<>(2));

        List<String> metricFields = new ArrayList<>(2);
        List<String> allFields = super.getAllFields(businessQueryModel);
        for(Metric metric : metrics){
            // A matched metric is translated to its English field name through getFieldEnMap. A
            // name missing from that map adds null to the list.
            if(allFields.contains(metric.getName())){
                metricFields.add(businessQueryModel.getFieldEnMap().get(metric.getName()));
            }
        }
        postProcessConfig.setQueryMetrics(metricFields);

        List<String> orderByMertic = businessQueryModel.getOrderByMertic();
        List<String> orderByFields = new ArrayList<>(2);
        if(orderByMertic == null || orderByMertic.isEmpty()){
            ;
        }
        else{
            for(String s : orderByMertic){
                // Each order entry is expected as "metric direction". For example "sales  desc"
                // splits to [sales, desc] and becomes the English name of sales followed by "
                // desc". An entry without a direction, or whose metric has no English name, is
                // dropped.
                String[] fs = s.trim().split("\\s+");
                if(fs.length == 2){
                    String mc = fs[0];
                    String orderByField = businessQueryModel.getFieldEnMap().get(mc);
                    if(orderByField != null){
                        orderByFields.add(orderByField+" "+fs[1]);
                    }
                }
            }
        }
        // Metric order is set only when at least one entry was translated, otherwise it is left
        // unset.
        if(!orderByFields.isEmpty()){
            postProcessConfig.setQueryMetricsOrder(orderByFields);
        }

        businessQueryModel.getDataSetAfterProcess().add(postProcessConfig);

        return businessQueryModel;
    }
}
