/*
 * Registers the Aviator function "KFilterFieldNotContains", which returns true only when none of
 * the comma-separated names in the second argument appears in the list passed as the first
 * argument.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorBoolean;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.List;
import java.util.Map;

public class KFilterFieldNotContainsFunction extends AbstractFunction {

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject filterConditionFields, AviatorObject filterConditionStr) {
        List<String> filterFields = (List<String>)FunctionUtils.getJavaObject(filterConditionFields,env);
        String paramValue = FunctionUtils.getStringValue(filterConditionStr, env);
        // Null or empty input also yields false here, so this function is not the plain negation
        // of KFilterFieldContains.
        if (paramValue==null||paramValue.isEmpty()||filterFields==null||filterFields.isEmpty()) {
            return AviatorBoolean.valueOf(false);
        }else {
            String[] split = paramValue.split(",");
            boolean flag = true;
            for (String field : split) {
                // Trimming lets "a, b" test "b" rather than " b".
                field = field.trim();
                // Example: with list [a,b], "c,d" gives true and "c,a" gives false.
                flag = flag && !filterFields.contains(field);
            }
            return AviatorBoolean.valueOf(flag);
        }
    }

    @Override
    public String getName() {
        return "KFilterFieldNotContains";
    }

}
