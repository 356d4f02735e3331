/*
 * Converts KC_RankOfEntity(metric, dimension) entries into a post-processing config that ranks one
 * dimension value by a metric, instead of adding a query-level calculation. rewrite walks the
 * functions list backwards and takes the sort direction from the rule default (DESC when null),
 * then from the metric's own config. It fills the config with English names from fieldEnMap and
 * adds both names to fields. Through updateFilterCondition it changes the dimension's equality
 * filter to 'EVERY' while keeping the original value as the rank target. Each config is appended
 * to the model's dataSetAfterProcess list.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.afterprocess.RankOfEntityProcessConfig;
import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCRankOfEntityRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.bos.dataentity.utils.StringUtils;

/**
 *  RankOfEntity
 */
public class KCRankOfEntityRewriteRule extends AbstractBaseRewriteRule{

	private static final String FUNCTION_NAME = "KC_RankOfEntity";

	public KCRankOfEntityRewriteRule(RuleType type, Rule config, int order) {
		// The order argument is ignored; every instance gets Integer.MAX_VALUE - 10.
		super(type, config, Integer.MAX_VALUE - 10);
	}

	@Override
	public boolean matches(BusinessQueryModel input) {
		List<String> functions = input.getFunctions();
		if (functions != null && !functions.isEmpty()) {
			for (String function : functions) {
				if(function.startsWith(FUNCTION_NAME)) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public BusinessQueryModel rewrite(BusinessQueryModel target) {
		if (target != null && target.getFunctions() != null) {
			List<String> newFields = target.getFields();
			KCRankOfEntityRule ruleConfig = (KCRankOfEntityRule) getRuleConfig();
			List<Metric> metricList = ruleConfig.getMetrics();
			// 1.遍历函数
            for (int i = target.getFunctions().size() - 1; i >= 0; i--) {
            	String field = target.getFunctions().get(i);
            	if (field.startsWith(FUNCTION_NAME)) {
					RankOfEntityProcessConfig config = new RankOfEntityProcessConfig(ProcessTypeEnum.RANKOFENTITY, 1, "RankOfEntity排名函数后处理");
					config.setRangeSize(ruleConfig.getDefaultRangeSize());
					// 2.查默认值
					String defaultOrderBy = ruleConfig.getDefaultOrderBy() == null ? "DESC" : ruleConfig.getDefaultOrderBy();
					String metricNameAndDim = extractMetricNameFromField(field);
					String metricName = "";
					// A comma is required; arguments after the second are ignored.
					if (metricNameAndDim != null && metricNameAndDim.contains(",")) {
		                String[] split = metricNameAndDim.split(",");
		                metricName = split[0].trim();
		                String dim = split[1].trim();
		                // 3. 查指标的配置属性
		    			if (metricList != null && !metricList.isEmpty()) {
		    			    for (Metric metric : metricList) {
		    			        if (metricName.equals(metric.getName())) {
		    			            if (metric.getOrderBy() != null) {
		    			                defaultOrderBy = metric.getOrderBy();
		    			            }
		    			            break; // Found the metric, can break out of loop
		    			        }
		    			    }
		    			}
		    			// 4.构造配置
		    			config.setRankOfMeasure(target.getFieldEnMap().get(metricName) + " " + defaultOrderBy);
		    			config.setTargetOfColumn(target.getFieldEnMap().get(dim));
		    			// 5.构造field
		    			newFields.add(metricName);
		    			newFields.add(dim);
		    			// 6.更新 filterCondition
						String targetValue = updateFilterCondition(target,dim);
						config.setTargetOfValue(targetValue);
						// 7.收集dataSetAfterProcess
						if(target.getDataSetAfterProcess() == null) {
							target.setDataSetAfterProcess(new ArrayList<>(2));
						}
						target.getDataSetAfterProcess().add(config);
					}
					// The entry is removed even when its two arguments could not be extracted.
					target.getFunctions().remove(i);
            	}
			}
            // distinct drops names added twice, keeping the first occurrence.
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

	/**
	 * 更新过滤条件，将维度的目标值条件替换为 'EVERY'。
	 *
	 * @param target 目标模型
	 * @param dim 查询条件中的维度
	 * @return 查询条件中的目标值
	 */
	private String updateFilterCondition(BusinessQueryModel target,String dim) {
		String filterCondition = target.getFilterCondition();
		// Splits only on uppercase "AND"; a single condition is handled like one of several.
		String[] conditions = filterCondition == null ? new String[0] : filterCondition.split("AND");
		List<String> newConditions= new ArrayList<String>(4);
		String targetValue = "";
		// A null filter gives an empty array, so the filter stays null and an empty string is
		// returned.
		if(conditions.length>0) {
			for (String condition : conditions) {
				// Only conditions with exactly one '=' are inspected; the left side is trimmed
				// before comparing, so " region " matches dimension region.
				String[] split = condition.split("=");
				if(split.length == 2) {
					String filter = split[0].trim();
					String value = split[1].trim();
					if (StringUtils.equals(filter, dim)) {
						targetValue = value;
						condition= filter+" = 'EVERY'"; //可能format成没有空格了
					}
				}
				// Other conditions are kept as written, including their surrounding spaces, then
				// rejoined with " AND ".
				newConditions.add(condition);
			}
			target.setFilterCondition(String.join(" AND ", newConditions));
		}
		return targetValue;
	}
    private String extractMetricNameFromField(String field) {
        // The greedy (.*) captures up to the last ')' in the entry.
        String pattern = "KC_RankOfEntity\\((.*)\\)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(field);
		if (m.find()) {
			return m.group(1);
		}
		return null;
    }
}
