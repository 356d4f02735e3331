/*
 * Registers the Aviator function "KFilterMatch". It passes a filter string and a parameter value
 * to SqlConditionMatcher.matchesCondition and wraps the returned boolean.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorBoolean;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.Map;

import kd.ai.chatbi.dslengine.utils.SqlConditionMatcher;

public class KFilterMatchFunction extends AbstractFunction {


    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject arg1, AviatorObject arg2) {
        String filterStr = FunctionUtils.getStringValue(arg1, env);
        String paramValue = FunctionUtils.getStringValue(arg2, env);
        boolean matches = matchesChinesePattern(filterStr, paramValue);
        return AviatorBoolean.valueOf(matches);
    }


    /**
     * This public static entry point lets the same match run without the Aviator runtime. It only
     * delegates.
     */
    public static boolean matchesChinesePattern(String pattern, String target) {
        return SqlConditionMatcher.matchesCondition(pattern, target);
    }




    @Override
    public String getName() {
        return "KFilterMatch";
    }


}
