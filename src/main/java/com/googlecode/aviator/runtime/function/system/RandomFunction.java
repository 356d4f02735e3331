/*
 * Provides the script function rand. With no argument it returns a double in [0, 1), and with one
 * numeric argument n it returns a long in [0, n).
 */
package com.googlecode.aviator.runtime.function.system;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorDouble;
import com.googlecode.aviator.runtime.type.AviatorLong;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.security.SecureRandom;
import java.util.Map;

public class RandomFunction  extends AbstractFunction {
    private static final long serialVersionUID = -8635075532485359687L;

    @Override
    public AviatorObject call(Map<String, Object> env) {
        SecureRandom random=new SecureRandom();
        return AviatorDouble.valueOf(random.nextDouble());
    }
    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject arg1) {
        SecureRandom random=new SecureRandom();
        // The argument is cut to an int by intValue, and nextInt needs a positive bound, so 0 or
        // less throws IllegalArgumentException. For example, rand(3.7) uses bound 3 and yields 0,
        // 1 or 2.
        return AviatorLong.valueOf(random.nextInt(FunctionUtils.getNumberValue(arg1, env).intValue()));
    }

    @Override
    public String getName() {
        return "rand";
    }

}
