/*
 * Maps DSL fragments onto metric and SQL-ready forms. extract pulls the metric arguments out of a
 * KC_ function call using two registries keyed by function name, metricConvertEn rewrites those
 * same argument positions through a name map, and replaceWhereFields renames fields in a WHERE
 * clause while leaving quoted strings and comments alone. The remaining helpers normalise time
 * fields: specialTimeMap turns bracketed date fields into time functions, convertTimeValue trims
 * their values to the bare number, and half-year fields are expanded into month ranges. The
 * registries are plain static maps, filled during static initialisation and also writable through
 * registerRule at any time.
 */
package kd.ai.chatbi.dslengine.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslParser;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.jetbrains.annotations.NotNull;

/**
 * Static-only helper; extract needs an entry for a function name in both registries, while
 * metricConvertEn consults only INDICES_MAP.
 */
public class MetricExtractorUtil {
    /**
     * Required number of non-empty parameters per function name, keyed without the KC_ prefix.
     */
    private static final Map<String, Integer> PARAM_COUNT_MAP = new HashMap<>(8);


    /**
     * Zero-based positions of the parameters that are metrics; registerRule keeps it in step with
     * PARAM_COUNT_MAP.
     */
    private static final Map<String, List<Integer>> INDICES_MAP = new HashMap<>(8);

    /**
     * The name is the word characters right after KC_, and the parameters run to the first closing
     * parenthesis, so a parameter cannot itself contain ')' or a nested call.
     */
    private static final Pattern FUNCTION_PATTERN =
            Pattern.compile("KC_(?<functionName>\\w+)\\((?<params>[^)]*)\\)");

    // 注册内置函数：参数个数及指标参数所在的位置
    static {
        registerRule("Ranking", 2, Collections.singletonList(0));
        registerRule("TopN", 2, Collections.singletonList(0));
        registerRule("BottomN", 2, Collections.singletonList(0));
        registerRule("UserDefinedQuery", 1, Collections.singletonList(0));
        registerRule("UserDefinedFilter", 1, Collections.singletonList(0));
        registerRule("YoY", 1, Collections.singletonList(0));
        registerRule("MoM", 1, Collections.singletonList(0));
        registerRule("QoQ", 1, Collections.singletonList(0));
        registerRule("Trend", 1, Collections.singletonList(0));
        registerRule("IsAchieveTarget", 1, Collections.singletonList(0));
        registerRule("IsGetWorse", 1, Collections.singletonList(0));
        registerRule("IsGetBetter", 1, Collections.singletonList(0));
        // Both arguments of MetricDiff are metric positions; DimRatio and TimeRatio below take
        // their metric from the third and the second argument respectively.
        registerRule("MetricDiff", 2, Collections.unmodifiableList(Arrays.asList(0, 1)));
        registerRule("DimRatio", 3, Collections.singletonList(2));
        registerRule("TimeRatio", 2, Collections.singletonList(1));
        registerRule("RankOfEntity", 2, Collections.singletonList(0));
    }

    /**
     * Copies the indices into an unmodifiable list so later changes to the caller's list do not
     * reach the registry; registering an existing name overwrites both entries. Indices are not
     * checked against paramCount here; extract checks them on each call.
     */
    public static void registerRule(String functionName, int paramCount, List<Integer> indices) {
        List<Integer> immutableIndices = Collections.unmodifiableList(new ArrayList<>(indices));
        PARAM_COUNT_MAP.put(functionName, paramCount);
        INDICES_MAP.put(functionName, immutableIndices);
    }

    /**
     * Returns the metric arguments of a KC_ call in registry index order, for example
     * KC_DimRatio(a, b, c) gives [c]. Text not starting with KC_ yields an empty list, while null
     * or empty input, a malformed call, an unknown name or a wrong parameter count throws
     * IllegalArgumentException.
     */
    public static List<String> extract(String input) {
        if (input == null || input.isEmpty()) {
            throw new IllegalArgumentException("输入为空");
        }
        if (!input.startsWith("KC_")) {
            return Collections.emptyList();
        }
        Matcher matcher = FUNCTION_PATTERN.matcher(input);
        // find() rather than matches() is used, so text after the closing parenthesis is ignored.
        if (!matcher.find()) {
            throw new IllegalArgumentException("输入格式错误:" + input + "，需为 KC_函数名(参数)");
        }

        String functionName = matcher.group("functionName");
        String rawParams = matcher.group("params").trim();

        Integer paramCount = PARAM_COUNT_MAP.get(functionName);
        List<Integer> indices = INDICES_MAP.get(functionName);

        if (paramCount == null || indices == null) {
            throw new IllegalArgumentException("未支持的函数: " + functionName);
        }

        // Empty pieces are dropped, so KC_TopN(利润,) counts as one parameter and fails the check
        // below, just as KC_TopN(利润) does with 1 against the required 2.
        String[] params = splitParams(rawParams);

        if (params.length != paramCount) {
            throw new IllegalArgumentException(
                    String.format("函数 %s 需要 %d 个参数，实际提供 %d 个",
                            functionName, paramCount, params.length));
        }

        List<String> result = new ArrayList<>(4);
        for (int index : indices) {
            // Guards registrations made through registerRule whose indices exceed their own
            // parameter count, such as a 3-parameter function given index 3.
            if (index < 0 || index >= params.length) {
                throw new IllegalArgumentException(
                        String.format("函数 %s 的参数索引 %d 越界",
                                functionName, index));
            }
            result.add(params[index].trim());
        }

        return result;
    }

    /**
     * 解析解析原始指标字段,函数中的中文指标转英文
     */
    public static String metricConvertEn(String function,Map<String,String> map) {
        // Rewrites only the registered metric positions through map and rebuilds the call, passing
        // other arguments through: with the map in testMetricConvertEn, KC_MetricDiff(上月收入,本月收入)
        // becomes KC_MetricDiff(last_month_revenue,current_month_revenue). Text that is not a call
        // is looked up as a plain field name, falling back to the input when the mapping is
        // missing or empty.
        Matcher matcher = FUNCTION_PATTERN.matcher(function);
        if (!matcher.find()) {
            String v = map.get(function);
            return (v != null && !v.isEmpty()) ? v : function;
        }

        String functionName = matcher.group("functionName");
        String rawParams = matcher.group("params").trim();

        String[] params = splitParams(rawParams);

        // Unknown functions come back unchanged; unlike extract, the parameter count is not
        // checked, so an index beyond the supplied parameters never matches.
        List<Integer> indices = INDICES_MAP.get(functionName);
        if (indices == null){
            return function;
        }

        List<String> replacedParams = new ArrayList<>(4);
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            // A metric position with no entry in map raises KDException instead of passing
            // through, so every metric argument must have a mapping.
            if (indices.contains(i)) {
                String s = map.get(param);
                if (s == null) {
                    throw new KDException(new ErrorCode(ErrorCodeEnum.CONVERTFUNCTIONEXPRESSION_ERROR.getErrorCode(),
                            "FunctionExpression转译时，指标模型中未找到对应的字段："+param));
                }
                param = s;
            }
            replacedParams.add(param);
        }
        // Parameters were trimmed and empty ones dropped, so the result is normalised to
        // comma-joined arguments without spaces, and any text outside the matched call is
        // discarded.
        String joinedParams = String.join(",", replacedParams);
        return "KC_" + functionName + "(" + joinedParams + ")";
    }

    /**
     * Splits on every comma, trims each piece and drops empty ones; blank input gives a
     * zero-length array.
     */
    private static String[] splitParams(String rawParams) {
        return Arrays.stream(rawParams.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .toArray(String[]::new);
    }


    /**
     * 替换WHERE条件中的字段名称，跳过注释部分
     *
     * @param whereClause WHERE条件语句
     * @param fieldMap 字段名称映射关系 Map,key:原字段名，value:字段别名
     * @return 替换后的WHERE条件语句
     */
    public static String replaceWhereFields(String whereClause, Map<String, String> fieldMap) {
        // Returns the clause untouched when it is blank or there is nothing to map.
        if (whereClause == null || whereClause.trim().isEmpty() || fieldMap == null || fieldMap.isEmpty()) {
            return whereClause;
        }

        // 支持多行注释：/* 注释内容 */
        // 支持单行注释：-- 注释内容

        // 首先处理字符串，保存并替换为占位符
        List<String> strLiterals = new ArrayList<>();
        // 匹配单引号包围且内部双单引号转义的字符串
        Pattern strPattern = Pattern.compile("'([^']|'')*'");
        Matcher strMatcher = strPattern.matcher(whereClause);
        StringBuffer sb = new StringBuffer();
        while (strMatcher.find()) {
            strLiterals.add(strMatcher.group());
            strMatcher.appendReplacement(sb, "##STR_" + (strLiterals.size() - 1) + "##");
        }
        strMatcher.appendTail(sb);
        String withoutStr = sb.toString();


        // 然后处理多行注释
        List<String> comments = new ArrayList<>();
        Pattern multiLineCommentPattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
        Matcher multiLineMatcher = multiLineCommentPattern.matcher(withoutStr);
         sb = new StringBuffer();
        while (multiLineMatcher.find()) {
            comments.add(multiLineMatcher.group());
            multiLineMatcher.appendReplacement(sb, "##COMMENT_" + (comments.size() - 1) + "##");
        }
        multiLineMatcher.appendTail(sb);
        String withoutMultiLineComments = sb.toString();

        // 然后处理单行注释
        Pattern singleLineCommentPattern = Pattern.compile("--.*");
        Matcher singleLineMatcher = singleLineCommentPattern.matcher(withoutMultiLineComments);
        sb = new StringBuffer();
        while (singleLineMatcher.find()) {
            comments.add(singleLineMatcher.group());
            singleLineMatcher.appendReplacement(sb, "##COMMENT_" + (comments.size() - 1) + "##");
        }
        singleLineMatcher.appendTail(sb);

        // 3. 替换字段名称
        String withoutComments = sb.toString();
        if (!fieldMap.isEmpty()) {
            // 按字段名称长度从长到短排序，避免替换时出现部分匹配问题
            List<String> sortedKeys = fieldMap.keySet().stream()
                    .sorted((k1, k2) -> Integer.compare(k2.length(), k1.length()))
                    .collect(Collectors.toList());


            // 构建正则表达式匹配所有字段名称
            String regex = sortedKeys.stream()
                    .map(Pattern::quote)  // 转义特殊字符
                    .collect(Collectors.joining("|"));

            // Longer names are placed first in the alternation so that, where one key is a prefix
            // of another, the longer one is tried first, and \b requires the whole name to stand
            // alone; in the test clause AAa maps to A2 and AA to A1.
            Pattern fieldPattern = Pattern.compile("\\b(" + regex + ")\\b");
            Matcher fieldMatcher = fieldPattern.matcher(withoutComments);

            // 替换字段名称
            StringBuffer replacedSb = new StringBuffer();
            while (fieldMatcher.find()) {
                String originalField = fieldMatcher.group(1);
                // A key whose value is null keeps its original text; quoteReplacement makes $ and
                // backslash in an alias literal.
                String newField = fieldMap.get(originalField);
                if (newField != null) {
                    fieldMatcher.appendReplacement(replacedSb, Matcher.quoteReplacement(newField));
                }else {
                    fieldMatcher.appendReplacement(replacedSb, Matcher.quoteReplacement(originalField));
                }
            }
            fieldMatcher.appendTail(replacedSb);
            withoutComments = replacedSb.toString();
        }
        // 4. 恢复注释内容
           for (int i = comments.size() - 1; i >= 0; i--) {
               withoutComments = withoutComments.replace("##COMMENT_" + i + "##", comments.get(i));
           }
        // 5. 恢复字符串内容
        for (int i = strLiterals.size() - 1; i >= 0; i--) {
            withoutComments = withoutComments.replace("##STR_" + i + "##", strLiterals.get(i));
        }
        return withoutComments;
    }


    /**
     * 测试WHERE条件字段替换方法
     */
    public static void testReplaceWhereFields(String input) {
        // Demo clause with quoted values, the prefix pair AA and AAa, and a field inside a
        // function call.
        String originalWhere = "DAYOFMONTH(日期) = 5 AND AA ='11' AND AAa ='22' AND (BB = '11' or CC = '11' OR DAYOFMONTH(日期) = 8) and DD IN (1,2,3)  ";
        // 创建字段替换规则
        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("AA", "A1");
        fieldMap.put("BB", "B1");
        fieldMap.put("CC", "C1");
        fieldMap.put("DD", "D1");
        fieldMap.put("AAa", "A2");
        fieldMap.put("日期", "DATETIME");


        // 执行替换
        String replacedWhere = replaceWhereFields(originalWhere, fieldMap);

        System.out.println("原WHERE条件: " + originalWhere);
        System.out.println("替换后WHERE条件: " + replacedWhere);
    }

    /**
     * Demo driver that prints results; the NewFunc registration stays in the static registries for
     * the rest of the run, and KC_TopN(利润) shows the parameter-count error.
     */
    public static void main(String[] args) {
        testExtract("KC_Ranking(销售额,asc)"); // ["销售额"]
        testExtract("KC_TopN(利润,5)");       // ["利润"]
        testExtract("KC_MetricDiff(上月收入,本月收入)"); // ["上月收入", "本月收入"]
        testExtract("KC_IsAchieveTarget(目标达成率)"); // ["目标达成率"]
        registerRule("NewFunc", 3, Collections.unmodifiableList(Arrays.asList(0, 1, 2)));
        testExtract("KC_NewFunc(指标A, 指标B, 指标C)"); // ["指标A", "指标B", "指标C"]
        testExtract("KC_TopN(利润)"); // 抛出参数数量错误
        testMetricConvertEn("KC_MetricDiff(上月收入,本月收入)");
        testReplaceWhereFields("");
    }

    /**
     * Only IllegalArgumentException is caught, which covers every failure extract raises itself.
     */
    private static void testExtract(String input) {
        try {
            List<String> metrics = extract(input);
            System.out.println("输入: " + input);
            System.out.println("提取结果: " + metrics);
        } catch (IllegalArgumentException e) {
            System.out.println("输入: " + input);
            System.out.println("提取失败: " + e.getMessage());
        }
        System.out.println("-------------------");
    }

    private static void testMetricConvertEn(String input) {
        Map<String, String> map = new HashMap<>();
        map.put("上月收入","last_month_revenue");
        map.put("本月收入","current_month_revenue");
        System.out.println(metricConvertEn(input,map));
        System.out.println("-------------------");
    }

    /**
     * Builds a new fixed Chinese-to-English field map on each call.
     */
    public static Map<String,String> getFieldEnMap(String tableName){
        Map<String,String> fieldEnMap = new HashMap<>(8);
        fieldEnMap.put("日期","date");
        fieldEnMap.put("销售金额","sales_amount");
        fieldEnMap.put("销售收入","sales_revenue");
        fieldEnMap.put("责任单位","responsible_unit");
        fieldEnMap.put("机构名称","institution_name");
        fieldEnMap.put("订阅收款率","subscription_payment_rate");
        fieldEnMap.put("物流费","logistics_cost");
        fieldEnMap.put("仓储费","storage_cost");
        fieldEnMap.put("订阅收款[环比]","storage_cost_yoy");
        return fieldEnMap;
    }

    /**
     * Maps granularity words in the aggregate fields to an aggregation level, defaulting to MONTH.
     * Every matching field overwrites the result, so the last one wins: ["年", "月"] gives MONTH.
     */
    public static String parseQueryAggLevel(List<String> aggregateFields){
        // aggLevel 可选值 ("DAY", "MONTH", "QUARTER","HALF_YEAR", "YEAR")
        String aggLevel = "MONTH";
        //查询层级
        if (aggregateFields != null && !aggregateFields.isEmpty()){
            for (String aggregateField : aggregateFields) {
                // 半年 must be tested before 年 because it contains 年; a field matching none of the
                // words leaves the previous level in place.
                if (aggregateField.contains("半年")){//半年
                    aggLevel = "HALF_YEAR";
                    continue;
                }
                if (aggregateField.contains("年")){//年
                    aggLevel = "YEAR";
                    continue;
                }
                if (aggregateField.contains("季")){//季度
                    aggLevel = "QUARTER";
                    continue;
                }
                if (aggregateField.contains("月")){//月
                    aggLevel = "MONTH";
                    continue;
                }

                if (aggregateField.contains("日") || aggregateField.contains("天")){//日
                    aggLevel = "DAY";
                }
            }
        }
        return aggLevel;
    }

    /**
     * 特殊处理时间字段及其value值：
     * 日期[日]/[月]/[季]/[年]/[半年] 转为对应的时间函数，value值去掉多余部分；
     * 日期字段的 MM-DD 格式value值补充年份
     */
    public static Map<String,String> specialTimeConvert(String field,String value){
        // Returns a two-entry map under the keys field and value, pre-filled with the inputs so a
        // null or empty field comes back as given.
        Map<String,String> map = new HashMap<>(2);
        map.put("field",field);
        map.put("value",value);
       if (field == null || field.isEmpty()){
           return map;
       }
       field = field.trim();
       // A bracketed date field such as 日期[月] becomes its time function and its value is cut down
       // by convertTimeValue, so value '07' gives 7.
       String timeFunction = specialTimeMap.get(field);
       map.put("field",timeFunction != null ? timeFunction:field);
       if (timeFunction != null ){
           map.put("field",timeFunction);
           String tmp = convertTimeValue(value,timeFunction);
           map.put("value",tmp);
       }else{
           // The bare 日期 field keeps its name; only an MM-DD value is given a year.
           if ("日期".equals(field)){
            map.put("value",formatDateStr(value));
           }
           map.put("field",field);
       }
       return map;
    }

    private static String formatDateStr(String value) {
        return supplementYearForMmDdFormat(value);
    }

    /**
     * 补充MM-DD格式的年份
     * 方法功能：输入value传'07-13'这样的格式，读取基准时间的年份&月份；
     * 月份小于等于基准月份时使用基准年份，否则使用上一年
     * @param value 输入日期字符串，格式如 '07-13'
     * @return 补充年份后带单引号的日期字符串，格式如 'yyyy-07-13'，如果输入格式不符合要求则返回原值
     */
    public static String supplementYearForMmDdFormat(String value) {
        // With a base month of 5, '03-13' takes the base year and '07-13' the year before, and the
        // result is a quoted yyyy-MM-dd string.
        if (value == null || value.isEmpty()) {
            return value;
        }
        // 去除字符串两端的单引号
        String cleanValue = value.replaceAll("^'|'$", "");

        // 检查格式是否为MM-DD格式
        if (!cleanValue.matches("\\d{2}-\\d{2}")) {
            return value; // 格式不正确，返回原始值
        }

        // An impossible day such as 02-30 makes LocalDate.of throw, and the catch returns the
        // original value.
        try {
            String[] parts = cleanValue.split("-");
            int month = Integer.parseInt(parts[0]);
            int day = Integer.parseInt(parts[1]);

            // 获取基准日期
            LocalDate currentDate = DateParseUtil.getBaseLocalDate();
            int currentMonth = currentDate.getMonthValue();
            int currentYear = currentDate.getYear();

            // 根据规则确定年份：月份小于等于基准月份则使用基准年份，否则使用上一年
            int targetYear = (month > currentMonth) ? currentYear - 1 : currentYear;

            // 通过年月日构造 LocalDate
            LocalDate resultDate = LocalDate.of(targetYear, month, day);

            // 格式化为 yyyy-MM-dd 格式
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            return "'"+resultDate.format(formatter)+"'";
        } catch (Exception e) {
            // 解析失败返回原始值
            return value;
        }
    }

    /**
     * Reduces a time value to the bare number the time function compares against. After the outer
     * quotes and the 年, 月 and 日 characters are removed, a hyphenated value is split and DAYOFMONTH
     * keeps the third part, MONTH the second and YEAR the first; other functions keep the whole
     * text.
     */
    @NotNull
    private static String convertTimeValue(String value, String timeFunction) {
        String tmp = value.replaceAll("^'|'$", "");
        tmp = tmp.replaceAll("年", "").replaceAll("月", "").replaceAll("日", "");
        if (tmp.contains("-")){ //这里的-可能是连接的年月日格式
            String[] split = tmp.split("-");
            String year = split[0];
            String month = "";
            String day = "";
            if (split.length > 1){
                month = split[1];
                if (split.length > 2){
                    day = split[2];
                }
            }

            if ("DAYOFMONTH(日期)".equals(timeFunction)){
                tmp = day;
            }
            else if ("MONTH(日期)".equals(timeFunction)){
                tmp = month;
            }
            else if ("YEAR(日期)".equals(timeFunction)){
                tmp = year;
            }
        }

        // Only one leading zero is removed: 07 becomes 7 and 00 becomes 0.
        if ("DAYOFMONTH(日期)".equals(timeFunction) || "MONTH(日期)".equals(timeFunction)){
            if (tmp.startsWith("0")){ //去掉前面的0
                tmp = tmp.substring(1);
            }
        } else if ("QUARTER(日期)".equals(timeFunction)){
            // For QUARTER a two-part value containing Q, such as Y-Q2, keeps Q2, and the Q is then
            // dropped to leave 2.
            if (tmp.contains("-") && tmp.split("-").length == 2
                    && (tmp.contains("q") || tmp.contains("Q"))){//这里的-可能是季度 Q1这种格式 去掉Q1前面的年份
                tmp = tmp.split("-")[1];
            }

            if (tmp.startsWith("Q") || tmp.startsWith("q")){ //去掉Q1是的Q
                tmp = tmp.substring(1);
            }
        }
        return tmp;
    }

    /**
     * 半年转换规则（只接受 = 操作符）
     */
  public static String halfYearConvert(String field,String value,SqlComparatorEnum sqlComparatorEnum){
        // Returns a month-range condition for a half-year equality, or null when the field is not
        // a half-year function, the operator is not EQUALS, or the value names neither H1 nor H2.
        // The contains checks are case-sensitive, so in lower case only an exact h1 or h2 matches.
        if (field !=null && field.startsWith("HALFYEAR(日期)")){
            if (sqlComparatorEnum == SqlComparatorEnum.EQUALS){ //只接受等于
                if ("H1".equalsIgnoreCase(value) || value.contains("H1")){
                    return "MONTH(日期) >= 1 AND MONTH(日期) <= 6" ;
                }else if ("H2".equalsIgnoreCase(value) || value.contains("H2")){
                    return "MONTH(日期) >= 7 AND MONTH(日期) <= 12" ;
                }
            }
        }
        return null;
  }
  /**
   * Keys are matched exactly; specialTimeConvert trims the field before the lookup,
   * specialTimeINConvert does not.
   */
  private static final Map<String,String> specialTimeMap = new HashMap<>(8);
    static {
        specialTimeMap.put("日期[日]","DAYOFMONTH(日期)");
        specialTimeMap.put("日期[月]","MONTH(日期)");
        specialTimeMap.put("日期[季]","QUARTER(日期)");
        specialTimeMap.put("日期[年]","YEAR(日期)");
        specialTimeMap.put("日期[半年]","HALFYEAR(日期)");
    }

    public static Map<String,String> specialTimeINConvert(String field, ChatDslParser.StringListContext stringListContext){
        // Returns null for fields that are not bracketed date fields.
        String timeFunction = specialTimeMap.get(field);
        if ( timeFunction == null ){
            return null;
        }
        Map<String,String> map = new HashMap<>(2);
        //半年转换一下
        if (timeFunction.equals("HALFYEAR(日期)")){
            map.put("field","MONTH(日期)");
            List<TerminalNode> parameters = stringListContext.STRING();
            List<String> newparam = new ArrayList<>(parameters.size());
            parameters.forEach(parameter -> {
                if (parameter.getText() != null && parameter.getText().toUpperCase().contains("H1")){
                    newparam.add("1,2,3,4,5,6");
                }else if (parameter.getText() != null && parameter.getText().toUpperCase().contains("H2")){
                    newparam.add("7,8,9,10,11,12");
                }
            } );
            map.put("values",String.join(",",newparam));
        }else{
            map.put("field",timeFunction);
            List<TerminalNode> parameters = stringListContext.STRING();
            List<String> newparam = new ArrayList<>(parameters.size());
            parameters.forEach(parameter -> {
               // Each value is reduced by convertTimeValue and joined with commas, without quotes, under
               // the key "values".
               newparam.add( convertTimeValue(parameter.getText(),timeFunction) );
            } );
            map.put("values", String.join(",",newparam));
        }
        return map;
    }
}
