package kd.bos.util;

/**
 * Stand-in for the Kingdee platform class kd.bos.util.StringUtils, which no registry serves.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
