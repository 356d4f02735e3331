/*
 * Handles KC_TopN(metric[, n]) requests, whether they appear in the function list or inside the
 * filter condition. rewrite first lifts each "column = KC_TopN(...)" out of the filter into an
 * "column = 'EVERY'" condition, moving the column into the fields and the function into the
 * function list. The function loop that follows then turns every KC_TopN into a metric field, a
 * row limit and a descending order-by entry. The top-N count comes from, in rising priority: a
 * built-in "10", the KCTopNRule default, a per-metric config entry, and an explicit count argument
 * other than "1".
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
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCTopNRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.bos.dataentity.utils.StringUtils;

public class KCTopNRewriteRule extends AbstractBaseRewriteRule {
    private static final String FUNCTION_NAME = "KC_TopN";

    public KCTopNRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }


    @Override
    public boolean matches(BusinessQueryModel input) {
        // A match in either the function list or the filter text is enough. The filter check is a
        // plain substring test.
        boolean isMatch = false;
        if (input != null && input.getFunctions() != null) {
            for (String field : input.getFunctions()) {
                if (field.startsWith(FUNCTION_NAME)) {
                    isMatch = true;
                    break;
                }
            }
        }
        // 判断过滤条件中是否包含KC_TopN的逻辑
        if (input != null && input.getFilterCondition() != null && input.getFilterCondition().contains(FUNCTION_NAME)) {
            isMatch = true;
        }
        return isMatch;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
        // 更新where中包含KC_TopN的过滤条件
        if (target.getFilterCondition() != null && target.getFilterCondition().contains(FUNCTION_NAME)) {
            // This must run before the function loop, because it appends the extracted KC_TopN
            // functions to the list that the loop then processes in the same call.
            updateTopNFilterCondition(target);
        }
        if (target.getFunctions() != null) {
            List<String> newFields = target.getFields();
            KCTopNRule ruleConfig = (KCTopNRule) this.getRuleConfig();

            List<Metric> metricList = ruleConfig.getMetrics();
            // The loop walks backwards so that removing index i does not disturb entries not yet
            // visited.
            for (int i = target.getFunctions().size() - 1; i >= 0; i--) {
                String field = target.getFunctions().get(i);
                if (field.startsWith(FUNCTION_NAME)) {
                    // 默认TopN值
                    String defaultTopN = StringUtils.isBlank(ruleConfig.getDefaultTopN()) ? "10" : ruleConfig.getDefaultTopN().trim();
                    // 默认的排序
                    String defaultOrderBy = StringUtils.isBlank(ruleConfig.getDefaultOrderBy()) ? "DESC" : ruleConfig.getDefaultOrderBy().trim();

                    // 包含度量以及TopN信息，格式：KC_TopN(指标,TopN),例子：KC_TopN(订单数,5)
                    String metricNameAndTopN = extractMetricNameFromField(field);
                    if (metricNameAndTopN != null) {
                        // Two comma-separated arguments are expected; without a count, "1" makes
                        // the configured default apply.
                        String[] split = metricNameAndTopN.split(",");
                        String metricName = split[0].trim();
                        // For KC_TopN(订单数,5) this gives metric 订单数 and topN "5". For KC_TopN(订单数)
                        // it gives topN "1".
                        String topN = split.length > 1 ? split[1].trim() : "1";
                        // 查找是否存在该指标的配置，如果存在，则用配置值更新。找到则跳出循环
                        for (Metric metric : metricList) {
                            if (metricName.equals(metric.getName())) {
                                if (metric.getTopN() != null) {
                                    defaultTopN = metric.getTopN();
                                }
                                if (metric.getOrderBy() != null) {
                                    defaultOrderBy = metric.getOrderBy();
                                }
                                break;
                            }
                        }
                        // 如果topN不等于1，则更新defaultTopN值
                        if (!"1".equals(topN)) {
                            defaultTopN = topN;
                        }
                        // 添加Fields和OrderBy，排序方式固定为降序
                        newFields.add(metricName);
                        // For example, with a current limit of 3 and topN "5", the limit becomes 5
                        // and "订单数 DESC" is appended unless 订单数 is already ordered.
                        buildLimitAndOrderBy(target, defaultTopN, metricName, "DESC");
                    }
                    // The function is removed even when its argument could not be parsed, so a
                    // malformed KC_TopN is dropped rather than left behind.
                    target.getFunctions().remove(i);
                }
            }
            // The result is de-duplicated in first-seen order, because metric and filter columns
            // may already be present in the list.
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

    private String extractMetricNameFromField(String field) {
        String pattern = "KC_TopN\\((.*)\\)";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(field);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * The limit only grows, as max(topN, current limit), and defaultTopN must parse as an int. An
     * order-by entry whose first token is the metric keeps its direction; otherwise "metric DESC"
     * is appended after the existing entries.
     */
    private void buildLimitAndOrderBy(BusinessQueryModel target, String defaultTopN, String metricName, String defaultOrderBy) {
        // 设置限制数量
        int limit = target.getLimit();
        target.setLimit(Math.max(Integer.parseInt(defaultTopN), limit));
        // 设置排序
        List<String> orderByMetric = target.getOrderByMertic();
        List<String> orderByMetricNew = new ArrayList<>(4);
        if (orderByMetric != null && !orderByMetric.isEmpty()) {
            boolean exist = false;
            for (String s : orderByMetric) {
                String firstPart = getFirstPart(s);
                // 去除空格
                String processedPart = firstPart.replaceAll(" ", "");
                if (processedPart.equals(metricName)) {
                    exist = true;
                }
            }
            orderByMetricNew.addAll(orderByMetric);
            if (!exist) {
                orderByMetricNew.add(metricName + " " + defaultOrderBy);
            }
        } else {
            orderByMetricNew.add(metricName + " " + defaultOrderBy);
        }
        target.setOrderByMertic(orderByMetricNew);
    }

    /**
     * Returns the text before the first space, or the whole string. Null or empty input gives "".
     */
    private static String getFirstPart(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }

        int firstSpaceIndex = s.indexOf(' ');
        return (firstSpaceIndex == -1) ? s : s.substring(0, firstSpaceIndex);
    }

    private void updateTopNFilterCondition(BusinessQueryModel target) {
        String filterCondition = target.getFilterCondition();
        if (target.getFilterCondition().contains(FUNCTION_NAME)) {
            KCTopOrBottomRemover.RemoveResult removeResult = KCTopOrBottomRemover.removeKCFunctions(filterCondition);

            // Nothing changes unless the remover returned both a new condition and at least one
            // removed expression.
            if (removeResult.getCondition() == null || removeResult.getRemovedExpressions() == null || removeResult.getRemovedExpressions().isEmpty()) {
                return;
            }
            String conditionNew = removeResult.getCondition();

            List<String> removedExpressions = removeResult.getRemovedExpressions();
            // 处理移除的KC_TopN表达式：filterCondition追加 列名 = 'EVERY'，并且把列名和KC_TopN放到目标对象target中的fields和functions中
            StringBuilder conditionNewBuilder = new StringBuilder(conditionNew);
            for (String condition : removedExpressions) {
                // Each removed expression is expected to look like "门店 = KC_TopN(销售额,5)".
                // Splitting on "=" gives the column and the function text, and expressions that do
                // not split into exactly two parts are skipped.
                String[] split = condition.split("=");
                if (split.length == 2) {
                    String column = split[0].trim();
                    String function = split[1].trim();
                    // The first added clause gets no leading AND when the remaining condition is
                    // blank. For example, an empty remainder becomes "门店 = 'EVERY'", while "a = 1"
                    // becomes "a = 1 AND 门店 = 'EVERY'".
                    if (StringUtils.isBlank(conditionNewBuilder.toString())) {
                        conditionNewBuilder.append(column).append(" = 'EVERY'");
                    } else {
                        conditionNewBuilder.append(" AND ").append(column).append(" = 'EVERY'");
                    }

                    if (!target.getFields().contains(column)) {
                        target.getFields().add(column);
                    }
                    target.getFunctions().add(function);
                }
            }
            target.setFilterCondition(conditionNewBuilder.toString());
        }
    }
}
