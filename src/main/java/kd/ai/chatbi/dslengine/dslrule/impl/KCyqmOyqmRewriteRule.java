/*
 * Expands year-over-year, quarter-over-quarter and month-over-month functions (KC_YoY, KC_QoQ,
 * KC_MoM) into plain fields. For each matching function, rewrite asks MetricExtractorUtil for its
 * metrics and takes the first one. It adds that metric plus three derived fields with the period's
 * suffix, removes the function, and finally de-duplicates the field list.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;

public class KCyqmOyqmRewriteRule extends AbstractBaseRewriteRule {
    private static final String FUNCTION_NAME_YOY = "KC_YoY";

    private static final String FUNCTION_NAME_QOQ = "KC_QoQ";

    private static final String FUNCTION_NAME_MOM = "KC_MoM";


    public KCyqmOyqmRewriteRule(RuleType type, Rule config, int order) {
        // The order argument is ignored, and this rule always carries the fixed order
        // Integer.MAX_VALUE - 10.
        super(type, config, Integer.MAX_VALUE - 10);
    }

    @Override
    public boolean matches(BusinessQueryModel input) {
        if (input != null && input.getFunctions() != null) {
            for (String field : input.getFunctions()) {
                if (field.startsWith(FUNCTION_NAME_YOY) || field.startsWith(FUNCTION_NAME_QOQ) || field.startsWith(FUNCTION_NAME_MOM)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
        if (target == null) {
            return null;
        }
        List<String> functions = target.getFunctions();
        // An explicit iterator allows matching functions to be removed while the list is being
        // traversed.
        Iterator<String> iterator = functions.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (next.startsWith(FUNCTION_NAME_YOY) || next.startsWith(FUNCTION_NAME_QOQ) || next.startsWith(FUNCTION_NAME_MOM)) {
                // A function whose metric cannot be extracted yields no fields but is still
                // removed.
                List<String> addFields = getAddFieldsByType(next);
                // 新增字段
                target.getFields().addAll(addFields);
                // 移除当前函数列名
                iterator.remove();
            }
        }

        //  根据field列表中的字段去重，并重新赋值给field列表
        List<String> collect = target.getFields().stream().distinct().collect(Collectors.toList());
        target.setFields(collect);
        return target;
    }

    /**
     * 根据不同的前缀，添加不同的字段名
     */
    private List<String> getAddFieldsByType(String function) {
        List<String> extract = MetricExtractorUtil.extract(function);
        List<String> addFields = new ArrayList<>(4);
        // Only the first extracted metric is used. If extract returns ["销售额"] for a KC_QoQ
        // function, the added fields are 销售额, 销售额_qoq_v, 销售额_qoq_delta and 销售额_qoq.
        if (!extract.isEmpty()) {
            String measure = extract.get(0);
            if (function.startsWith(FUNCTION_NAME_YOY)) {
                addFields.add(measure);
                addFields.add(measure + "_yoy_v");
                addFields.add(measure + "_yoy_delta");
                addFields.add(measure + "_yoy");
            } else if (function.startsWith(FUNCTION_NAME_QOQ)) {
                addFields.add(measure);
                addFields.add(measure + "_qoq_v");
                addFields.add(measure + "_qoq_delta");
                addFields.add(measure + "_qoq");
            } else if (function.startsWith(FUNCTION_NAME_MOM)) {
                addFields.add(measure);
                addFields.add(measure + "_mom_v");
                addFields.add(measure + "_mom_delta");
                addFields.add(measure + "_mom");
            }
        }
        return addFields;
    }

}
