/*
 * Registers the Aviator function "KListIn", which tests whether a field name is one of the entries
 * in a comma-separated list.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorBoolean;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;

public class KListInFunction extends AbstractFunction {


    @Override
    public AviatorObject call(Map<String,Object> env, AviatorObject arg1, AviatorObject arg2) {
        String selectFields = FunctionUtils.getStringValue(arg1, env);
        boolean  matched=false;
        // An empty or null list short-circuits to false without reading the second argument.
        if (StringUtils.isNotEmpty(selectFields)){
            // Entries are not trimmed and matching is exact and case-sensitive. For example,
            // KListIn("a, b", "b") is false because the list holds " b".
            List<String> fieldList = Arrays.asList(selectFields.split(","));
            String fieldName = FunctionUtils.getStringValue(arg2, env);
            matched=fieldList.contains(fieldName);
        }
        return AviatorBoolean.valueOf(matched);
    }

    @Override
    public String getName() {
        return "KListIn";
    }


}
