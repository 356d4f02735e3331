/*
 * Registers the Aviator function "intersect", which splits two strings on semicolons and returns
 * true when they share at least one item. Items are compared exactly, with no trimming, and
 * duplicates collapse in the sets.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorBoolean;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IntersectFunction extends AbstractFunction {
    @Override
    public String getName() {
        return "intersect";
    }

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject arg1, AviatorObject arg2) {
        String str1 = FunctionUtils.getStringValue(arg1, env);
        String str2 = FunctionUtils.getStringValue(arg2, env);

        Set<String> set1 = new HashSet<>(Arrays.asList(str1.split(";")));
        Set<String> set2 = new HashSet<>(Arrays.asList(str2.split(";")));

        // 计算交集
        set1.retainAll(set2);

        // Example: "a;b" and "b;c" leave {b}, so the result is true. Two empty strings each split
        // to [""], so they also intersect.
        return AviatorBoolean.valueOf(!set1.isEmpty());
    }
}
