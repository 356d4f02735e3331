/*
 * Expands KC_TimeRatio(granularity, metric) functions into a share-over-time calculation on the
 * query model. For each such function, rewrite adds the 日期 dimension and the metric to the field
 * list. It then registers two DECIMAL measure columns, metric+"整体" and metric+"占比", whose
 * Calculate functions are proportion_v and proportion. The fieldEnMap serves both as the lookup
 * from display names to internal column names and as the place where the new aliases are recorded.
 * The granularity argument picks the bracketed suffix on the date argument.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.sqlengine.datamodel.Calculate;
import kd.ai.chatbi.sqlengine.datamodel.ColumnKind;
import kd.ai.chatbi.sqlengine.datamodel.LogicalColumn;

public class KCTimeRatioRewriteRule extends AbstractBaseRewriteRule {

    private static final String FUNCTION_NAME = "KC_TimeRatio";

    public KCTimeRatioRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }

    @Override
    public boolean matches(BusinessQueryModel input) {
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
        // Only the function list is checked here; the model itself is dereferenced without a null
        // check.
        if (target.getFunctions() == null || target.getFunctions().isEmpty()) {
            return target;
        }

        // An explicit iterator is used so that handled functions can be removed during the loop.
        Iterator<String> iterator = target.getFunctions().iterator();
        while (iterator.hasNext()) {
            String field = iterator.next();
            if (field.startsWith(FUNCTION_NAME)) {
                String s = extractMetricNameFromField(field);
                if (s != null) {
                    String[] split = s.split(",");
                    // Only the two-argument form is handled. A function with no parentheses or
                    // another argument count stays in the function list untouched.
                    if (split.length == 2) {
                        // Argument order is granularity first and metric second. For example,
                        // KC_TimeRatio('月', 销售额) gives metric 销售额 and granularity '月'.
                        String metricName = split[1].trim();
                        String dimension = "日期";
                        // 将日期维度和度量字段放到target的fields中
                        if (!target.getFields().contains(dimension)) {
                            target.getFields().add(dimension);
                        }
                        // The calculated columns are built only when the ratio is not yet a
                        // field; in both cases the function is removed below.
                        if (!target.getFields().contains(metricName + "占比")) {
                            if (!target.getFields().contains(metricName)) target.getFields().add(metricName);
                            String proportionAliasV = metricName + "整体";
                            target.getFields().add(proportionAliasV);
                            String proportionAlias = metricName + "占比";
                            target.getFields().add(proportionAlias);

                            // 构建逻辑公式列
                            Map<String, String> fieldEnMap = target.getFieldEnMap();
                            LogicalColumn proportionV = new LogicalColumn();
                            proportionV.setAlias(proportionAliasV);
                            // The internal name is derived from the metric's mapped name. If 销售额
                            // maps to "sales", this column is named "sales_proportion_v".
                            proportionV.setName(fieldEnMap.get(metricName) + "_proportion_v");
                            proportionV.setKind(ColumnKind.MEASURE);
                            proportionV.setType("DECIMAL");
                            // 更新fieldEnMap中对应度量的中文别名的英文名
                            fieldEnMap.put(proportionV.getAlias(), proportionV.getName());
                            Calculate calculate = new Calculate();
                            proportionV.setCalculate(calculate);
                            calculate.setFunction("proportion_v");
                            List<String> arguments = new ArrayList<>(2);
                            calculate.setArguments(arguments);
                            // Arguments are [metric internal name, date internal name +
                            // "[granularity]"]. For example, with 日期 mapped to "bizdate" and '月',
                            // they are ["sales", "bizdate[MONTH]"].
                            arguments.add(fieldEnMap.get(metricName));
                            String paramStr = split[0].trim();
                            // Single quotes are stripped so that '月' and 月 map alike.
                            String replace = paramStr.replace("'", "");
                            String dateType = getRatioDateType(replace);
                            arguments.add(fieldEnMap.get(dimension) + "[" + dateType + "]");

                            LogicalColumn proportion = new LogicalColumn();
                            proportion.setAlias(proportionAlias);
                            // The second column has the same arguments as the first, differing
                            // only in name suffix and function. For example, it is named
                            // "sales_proportion" and uses proportion.
                            proportion.setName(fieldEnMap.get(metricName) + "_proportion");
                            proportion.setKind(ColumnKind.MEASURE);
                            proportion.setType("DECIMAL");
                            fieldEnMap.put(proportion.getAlias(), proportion.getName());
                            Calculate proportionCalculate = new Calculate();
                            proportion.setCalculate(proportionCalculate);
                            proportionCalculate.setFunction("proportion");
                            List<String> proportionArguments = new ArrayList<>(2);
                            proportionCalculate.setArguments(proportionArguments);
                            proportionArguments.add(fieldEnMap.get(metricName));
                            proportionArguments.add(fieldEnMap.get(dimension) + "[" + dateType + "]");
                            // The calculated-column list is created lazily, because the model may
                            // carry null.
                            if (target.getCalculateColumns() == null) {
                                target.setCalculateColumns(new ArrayList<>(4));
                            }
                            target.getCalculateColumns().add(proportionV);
                            target.getCalculateColumns().add(proportion);
                        }
                        iterator.remove();
                    }
                }
            }
        }
        return target;
    }

    /**
     * Maps the single-character granularities 年, 月 and 日 to YEAR, MONTH and DAY. Anything else
     * gives null.
     */
    private String getRatioDateType(String replace) {
        if ("年".equals(replace)) {
            return "YEAR";
        } else if ("月".equals(replace)) {
            return "MONTH";
        } else if ("日".equals(replace)) {
            return "DAY";
        } else {
            return null;
        }
    }

    private String getDateType(String dateStr) {
        if (dateStr != null) {
            String replace = dateStr.replace("'", "");
            if (replace.length() == 4) {
                return "YEAR";
            } else if (replace.length() == 7) {
                return "MONTH";
            } else if (replace.length() == 10) {
                return "DAY";
            } else {
                return null;
            }
        } else {
            throw new RuntimeException("KCRatio函数日期参数错误。");
        }
    }

    /**
     * The greedy group captures everything between "KC_TimeRatio(" and the last ")" in the string.
     */
    private String extractMetricNameFromField(String field) {
        String pattern = "KC_TimeRatio\\((.*)\\)";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(field);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

}
