package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Stand-in for the Kingdee platform class kd.bos.dataentity.utils.StringUtils, which no registry
 * serves.
 */
public class StringUtils {
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
