/*
 * Computes years, months, days, quarters and half-years relative to a base date and formats them
 * as strings. Each relative method reads its base from getBaseLocalDate. That method uses a
 * per-thread date stored by setBaseDate, or today when none is stored. Callers that fix a base
 * should call clearBaseDate afterwards, because the value stays on the thread. The specific-year
 * and specific-month methods parse a given string instead; a bare month number takes its year from
 * the base.
 */
package kd.ai.chatbi.dslengine.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

public class DateParseUtil {

    // 定义常用的日期格式
    private static final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM");
    private static final DateTimeFormatter DAY_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Per-thread override of the base date; null means today's date is used.
     */
    private static final ThreadLocal<LocalDate> BASE_DATE_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * 获取基于当前年份的偏移年份
     *
     * @param offset 偏移量，正数表示未来年份，负数表示过去年份
     * @return 偏移后的年份，整数
     */
    public static int getCurrentYearOffset(int offset) {
        // Example: base 2024-06-01 with offset -1 returns 2023.
        int currentYear = getBaseLocalDate().getYear(); // 获取当前年份
        return currentYear + offset; // 应用偏移量并返回结果
    }

    /**
     * 获取基于当前月份的偏移月份
     *
     * @param offset 偏移量，正数表示未来月份，负数表示过去月份
     * @return 偏移后的月份，格式为"yyyy-MM"
     */
    public static String getCurrentMonthOffset(int offset) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusMonths(offset); // 应用偏移量
        return targetDate.format(MONTH_FORMATTER); // 返回偏移后的月份
    }

    /**
     * 获取基于当前天数的偏移天数
     *
     * @param offset 偏移量，正数表示未来天数，负数表示过去天数
     * @return 偏移后的天数，格式为"yyyy-MM-dd"
     */
    public static String getCurrentDayOffset(int offset) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusDays(offset); // 应用偏移量
        return targetDate.format(DAY_FORMATTER); // 返回偏移后的天数
    }

    /**
     * 获取本年初的日期
     *
     * @return 本年初的日期，格式为"yyyy-MM-dd"
     */
    public static String getStartOfCurrentYear() {
        return getBaseLocalDate().withDayOfYear(1).format(DAY_FORMATTER); // 获取本年的第一天
    }

    /**
     * 获取偏移年份的初始日期
     *
     * @param n 偏移年份数
     * @return 偏移年份的初始日期，格式为"yyyy-MM-dd"
     */
    public static String getStartOfOffsetYear(int n) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusYears(n); // 应用年份偏移
        return targetDate.withDayOfYear(1).format(DAY_FORMATTER); // 返回偏移年份的初始日期
    }

    /**
     * 获取偏移年份的最后一天
     *
     * @param n 偏移年份数
     * @return 偏移年份的最后一天，格式为"yyyy-MM-dd"
     */
    public static Object getEndOfOffsetYear(int n) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusYears(n); // 应用年份偏移
        // lengthOfYear is 365 or 366, so withDayOfYear lands on December 31. Example: n=1 from
        // base 2024-05-10 gives "2025-12-31".
        return targetDate.withDayOfYear(targetDate.lengthOfYear()).format(DAY_FORMATTER); // 返回偏移年份的最后一天
    }

    /**
     * 获取本月的初始日期
     *
     * @return 本月的初始日期，格式为"yyyy-MM-dd"
     */
    public static String getStartOfCurrentMonth() {
        return getBaseLocalDate().withDayOfMonth(1).format(DAY_FORMATTER); // 获取本月的第一天
    }

    /**
     * 获取偏移月份的初始日期
     *
     * @param n 偏移月份数
     * @return 偏移月份的初始日期，格式为"yyyy-MM-dd"
     */
    public static String getStartOfOffsetMonth(int n) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusMonths(n); // 应用月份偏移
        return targetDate.withDayOfMonth(1).format(DAY_FORMATTER); // 返回偏移月份的初始日期
    }

    /**
     * 获取偏移月份的最后一天
     *
     * @param n 偏移月份数
     * @return 偏移月份的最后一天，格式为"yyyy-MM-dd"
     */
    public static String getEndOfOffsetMonth(int n) {
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        LocalDate targetDate = currentDate.plusMonths(n); // 应用月份偏移
        // Example: base 2024-01-31 with n=1 becomes 2024-02-29 after plusMonths clamps the day,
        // and the last-day adjuster keeps "2024-02-29".
        return targetDate.with(TemporalAdjusters.lastDayOfMonth()).format(DAY_FORMATTER); // 返回偏移月份的最后一天
    }

    /**
     * 获取本月的最后一天
     *
     * @return 本月的最后一天，格式为"yyyy-MM-dd"
     */
    public static String getEndOfCurrentMonth() {
        return getBaseLocalDate().withDayOfMonth(getBaseLocalDate().lengthOfMonth()).format(DAY_FORMATTER); // 获取本月的最后一天
    }

    /**
     * 获取本年的最后一天
     *
     * @return 本年的最后一天，格式为"yyyy-MM-dd"
     */
    public static String getEndOfCurrentYear() {
        return getBaseLocalDate().withDayOfYear(getBaseLocalDate().lengthOfYear()).format(DAY_FORMATTER); // 获取本年的最后一天
    }

    /**
     * 根据输入的年份获取该年的初始日期
     *
     * @param n 年份字符串，支持"yyyy"、"yyyy-MM"或"yyyy-MM-dd"格式
     * @return 该年的初始日期，格式为"yyyy-MM-dd"
     */
    public static String getStartOfSpecificYear(String n) {
        int year = 0;
        // Only the year part is used, and the length check picks the form. Example: "2024-05-17"
        // yields "2024-01-01". Input such as "2024/05" reaches parseInt and throws
        // NumberFormatException.
        if (n.contains("-") && n.length() == 7) { // 处理"yyyy-MM"格式
            year = Integer.parseInt(n.split("-")[0]);
        } else if (n.contains("-") && n.length() == 10) { // 处理"yyyy-MM-dd"格式
            year = Integer.parseInt(n.split("-")[0]);
        } else {
            year = Integer.parseInt(n); // 处理"yyyy"格式
        }
        return LocalDate.of(year, 1, 1).format(DAY_FORMATTER); // 返回该年的初始日期
    }

    /**
     * 根据输入的年份获取该年的最后一天
     *
     * @param n 年份字符串，支持"yyyy"、"yyyy-MM"或"yyyy-MM-dd"格式
     * @return 该年的最后一天，格式为"yyyy-MM-dd"
     */
    public static String getEndOfSpecificYear(String n) {
        int year = 0;
        if (n.contains("-") && n.length() == 7) { // 处理"yyyy-MM"格式
            year = Integer.parseInt(n.split("-")[0]);
        } else if (n.contains("-") && n.length() == 10) { // 处理"yyyy-MM-dd"格式
            year = Integer.parseInt(n.split("-")[0]);
        } else {
            year = Integer.parseInt(n); // 处理"yyyy"格式
        }
        // Example: "2023" or "2023-07" yields "2023-12-31".
        return LocalDate.of(year, 12, 31).format(DAY_FORMATTER); // 返回该年的最后一天
    }


    public static String getStartOfSpecificMonth(String m) {
        // A "yyyy-MM" value sets year and month on the base date. withMonth clamps the base day to
        // the new month's length before day 1 is set, so a short month does not throw. Example:
        // "2024-02" gives "2024-02-01".
        if (m.contains("-") && m.length() == 7) {
            String[] tmps = m.split("-");
            String year = tmps[0]; // 处理"yyyy-MM"格式
            String month = tmps[1]; // 处理"yyyy-MM"格式
            int mm = Integer.parseInt(month);
            int yy = Integer.parseInt(year);
            LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
            return currentDate.withYear(yy).withMonth(mm).withDayOfMonth(1).format(DAY_FORMATTER); // 获取指定月的第一天
        }

        // Any other input is treated as a bare month number in the base year. Values outside 1 to
        // 12 make withMonth throw DateTimeException.
        int n = Integer.parseInt(m);
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        return currentDate.withMonth(n).withDayOfMonth(1).format(DAY_FORMATTER); // 获取指定月的第一天
    }

    public static String getEndOfSpecificMonth(String m) {
        if (m.contains("-") && m.length() == 7) {
            String[] tmps = m.split("-");
            String year = tmps[0]; // 处理"yyyy-MM"格式
            String month = tmps[1]; // 处理"yyyy-MM"格式

            int mm = Integer.parseInt(month);
            int yy = Integer.parseInt(year);
            LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
            // Example: "2024-02" gives "2024-02-29"; the base day of the month does not affect the
            // result.
            return currentDate.withYear(yy).withMonth(mm).with(TemporalAdjusters.lastDayOfMonth()).format(DAY_FORMATTER); // 获取指定月的最后一天
        }

        int n = Integer.parseInt(m);
        LocalDate currentDate = getBaseLocalDate(); // 获取当前日期
        return currentDate.withMonth(n).with(TemporalAdjusters.lastDayOfMonth()).format(DAY_FORMATTER); // 获取指定月的最后一天
    }

    /**
     * 获取基于当前半年的偏移半年
     *
     * @param offset 偏移量，正数表示未来半年，负数表示过去半年
     * @return 对应的半年字符串，格式为"yyyy-H1"或"yyyy-H2"
     */
    public static String getHalfYearOffset(int offset) {
        // 1. 计算参考日期的半年标识
        LocalDate baseDate = getBaseLocalDate();
        int baseYear = baseDate.getYear();
        int baseMonth = baseDate.getMonthValue();

        // 以总月数计算，再加上偏移的月数（每个半年6个月）
        int totalMonths = baseYear * 12 + (baseMonth - 1);
        int offsetMonths = offset * 6;
        int targetTotalMonths = totalMonths + offsetMonths;

        int targetYear = targetTotalMonths / 12;
        int targetMonth0 = targetTotalMonths % 12;
        int targetMonth = targetMonth0 + 1;
        String half = (targetMonth <= 6) ? "H1" : "H2";

        return String.format("%d-%s", targetYear, half);
    }

    /**
     * 获取基于当前季度的偏移季度
     *
     * @param offset 偏移量，正数表示未来季度，负数表示过去季度
     * @return 对应的季度字符串，格式为"yyyy-Q#"
     */
    public static String getQuarterOffset(int offset) {
        // 1. 获取基准日期所在的季度
        LocalDate currentDate = getBaseLocalDate();

        int currentMonth = currentDate.getMonthValue();
        // (month + 2) / 3 maps months 1-3 to 1, 4-6 to 2, 7-9 to 3 and 10-12 to 4.
        int currentQuarter = (currentMonth + 2) / 3;
        int currentYear = currentDate.getYear();

        int currentTotalQuarters = currentYear * 4 + (currentQuarter - 1);
        // Example: base 2024-02 is quarter 1, total 8096. Offset -1 gives 8095, which is year
        // 2023, remainder 3, so the result is "2023-Q4".
        int targetTotalQuarters = currentTotalQuarters + offset;

        // 将目标季度索引转回年份和季度（1-4）
        int targetYear = targetTotalQuarters / 4;
        int targetQuarterNumber = (targetTotalQuarters % 4) + 1;

        return String.format("%d-Q%d", targetYear, targetQuarterNumber);
    }

    public static LocalDate getBaseLocalDate() {
        try {
            LocalDate localDate = BASE_DATE_THREAD_LOCAL.get();
            // When nothing is stored for this thread, today's date in the system default time zone
            // is used.
            if (localDate == null) {
                localDate = LocalDate.now();
            }
            return localDate;
        } catch (Exception e) {
            return LocalDate.now();
        }
    }

    public static void setBaseDate(LocalDate baseDate) {
        // Affects only the calling thread. Passing null has the same effect as clearing, since
        // reads treat null as today.
        BASE_DATE_THREAD_LOCAL.set(baseDate);
    }

    public static void clearBaseDate() {
        // Removing the value keeps a reused thread from carrying an earlier base date into later
        // calls.
        BASE_DATE_THREAD_LOCAL.remove();
    }
}
