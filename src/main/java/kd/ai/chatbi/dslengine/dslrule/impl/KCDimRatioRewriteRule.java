/*
 * Expands each KC_DimRatio(dimension, value, metric) entry in the functions list into two
 * calculated DECIMAL measure columns, a whole-value column aliased metric+整体 and a share column
 * aliased metric+占比. matches needs a functions entry starting with KC_DimRatio; rewrite walks the
 * list with an Iterator so handled entries are removed in place. Both columns take the metric's
 * English name and the dimension's English name with the value in brackets, looked up in the
 * model's fieldEnMap, and each new alias is registered back into that map. The columns go into the
 * model's calculated columns, and entries that do not split into exactly three arguments stay in
 * the list.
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

public class KCDimRatioRewriteRule extends AbstractBaseRewriteRule {
    private static final String FUNCTION_NAME = "KC_DimRatio";

    public KCDimRatioRewriteRule(RuleType type, Rule config, int order) {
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
            return false;
        }
        return false;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
        if (target.getFunctions() != null && !target.getFunctions().isEmpty()) {
            // An Iterator is used so iterator.remove can drop the current entry without a
            // ConcurrentModificationException.
            Iterator<String> iterator = target.getFunctions().iterator();
            while (iterator.hasNext()) {
                String field = iterator.next();
                if (field.startsWith(FUNCTION_NAME)) {
                    String s = extractMetricNameFromField(field);
                    if (s != null) {
                        String[] split = s.split(",");
                        // Argument order is dimension, value, metric: KC_DimRatio(region, 'East',
                        // sales) gives dimension region, value 'East' and metric sales. A value
                        // containing a comma splits into more parts, and the entry is left
                        // untouched.
                        if (split.length == 3) {
                            String metricName = split[2].trim();
                            String dimension = split[0].trim();
                            if (!target.getFields().contains(dimension)) {
                                target.getFields().add(dimension);
                            }
                            // The calculated columns are built only when the ratio is not already
                            // a field. A second KC_DimRatio on the same metric adds none, but its
                            // entry is still removed.
                            if (!target.getFields().contains(metricName + "占比")) {
                                // The metric and both new aliases are made fields so the share can
                                // be shown next to the metric it is taken from.
                                if (!target.getFields().contains(metricName)) target.getFields().add(metricName);
                                //0.字段名称
                                String proportionAliasV = metricName + "整体";
                                target.getFields().add(proportionAliasV);
                                String proportionAlias = metricName + "占比";
                                target.getFields().add(proportionAlias);
                                Map<String, String> fieldEnMap = target.getFieldEnMap();
                                //1.整体
                                LogicalColumn proportionV = new LogicalColumn();
                                proportionV.setAlias(proportionAliasV);
                                // The column name is built from the metric's English name, so a
                                // metric mapped to amt gives amt_proportion_v.
                                proportionV.setName(fieldEnMap.get(metricName) + "_proportion_v");
                                proportionV.setKind(ColumnKind.MEASURE);
                                proportionV.setType("DECIMAL");
                                // Registers the new alias in the same map the names are looked up
                                // in, so the alias resolves like the existing fields.
                                fieldEnMap.put(proportionV.getAlias(), proportionV.getName());

                                Calculate calculate = new Calculate();
                                proportionV.setCalculate(calculate);
                                calculate.setFunction("proportion_v");
                                List<String> arguments = new ArrayList<>(2);
                                calculate.setArguments(arguments);
                                arguments.add(fieldEnMap.get(metricName));
                                String paramStr = split[1].trim();
                                // Quotes are stripped from the value, so with region mapped to reg
                                // and value 'East' the second argument becomes reg[East].
                                String replace = paramStr.replace("'", "");
                                arguments.add(fieldEnMap.get(dimension) + "[" + replace + "]");

                                //2.占比
                                LogicalColumn proportion = new LogicalColumn();
                                proportion.setAlias(proportionAlias);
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
                                proportionArguments.add(fieldEnMap.get(dimension) + "[" + replace + "]");

                                // The calculated column list is created on first use so both
                                // columns can be appended.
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
        }
        return target;
    }

    /**
     * Classifies a date string by its length once quotes are removed: 4 characters gives YEAR, 7
     * MONTH, 10 DAY, any other length null, and a null input throws.
     */
    private String getDateType(String dateStr) {
        if (dateStr != null) {
            String replace = dateStr.replace("'", "");
            if (replace.length() == 4) {
                return "YEAR";
            } else if (replace.length() == 7) {
                return "MONTH";
            } else if (replace.length() == 10) {
                return "DAY";
            }
            return null;
        }
        throw new RuntimeException("KCRatio函数日期参数错误。");
    }

    private String extractMetricNameFromField(String field) {
        // The greedy (.*) captures up to the last ')' in the entry, so a value containing
        // parentheses stays inside the captured text.
        String pattern = "KC_DimRatio\\((.*)\\)";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(field);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
