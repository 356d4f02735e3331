/*
 * Registers the Aviator function "KFilterFieldContains", which returns true only when every
 * comma-separated name in the second argument appears in the list passed as the first argument.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorBoolean;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.List;
import java.util.Map;

public class KFilterFieldContainsFunction extends AbstractFunction {

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject filterConditionFields, AviatorObject filterConditionStr) {
        List<String> filterFields = (List<String>)FunctionUtils.getJavaObject(filterConditionFields,env);
        String paramValue = FunctionUtils.getStringValue(filterConditionStr, env);
        // Null or empty input on either side yields false, not a vacuous true.
        if (paramValue==null||paramValue.isEmpty()||filterFields==null||filterFields.isEmpty()) {
            return AviatorBoolean.valueOf(false);
        }else {
            String[] split = paramValue.split(",");
            boolean flag = true;
            // Names are not trimmed, so "a, b" looks for " b". After a miss the flag stays false
            // for the rest of the loop. Example: with list [a,b], "a,b" gives true and "a,c" gives
            // false.
            for (String field : split) {
                flag = flag && filterFields.contains(field);
            }
            return AviatorBoolean.valueOf(flag);
        }
    }

    @Override
    public String getName() {
        return "KFilterFieldContains";
    }

}
