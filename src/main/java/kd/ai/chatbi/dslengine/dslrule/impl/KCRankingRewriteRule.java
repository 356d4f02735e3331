/*
 * Turns each KC_Ranking(metric[, ASC|DESC]) entry in a query model's function list into plain
 * query parts: a field for the metric, a row limit and an order-by entry. matches reports whether
 * any function has the KC_Ranking prefix, and rewrite then replaces those functions. rewrite
 * settles the top-N count and sort direction for each function from three sources in rising
 * priority: the rule's defaults, a per-metric entry in the KCRankingRule config, and an explicit
 * ASC/DESC argument. buildLimitAndOrderBy applies the result to the model.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCRankingRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

public class KCRankingRewriteRule extends AbstractBaseRewriteRule {
    private static final String FUNCTION_NAME = "KC_Ranking";

    public KCRankingRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }


    @Override
    public boolean matches(BusinessQueryModel input) {
        // A null model or a null function list counts as no match.
        if (input != null && input.getFunctions() != null) {
            for (String field : input.getFunctions()) {
                if (field.startsWith(FUNCTION_NAME)) {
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
            KCRankingRule ruleConfig = (KCRankingRule) this.getRuleConfig();

            List<Metric> metricList = ruleConfig.getMetrics();
            // The loop walks backwards so that removing the entry at index i does not shift the
            // entries still to be visited.
            for (int i = target.getFunctions().size() - 1; i >= 0; i--) {
                String field = target.getFunctions().get(i);
                if (field.startsWith(FUNCTION_NAME)) {
                    String defaultTopN = ruleConfig.getDefaultTopN();
                    String defaultOrderBy = ruleConfig.getDefaultOrderBy();
                    // The regex is greedy, so for "KC_Ranking(销售额, asc)" this yields "销售额, asc". A
                    // function with no parentheses yields null, and that function stays in the
                    // list.
                    String metricNameAndOrderBy = extractMetricNameFromField(field);

                    String metricName = "";
                    if (metricNameAndOrderBy != null) {
                        String[] split = metricNameAndOrderBy.split(",");
                        metricName = split[0].trim();
                        if (metricList != null && !metricList.isEmpty()) {
                            // The first config entry whose name equals the trimmed metric wins. A
                            // null topN or orderBy on that entry keeps the rule-level default.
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
                        }
                        // With no second argument the sentinel "NULL" matches neither direction,
                        // so the configured direction stays. Any value other than ASC or DESC,
                        // such as "up", is ignored the same way. "asc" becomes "ASC".
                        String orderBy = split.length > 1 ? split[1].trim() : "NULL";
                        if ("ASC".equalsIgnoreCase(orderBy) || "DESC".equalsIgnoreCase(orderBy)) {
                            defaultOrderBy = orderBy.toUpperCase();
                        }
                        newFields.add(metricName);
                        buildLimitAndOrderBy(target, defaultTopN, metricName, defaultOrderBy);
                        target.getFunctions().remove(i);
                    }
                }
            }
            // Metrics are appended without checking for duplicates, so the field list is replaced
            // here by a de-duplicated list in first-seen order.
            target.setFields(newFields.stream().distinct().collect(Collectors.toList()));
        }
        return target;
    }

    private String extractMetricNameFromField(String field) {
        String pattern = "KC_Ranking\\((.*)\\)";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(field);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * The limit only grows: with a current limit of 5 and topN "10" it becomes 10. With a limit of
     * 20 it stays 20. defaultTopN must parse as an int.
     */
    private void buildLimitAndOrderBy(BusinessQueryModel target, String defaultTopN, String metricName, String defaultOrderBy) {
        int limit = target.getLimit();
        target.setLimit(Math.max(Integer.parseInt(defaultTopN), limit));
        List<String> orderByMetric = target.getOrderByMertic();
        List<String> orderByMetricNew = new ArrayList<>(4);
        // An existing order-by entry whose first space-separated token equals the metric keeps its
        // own direction. All existing entries are copied in their original order, and "metric
        // DIRECTION" is appended only when no such entry exists.
        if (orderByMetric != null && !orderByMetric.isEmpty()) {
            boolean exist = false;
            for (String s : orderByMetric) {
                String firstPart = getFirstPart(s);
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
     * Returns the text before the first space, or the whole string when there is none. For
     * example, "销售额 DESC" gives "销售额". Null or empty input gives "".
     */
    private static String getFirstPart(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }

        int firstSpaceIndex = s.indexOf(' ');
        return (firstSpaceIndex == -1) ? s : s.substring(0, firstSpaceIndex);
    }
}
