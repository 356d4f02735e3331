/*
 * Rewrites a query model that asks for the bottom N rows of a metric into plain fields, a row
 * limit, an ordering and a not-null filter. matches accepts the model when any functions entry
 * starts with KC_BottomN or the filter condition contains it. rewrite first moves such calls out
 * of the filter condition into the functions list. It then walks that list, resolving N for each
 * KC_BottomN entry from the rule defaults, then the metric's own settings, then an explicit N in
 * the call, and lets buildLimitAndOrderBy change the model's limit, order list and filter. Fields
 * are de-duplicated at the end.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.filtercondition.KCTopOrBottomRemover;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCBottomNRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.bos.dataentity.utils.StringUtils;

/**
 * BottomN重写规则
 **/
public class KCBottomNRewriteRule extends AbstractBaseRewriteRule {

	/**
	 * Tested as a prefix of functions entries but as a substring anywhere in the filter condition.
	 */
	private static final String FUNCTION_NAME = "KC_BottomN";

	public KCBottomNRewriteRule(RuleType type, Rule config, int order) {
		super(type, config, order);
	}
	@Override
	public boolean matches(BusinessQueryModel input) {
        boolean isMatch = false;
        if (input != null && input.getFunctions() != null) {
        	for (String field : input.getFunctions()) {
        		if (field.startsWith(FUNCTION_NAME)) {
        			isMatch = true;
        			break;
        		}	
        	}
		}
        //针对 filterCondition 中关键字KC_BottomN 的可用性判断
        if (input != null && input.getFilterCondition() != null && input.getFilterCondition().contains(FUNCTION_NAME)){
            // A filter-only occurrence also matches, because rewrite moves it into the functions
            // list before processing that list.
            isMatch = true;
        }
        return isMatch;
	}

	@Override
	public BusinessQueryModel rewrite(BusinessQueryModel target) {
        //将 filterCondition 中的KC_BottomN这样的函数去掉，并把函数收集到函数列表
        if (target.getFilterCondition() != null && target.getFilterCondition().contains(FUNCTION_NAME)){
            // Runs before the loop so that calls taken out of the filter are appended to functions
            // and then handled by the same loop below.
            updateBottomNFilterCondition(target);
        }

		if (target != null && target.getFunctions() != null) {
			// Metric names are appended to this list, and a distinct copy of it is set back after
			// the loop, so duplicates added here are dropped.
			List<String> newFields = target.getFields();
			KCBottomNRule ruleConfig = (KCBottomNRule) getRuleConfig();
			List<Metric> metricList = ruleConfig.getMetrics();
			// Iterates backwards because matching entries are removed by index inside the loop; a
			// forward loop would skip the entry after each removal.
			for (int i = target.getFunctions().size() - 1; i >= 0; i--) {
				String field = target.getFunctions().get(i);
				if (field.startsWith(FUNCTION_NAME)) {
					// 1.查默认值
                    String defaultBottomN = StringUtils.isBlank(ruleConfig.getDefaultBottomN()) ? "10" : ruleConfig.getDefaultBottomN().trim();
                    String defaultOrderBy = StringUtils.isBlank(ruleConfig.getDefaultOrderBy()) ? "ASC" : ruleConfig.getDefaultOrderBy().trim();
                    String metricNameAndBottomN = extractMetricNameFromField(field);
					if (metricNameAndBottomN != null) {
                        //如果识别结果中没有带n，使用defaultBottomN
                        String[] split = metricNameAndBottomN.split(",");
                        String metricName = split[0].trim();
                        // With no second argument N is taken as 1, which the check below treats as
                        // not given; KC_BottomN(sales) gives metric sales and N 1, so the
                        // configured default stays in effect.
                        String bottomN = split.length > 1 ? split[1].trim() : "1";
                        // 2. 查指标的配置属性
                        for (Metric metric : metricList) {
                            // The first metric whose name equals the extracted name overrides the
                            // defaults; its fields left null keep the rule-level values.
                            if (metricName.equals(metric.getName())) {
                                if (metric.getBottomN() != null) {
                                    defaultBottomN = metric.getBottomN();
                                }
                                if (metric.getOrderBy() != null) {
                                    defaultOrderBy = metric.getOrderBy();
                                }
                                break;
                            }
                        }
                        //如果识别结果中的BottomN不是默认值1，使用识别结果的BottomN
                        if(!"1".equals(bottomN)){
                            defaultBottomN = bottomN;
                        }
                        //3.构建SQL
						newFields.add(metricName);
						// Changes the model's limit, ordering and filter for this metric.
						buildLimitAndOrderBy(target, defaultBottomN, metricName, "ASC");
					}
					// Removed whether or not the argument could be extracted, so an entry without
					// a matching parenthesised argument is dropped without effect.
					target.getFunctions().remove(i);
				}
			}
            // distinct keeps the first occurrence of each name in its original order.
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
		}
		return target;
	}

    private String extractMetricNameFromField(String field) {
        // The greedy (.*) captures from the first '(' after the name to the last ')' in the entry,
        // so nested parentheses stay inside the captured text.
        String pattern = "KC_BottomN\\((.*)\\)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(field);
		if (m.find()) {
			return m.group(1);
		}
		return null;
    }
	/**
	 * Merges one metric's bottom-N settings into the model: the limit only grows, the ordering
	 * entry is added only if absent, and an IS NOT NULL condition is ANDed on.
	 */
	private void buildLimitAndOrderBy(BusinessQueryModel target, String defaultBottomN, String metricName, String defaultOrderBy) {

		int limit = target.getLimit();
		// Takes the larger of N and the current limit, so two calls with N 5 and 10 leave the
		// limit at 10; parseInt throws NumberFormatException if N is not an integer.
		target.setLimit(Math.max(Integer.parseInt(defaultBottomN), limit));

        List<String> orderByMetric = target.getOrderByMertic();
        List<String> orderByMetricNew = new ArrayList<>(4);
        // A missing or empty order list gets only this metric's entry, such as "sales ASC".
        if (orderByMetric == null || orderByMetric.isEmpty()) {
			orderByMetricNew.add(metricName + " " + defaultOrderBy);
		} else {
            boolean exist = false;
            for (String s : orderByMetric) {
                // Compares the part before the first space with spaces stripped, so an existing
                // "sales DESC" counts as present and keeps its direction.
                String firstPart = getFirstPart(s);
                String processedPart = firstPart.replaceAll(" ", "");
                if (processedPart.equals(metricName)) {
                    exist = true;
                }
            }
            // Existing entries keep their positions ahead of any new one.
            orderByMetricNew.addAll(orderByMetric);
            if (!exist) {
                orderByMetricNew.add(metricName + " " + defaultOrderBy);
            }
		}
        target.setOrderByMertic(orderByMetricNew);

		String filterCondition = target.getFilterCondition();
		// A null filter becomes just "sales IS NOT NULL"; otherwise the clause is joined with AND,
		// as in "region = 'EVERY' AND sales IS NOT NULL".
		filterCondition = (filterCondition == null ? "" : filterCondition + " AND ") + metricName + " IS NOT NULL";
		target.setFilterCondition(filterCondition);
	}


    /**
     * 取字符串中第一个空格之前的部分
     *
     * @param s 原字符串
     * @return 第一个空格之前的部分，为空时返回空串
     */
    private static String getFirstPart(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        int firstSpaceIndex = s.indexOf(' ');
        return firstSpaceIndex == -1 ? s : s.substring(0, firstSpaceIndex);
    }

    /**
     * 将 filterCondition 中的 KC_BottomN 条件替换为 'EVERY'，并把函数加入函数列表
     *
     * @param target 目标模型
     */
    private void updateBottomNFilterCondition(BusinessQueryModel target) {

        String filterCondition = target.getFilterCondition();
        if (target.getFilterCondition().contains(FUNCTION_NAME)) {
            // The remover returns the condition with the KC function expressions taken out plus
            // the removed expression strings; nothing changes unless at least one expression was
            // removed.
            KCTopOrBottomRemover.RemoveResult removeResult = KCTopOrBottomRemover.removeKCFunctions(filterCondition);
            if (removeResult.getCondition() != null && removeResult.getRemovedExpressions() != null && !removeResult.getRemovedExpressions().isEmpty()) {
                String conditionNew = removeResult.getCondition();
                List<String> removedExpressions = removeResult.getRemovedExpressions();
                StringBuilder conditionNewBuilder = new StringBuilder(conditionNew);
                for (String condition : removedExpressions) {
                    //形如 列 = KC_BottomN(指标, n)
                    String[] split = condition.split("=");
                    // Only expressions with exactly one '=' are used: "region = KC_BottomN(sales,
                    // 3)" yields column region and function "KC_BottomN(sales, 3)".
                    if (split.length == 2) {
                        String column = split[0].trim();
                        String function = split[1].trim();
                        // Avoids a leading AND when the removal left the condition blank.
                        if (StringUtils.isBlank(conditionNewBuilder.toString())) {
                            conditionNewBuilder.append(column).append(" = 'EVERY'");
                        } else {
                            conditionNewBuilder.append(" AND ").append(column).append(" = 'EVERY'");
                        }
                        //把所有结果集涉及的字段都放在 fields 里面
                        if (!target.getFields().contains(column)) {
                            target.getFields().add(column);
                        }
                        //把函数的解析结果放在主model的函数列表里
                        target.getFunctions().add(function);
                    }
                }
                // Replaces the filter only after every removed expression has been turned into an
                // 'EVERY' condition.
                target.setFilterCondition(conditionNewBuilder.toString());
            }
        }
    }
}
