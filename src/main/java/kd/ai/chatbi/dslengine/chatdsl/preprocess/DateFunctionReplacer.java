/*
 * Rewrites a query DSL string in two independent ways. replaceFunctions turns KC_ calls such as
 * KC_PastMonth(3) into single-quoted date values from DateParseUtil, using two regex passes. The
 * first pass handles calls whose argument is empty or all digits. The second handles what remains,
 * including calls whose argument was a KC_ call that the first pass already turned into a literal.
 * completeSpecialTime splits the DSL into whitespace tokens and finds the first FILTER section
 * before AGGREGATE; when that section filters on only part of a date (日期[日], 日期[月], 日期[季] or
 * 日期[半年]), it prepends 日期[月] and/or 日期[年] conditions that pin it to a concrete month or year. The
 * only shared state is the read-only FUNCTION_MAP, and all current-date values come from
 * DateParseUtil.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.utils.DateParseUtil;

/**
 * 与时间有关自定义函数映射为标准时间
 */
public class DateFunctionReplacer {

    /**
     * Case-insensitive. It matches KC_, a name of word characters, and a parenthesised argument of
     * zero or more digits. So KC_pastday(7) and KC_CurrentYear() match, but KC_StartOfYear('2023')
     * is left for parseSubFunctions. No word boundary is required before KC_.
     */
    private static final Pattern FUNCTION_PATTERN = Pattern.compile("(?i)KC_(\\w+)\\((\\d*)\\)");

    // 定义函数类型及其对应的计算逻辑
    private enum FunctionType {
        /**
         * Each constant wraps its DateParseUtil result in single quotes so it lands in the DSL as
         * a string literal; the Current constants always ask for offset 0 and do not read param.
         */
        CurrentDay {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getCurrentDayOffset(0));
            }
        },
        CurrentMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getCurrentMonthOffset(0));
            }
        },
        CurrentQuarter {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getQuarterOffset(0));
            }
        },
        CurrentHalfYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getHalfYearOffset(0));
            }
        },
        CurrentYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getCurrentYearOffset(0));
            }
        },
        FutureDay {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // Future constants parse the argument as an int offset; an empty argument, which
                // the first pattern accepts, counts as 1. A digit string beyond int range throws
                // NumberFormatException, which DateDslProcessor reports as a date error.
                int days = count(param);
                return String.format("'%s'", DateParseUtil.getCurrentDayOffset(days));
            }
        },
        FutureMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int months = count(param);
                return String.format("'%s'", DateParseUtil.getCurrentMonthOffset(months));
            }
        },
        FutureQuarter {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int quarters = count(param);
                return String.format("'%s'", DateParseUtil.getQuarterOffset(quarters));
            }
        },
        FutureHalfYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int halfYears = count(param);
                return String.format("'%s'", DateParseUtil.getHalfYearOffset(halfYears));
            }
        },
        FutureYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int years = count(param);
                return String.format("'%s'", DateParseUtil.getCurrentYearOffset(years));
            }
        },
        PastDay {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // Past constants negate the count, so KC_PastDay(3) asks DateParseUtil for offset
                // -3 and KC_PastDay() for -1.
                int days = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getCurrentDayOffset(days));
            }
        },
        PastMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int months = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getCurrentMonthOffset(months));
            }
        },
        PastQuarter {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int quarters = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getQuarterOffset(quarters));
            }
        },
        PastHalfYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int halfYears = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getHalfYearOffset(halfYears));
            }
        },
        PastYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int years = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getCurrentYearOffset(years));
            }
        },
        /**
         * These four take no count; an argument in the call is accepted by the patterns but not
         * read.
         */
        StartOfCurrentYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // 获取当年第一天
                return String.format("'%s'", DateParseUtil.getStartOfCurrentYear());
            }
        },
        EndOfCurrentYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // 获取当年最后一天
                return String.format("'%s'", DateParseUtil.getEndOfCurrentYear());
            }
        },
        StartOfCurrentMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // 获取当月第一天
                return String.format("'%s'", DateParseUtil.getStartOfCurrentMonth());
            }
        },
        EndOfCurrentMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // 获取当月最后一天
                return String.format("'%s'", DateParseUtil.getEndOfCurrentMonth());
            }
        },
        StartOfPastYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // Same negated count as PastYear, but DateParseUtil is asked for a boundary of the
                // offset period: KC_StartOfPastYear(2) calls getStartOfOffsetYear(-2).
                int years = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getStartOfOffsetYear(years));
            }
        },
        EndOfPastYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int years = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getEndOfOffsetYear(years));
            }
        },
        StartOfPastMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int months = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getStartOfOffsetMonth(months));
            }
        },
        EndOfPastMonth {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                int months = count(param) * -1;
                return String.format("'%s'", DateParseUtil.getEndOfOffsetMonth(months));
            }
        },
        StartOfYear {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                // param is passed on as text, not counted. Through parseSubFunctions,
                // KC_StartOfYear('2023') arrives as 2023 with its quotes stripped, while
                // KC_StartOfYear() from the first pass arrives as an empty string.
                return String.format("'%s'", DateParseUtil.getStartOfSpecificYear(param));
            }
        },
        EndOfYear  {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getEndOfSpecificYear(param));
            }
        },
        StartOfMonth  {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getStartOfSpecificMonth(param));
            }
        },
        EndOfMonth  {
            @Override
            public String calculate(LocalDate baseDate, String param) {
                return String.format("'%s'", DateParseUtil.getEndOfSpecificMonth(param));
            }
        };

        /**
         * Returns the quoted literal that replaces the whole KC_ call; param is the text between
         * the parentheses, possibly empty.
         */
        public abstract String calculate(LocalDate baseDate, String param);
    }

    /**
     * The count argument of the Future and Past functions; empty, as in KC_PastDay(), means 1.
     */
    private static int count(String param) {
        // parseInt accepts a leading sign, so '-2' reaching here through parseSubFunctions gives
        // -2, which a Past constant turns into +2; any other non-digit text throws
        // NumberFormatException.
        return param.isEmpty() ? 1 : Integer.parseInt(param);
    }

    // 函数名映射表
    private static final Map<String, FunctionType> FUNCTION_MAP = new HashMap<>();

    static {
        // 初始化函数名映射
        for (FunctionType type : FunctionType.values()) {
            // Keys are upper-cased enum names, and lookups upper-case the matched name, so
            // KC_pastmonth(2) and KC_PASTMONTH(2) both resolve to PastMonth; names outside the
            // enum map to null.
            FUNCTION_MAP.put(type.name().toUpperCase(), type);
        }
    }

    /**
     * 替换字符串中所有 KC_xxx 函数为带单引号的标准时间值
     *
     * @param input    可能包含 KC_ 函数的字符串
     * @param baseDate 基准日期
     * @return 替换完成的字符串
     */
    public static String replaceFunctions(String input, LocalDate baseDate) {
        // Null or empty input is handed back as is, so a null DSL stays null rather than failing.
        if (input == null || input.isEmpty()) {
            return input;
        }

        Matcher matcher = FUNCTION_PATTERN.matcher(input);
        StringBuffer result = new StringBuffer();

        // appendReplacement copies the text between matches into result before each replacement,
        // so everything outside KC_ calls keeps its order and content.
        while (matcher.find()) {
            String functionName = matcher.group(1);
            String param = matcher.group(2);

            FunctionType functionType = FUNCTION_MAP.get(functionName.toUpperCase());
            if (functionType == null) {
                // 如果函数名无效，保留原表达式
                matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(0)));
                continue;
            }

            // 计算替换值
            String calculatedValue = functionType.calculate(baseDate, param);

            // 替换匹配到的函数调用
            matcher.appendReplacement(result, Matcher.quoteReplacement(calculatedValue));
        }

        // appendTail adds the text after the last match; skipping it would drop the end of the
        // DSL.
        matcher.appendTail(result);
        // The second pass must run after the first. On the raw text
        // KC_StartOfYear(KC_CurrentYear()), the sub-function pattern would take "KC_CurrentYear("
        // as the argument; once the inner call is a quoted literal, the outer call matches
        // cleanly.
        String newResult = result.toString();
        // 解析特殊时间语法的子函数
        return parseSubFunctions(newResult, baseDate);
    }

    /**
     * 解析并替换字符串中剩余的函数调用（参数可为任意非右括号内容，单引号会被移除）
     *
     * @param input    可能包含KC_函数的字符串
     * @param baseDate 基准日期
     * @return 替换完成的字符串
     */
    private static String parseSubFunctions(String input, LocalDate baseDate) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        // 匹配所有KC_函数
        Pattern subFunctionPattern = Pattern.compile("\\bKC_(\\w+)\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
        // Unlike FUNCTION_PATTERN, this pattern needs a word boundary before KC_ and accepts any
        // argument text up to the first ')'. It therefore also sees calls the first pass kept,
        // such as unknown names, which are kept verbatim again.
        Matcher matcher = subFunctionPattern.matcher(input);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String functionName = matcher.group(1);
            String param = matcher.group(2);

            // Quotes are removed before calculate, so KC_StartOfMonth('2024-05') passes 2024-05.
            // For Future and Past constants, a non-numeric argument here makes count throw
            // NumberFormatException out of replaceFunctions.
            FunctionType functionType = FUNCTION_MAP.get(functionName.toUpperCase());
            if (functionType == null) {
                // 如果函数名无效，保留原表达式
                matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(0)));
                continue;
            }

            // 移除参数中的单引号
            param = param.replace("'", "");

            // 计算替换值
            String calculatedValue = functionType.calculate(baseDate, param);

            // 替换匹配到的函数调用
            matcher.appendReplacement(result, Matcher.quoteReplacement(calculatedValue));
        }

        matcher.appendTail(result);
        return result.toString();
    }


    /**
     * 补全特殊过滤条件（只处理 AGGREGATE 之前的 FILTER 段，已包含“日期”过滤时不补全）
     * <p>
     * 日：仅使用日期[日]时，对【日期[日] = 'd'】（或 'yyyy-MM-dd'），d 不大于当前日则取当月，否则取上个月，补全日期[月]与日期[年]
     * <p>
     * 月：未使用季、半年、年时，对【日期[月] = 'm'】（或 'yyyy-MM'），m 不大于当前月则取当年，否则取上一年，补全日期[年]；
     * 使用 >、>=、<、<=、IN、NOT IN 时补全当年
     * <p>
     * 季、半年：仅使用其中一种时，补全当年
     *
     * @param dsl DSL 语句
     * @return 补全后的 DSL 语句
     */
    public static String completeSpecialTime(String dsl) {
        // Without any of the five date markers, the DSL is returned untouched, original spacing
        // included; null or empty also returns as is.
        if (!existSpecialTime(dsl))
            return dsl;
        // From here the DSL is rebuilt from whitespace tokens joined by single spaces, so runs of
        // spaces or newlines collapse even when no condition is added.
        String[] tokens = dsl.trim().split("\\s+");
        List<String> tokenList = new ArrayList<>(Arrays.asList(tokens));
        // 定位查询值部分的结束位置 (endIndex不包含边界)
        int queryValueEndIndex = 1; // 初始位置 (query_value开始)
        // Scanning starts at index 1, so token 0 is never tested; the loop stops at the first
        // QUERY, FILTER or AGGREGATE token.
        while (queryValueEndIndex < tokenList.size() &&
                !isKeyword(tokenList.get(queryValueEndIndex))) {
            queryValueEndIndex++;
        }

        // Only a FILTER placed before AGGREGATE, or anywhere after the query values when there is
        // no AGGREGATE, is considered, and the first one wins.
        int aggregateIndex = tokenList.indexOf("AGGREGATE");
        int filterStartIndex;
        if (aggregateIndex == -1)
            aggregateIndex = tokenList.size();
        // 定位 filter 的起始位置 (第一个filter列)
        filterStartIndex = -1;
        for (int i = queryValueEndIndex; i < aggregateIndex; i++) {
            if (tokenList.get(i).equals("FILTER")) {
                filterStartIndex = i;
                break;
            }
        }
        // The filter section runs from the token after FILTER up to the next keyword. With no
        // FILTER, filterStartIndex stays -1 and the range starts at 0; if token 0 is a keyword,
        // the range is empty and nothing is added.
        int endIndex = filterStartIndex + 1;
        while (endIndex < tokenList.size() &&
                !isKeyword(tokenList.get(endIndex))) {
            endIndex++;
        }

        // subList 为视图，对其修改会同步到 tokenList
        List<String> filterConditions = tokenList.subList(filterStartIndex + 1, endIndex);
        String conditionsStr = String.join(" ", filterConditions);
        // The helper edits filterConditions in place, so the join below sees any added tokens;
        // conditionsStr is only used to detect and match conditions.
        completeSpecialTime(conditionsStr, filterConditions);
        return String.join(" ", tokenList);
    }

    /**
     * Picks at most one completion from the date parts the filter mentions. The day rule needs 日
     * alone. The month rule needs 月 without 季, 年 or 半年 but allows 日, so a filter on both 日期[日] and
     * 日期[月] gets only a year. Quarter and half-year must be alone, and any 年 filter prevents every
     * completion.
     */
    private static void completeSpecialTime(String conditionsStr, List<String> filterConditions) {
        // 日、月、季、半年、年
        boolean existDayTime, existMonthTime, existQuarterTime, existYearTime, existHalfYearTime, existDateFilter;
        existDayTime = conditionsStr.contains("日期[日]");
        existMonthTime = conditionsStr.contains("日期[月]");
        existQuarterTime = conditionsStr.contains("日期[季]");
        existYearTime = conditionsStr.contains("日期[年]");
        existHalfYearTime = conditionsStr.contains("日期[半年]");
        // Padding with spaces lets a standalone 日期 token match at the very start or end; 日期[日] and
        // the like never match because no space follows 日期 in them.
        existDateFilter = (" " + conditionsStr + " ").contains(" 日期 ");
        if (!existDateFilter && existDayTime && !existMonthTime && !existQuarterTime && !existYearTime && !existHalfYearTime) {
            // 日、使用了[日]过滤条件，且没有使用其他特殊过滤条件时，补全月份和年份过滤条件
            completeSpecialDayTime(conditionsStr, filterConditions);
        } else if (!existDateFilter && existMonthTime && !existQuarterTime && !existYearTime && !existHalfYearTime) {
            // 月、使用了[月]过滤条件，且没有使用季、半年、年过滤条件时，补全年份过滤条件
            completeSpecialMonthTime(conditionsStr, filterConditions);
        } else if (!existDateFilter && existQuarterTime && !existDayTime && !existMonthTime && !existYearTime && !existHalfYearTime) {
            // 季
            completeSpecialQuarterTime(conditionsStr, filterConditions);
        } else if (!existDateFilter && existHalfYearTime && !existDayTime && !existMonthTime && !existQuarterTime && !existYearTime) {
            // 半年
            completeSpecialHalfYearTime(conditionsStr, filterConditions);
        }
    }

    /**
     * Only the first 日期[日] = '...' condition is used; other operators such as > or IN never
     * trigger the day completion.
     */
    private static void completeSpecialDayTime(String conditionsStr, List<String> filterConditions) {
        // 构建目标过滤条件正则表达式
        // 匹配条件：日期[日] = '...' 形式
        Pattern targetPattern = Pattern.compile(
                "日期\\[日\\]\\s*=\\s*'([^']*)'");
        Matcher targetMatcher = targetPattern.matcher(conditionsStr);
        if (!targetMatcher.find()) {
            return;
        }

        // 获取完整的匹配条件和日期字符串
        String matchedCondition = targetMatcher.group(); // 完整的条件，如"日期[日] = '1'"
        // 提取日期字符串，例如"1"
        // 构建新正则表达式提取日期字符串
        Pattern valuePattern = Pattern.compile("'([^']*)'"); // 匹配单引号内内容
        Matcher valueMatcher = valuePattern.matcher(matchedCondition);
        if (!valueMatcher.find()) {
            return;
        }
        String dayStr = valueMatcher.group(1); // 如：1
        int day;
        // 解析日期字符串
        try {
            // A full date keeps only its third part, so '2024-05-07' gives 7 and the year and
            // month written in it are not used. A value with a single dash, such as '05-07', is
            // parsed whole, fails, and skips completion.
            if(dayStr.contains("-")){
                String[] split = dayStr.split("-");
                if(split.length == 3){
                    dayStr = split[2];
                }
            }
            day = Integer.parseInt(dayStr);
        } catch (Exception e) {
            // 3. 非数字值直接返回，不补全
            return;
        }
        // 4. 获取当前日期
        LocalDate today = DateParseUtil.getBaseLocalDate();
        // A day not yet reached this month is read as last month. With base date 2024-01-10, '15'
        // gives 15 > 10, so plusMonths(-1) yields month '12' and year '2023', while '8' gives '01'
        // and '2024'. There is no range check, so '40' always falls to last month.
        int currentDay = today.getDayOfMonth();
        String currentMonthStr = "";
        String currentYearStr = "";
        // 5. 判断日期大小关系
        if (day <= currentDay) {
            // 用户日期 <= 当前日期，获取当前月份
            int currentMonth = today.getMonthValue();
            currentMonthStr = String.valueOf(currentMonth);
            // Months below 10 are zero-padded, so March is added as '03'.
            if (currentMonth < 10) {
                currentMonthStr = "0" + currentMonthStr;
            }
            int currentYear = today.getYear();
            currentYearStr = String.valueOf(currentYear);
        } else {
            // 用户日期 > 当前日期，获取上个月
            LocalDate localDate = today.plusMonths(-1);
            // 上个月月份
            currentMonthStr = String.valueOf(localDate.getMonthValue());
            // 月份补零
            if (localDate.getMonthValue() < 10) {
                currentMonthStr = "0" + currentMonthStr;
            }
            currentYearStr =  String.valueOf(localDate.getYear());
        }
        // 6. 构建新的过滤条件
        String additionalCondition = String.format(" 日期[月] = '%s' AND 日期[年] = '%s' ", currentMonthStr, currentYearStr);
        // 记录补全

        LogDebug.info("DSL前处理,日期[日]过滤条件补全，添加过滤条件: " + additionalCondition);
        // 7. 将新条件添加到过滤条件列表开头
        String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
        filterConditions.clear();
        filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
    }

    /**
     * Three forms are tried in order. First comes = with a value, which chooses the year by
     * comparing months. Next is a comparison operator, then IN or NOT IN with one parenthesised
     * value. The last two always add the year from getCurrentYearOffset(0) rather than from
     * getBaseLocalDate.
     */
    private static void completeSpecialMonthTime(String conditionsStr, List<String> filterConditions) {
        // 构建目标过滤条件正则表达式
        // 匹配条件：日期[月] = '...' 形式
        Pattern targetPattern = Pattern.compile(
                "日期\\[月\\]\\s*=\\s*'([^']*)'");
        Matcher targetMatcher = targetPattern.matcher(conditionsStr);
        if (!targetMatcher.find()) {
            // '>=' and '<=' come before '>' and '<' in the alternation, so a two-character
            // operator is matched whole.
            Pattern targetPatternNoEqual = Pattern.compile(
                    "日期\\[月\\]\\s*(>=|<=|>|<)\\s*'([^']*)'");
            Matcher targetMatcherNoEqual = targetPatternNoEqual.matcher(conditionsStr);
            if (targetMatcherNoEqual.find()) {
                String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                // 记录补全
                LogDebug.info("DSL前处理,日期[月]过滤条件补全，添加过滤条件: " + additionalCondition);
                // 7. 将新条件添加到过滤条件列表开头
                String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                filterConditions.clear();
                filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
            } else {
                // Only a one-value list such as IN ('3') matches, because the value may not
                // contain a quote and must be followed directly by ')'; a list like ('3','4') adds
                // nothing.
                Pattern targetPatternIn = Pattern.compile(
                        "日期\\[月\\]\\s*(IN|NOT IN)\\s*\\('([^']*)'\\)");
                Matcher targetMatcherIn = targetPatternIn.matcher(conditionsStr);
                // Whether or not this matches, the method returns after this block, so the
                // comparison below runs only for an = condition.
                if (targetMatcherIn.find()){
                    String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                    String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                    // 记录补全
                    LogDebug.info("DSL前处理,日期[月]过滤条件补全，添加过滤条件: " + additionalCondition);
                    // 7. 将新条件添加到过滤条件列表开头
                    String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                    filterConditions.clear();
                    filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
                }
            } return;
        }
        // 获取完整的匹配条件和日期字符串
        String matchedCondition = targetMatcher.group(); // 完整的条件
        // 提取日期字符串，例如"1"
        // 构建新正则表达式提取日期字符串
        Pattern valuePattern = Pattern.compile("'([^']*)'"); // 匹配单引号内内容
        Matcher valueMatcher = valuePattern.matcher(matchedCondition);
        if (!valueMatcher.find()) {
            return;
        }
        String monthStr = valueMatcher.group(1); // 如：1
        int month;
        // 解析日期字符串
        try {
            // A dashed value keeps its second part, so '2024-05' and '2024-05-07' both give 5; any
            // other non-number skips completion.
            if(monthStr.contains("-")){
                String[] split = monthStr.split("-");
                if(split.length >= 2){
                    monthStr = split[1];
                }
            }
            month = Integer.parseInt(monthStr);
        } catch (NumberFormatException e) {
            // 3. 非数字值直接返回，不补全
            return;
        }
        // 4. 获取当前日期
        LocalDate today = DateParseUtil.getBaseLocalDate();
        // A month later than the base month is read as last year. With base date 2024-03-15, '11'
        // gives 11 > 3 and year '2023', while '3' gives '2024'.
        int currentMonth = today.getMonthValue();
        String currentYearStr = "";
        // 5. 判断日期大小关系
        if (month <= currentMonth) {
            // 用户日期 <= 当前日期，获取当前年
            int currentYear = today.getYear();
            currentYearStr = String.valueOf(currentYear);
        } else {
            // 用户日期 > 当前日期，获取上一年
            LocalDate localDate = today.plusYears(-1);
            // 上一年
            currentYearStr =  String.valueOf(localDate.getYear());
        }

        // 6. 构建新的过滤条件
        String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
        // 记录补全
        LogDebug.info("DSL前处理,日期[月]过滤条件补全，添加过滤条件: " + additionalCondition);
        // 7. 将新条件添加到过滤条件列表开头
        String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
        filterConditions.clear();
        filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
    }

    /**
     * The = form adds the current year without reading the quarter value, unlike the month rule.
     * The second pattern also accepts IN and NOT IN followed by a bare quoted value, and the third
     * accepts the parenthesised one-value form.
     */
    private static void completeSpecialQuarterTime(String conditionsStr, List<String> filterConditions) {
        // 构建目标过滤条件正则表达式
        // 匹配条件：日期[季] = '...' 形式
        Pattern targetPattern = Pattern.compile(
                "日期\\[季\\]\\s*=\\s*'([^']*)'");
        Matcher targetMatcher = targetPattern.matcher(conditionsStr);
        if (!targetMatcher.find()) {
            Pattern targetPatternNoEqual = Pattern.compile(
                    "日期\\[季\\]\\s*(>=|<=|>|<|IN|NOT IN)\\s*'([^']*)'");
            Matcher targetMatcherNoEqual = targetPatternNoEqual.matcher(conditionsStr);
            if (targetMatcherNoEqual.find()) {
                String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                // 记录补全
                LogDebug.info("DSL前处理,日期[季]过滤条件补全，添加过滤条件: " + additionalCondition);
                // 7. 将新条件添加到过滤条件列表开头
                String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                filterConditions.clear();
                filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
            } else {
                Pattern targetPatternIn = Pattern.compile(
                        "日期\\[季\\]\\s*(IN|NOT IN)\\s*\\('([^']*)'\\)");
                Matcher targetMatcherIn = targetPatternIn.matcher(conditionsStr);
                if (targetMatcherIn.find()){
                    String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                    String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                    // 记录补全
                    LogDebug.info("DSL前处理,日期[季]过滤条件补全，添加过滤条件: " + additionalCondition);
                    // 7. 将新条件添加到过滤条件列表开头
                    String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                    filterConditions.clear();
                    filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
                }
            } return;
        }
        // Reached only when an = condition on 日期[季] matched; the year is the same whatever quarter
        // was given.
        String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
        String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
        // 记录补全
        LogDebug.info("DSL前处理,日期[季]过滤条件补全，添加过滤条件: " + additionalCondition);
        // 7. 将新条件添加到过滤条件列表开头
        String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
        filterConditions.clear();
        filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
    }

    /**
     * Same three-step order as the quarter rule, except the comparison pattern has no IN forms, so
     * IN is accepted only with a parenthesised single value.
     */
    private static void completeSpecialHalfYearTime(String conditionsStr, List<String> filterConditions) {
        // 构建目标过滤条件正则表达式
        // 匹配条件：日期[半年] = '...' 形式
        Pattern targetPattern = Pattern.compile(
                "日期\\[半年\\]\\s*=\\s*'([^']*)'");
        Matcher targetMatcher = targetPattern.matcher(conditionsStr);
        if (!targetMatcher.find()) {
            Pattern targetPatternNoEqual = Pattern.compile(
                    "日期\\[半年\\]\\s*(>=|<=|>|<)\\s*'([^']*)'");
            Matcher targetMatcherNoEqual = targetPatternNoEqual.matcher(conditionsStr);
            if (targetMatcherNoEqual.find()) {
                String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                // 记录补全
                LogDebug.info("DSL前处理,日期[半年]过滤条件补全，添加过滤条件: " + additionalCondition);
                // 7. 将新条件添加到过滤条件列表开头
                String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                filterConditions.clear();
                filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
            } else {
                Pattern targetPatternIn = Pattern.compile(
                        "日期\\[半年\\]\\s*(IN|NOT IN)\\s*\\('([^']*)'\\)");
                Matcher targetMatcherIn = targetPatternIn.matcher(conditionsStr);
                if (targetMatcherIn.find()){
                    String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
                    String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
                    // 记录补全
                    LogDebug.info("DSL前处理,日期[半年]过滤条件补全，添加过滤条件: " + additionalCondition);
                    // 7. 将新条件添加到过滤条件列表开头
                    String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
                    filterConditions.clear();
                    filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
                }
            } return;
        }
        // Reached only when an = condition on 日期[半年] matched; as with quarters, the value itself
        // is never compared.
        String currentYearStr = String.valueOf(DateParseUtil.getCurrentYearOffset(0));
        String additionalCondition = String.format(" 日期[年] = '%s' ", currentYearStr);
        // 记录补全
        LogDebug.info("DSL前处理,日期[半年]过滤条件补全，添加过滤条件: " + additionalCondition);
        // 7. 将新条件添加到过滤条件列表开头
        String newCondition = additionalCondition + " AND " + String.join(" ", filterConditions);
        filterConditions.clear();
        filterConditions.addAll(Arrays.asList(newCondition.split("\\s+")));
    }

    /**
     * Runs on the whole DSL, not just the filter section, so a marker anywhere still triggers
     * tokenizing and respacing even if no completion follows.
     */
    private static boolean existSpecialTime(String conditionsStr) {
        if (conditionsStr == null || conditionsStr.isEmpty()) {
            return false;
        }
        // 日、月、季、半年、年
        return conditionsStr.contains("日期[日]") || conditionsStr.contains("日期[月]")
                || conditionsStr.contains("日期[季]") || conditionsStr.contains("日期[年]") || conditionsStr.contains("日期[半年]");
    }

    /**
     * Exact, case-sensitive match, so lower-case keywords are treated as ordinary tokens when
     * locating sections.
     */
    private static boolean isKeyword(String token) {
        return token.equals("QUERY") ||
                token.equals("FILTER") ||
                token.equals("AGGREGATE");
    }
}
