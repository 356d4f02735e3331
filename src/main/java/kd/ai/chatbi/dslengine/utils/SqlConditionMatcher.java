/*
 * Checks whether every atomic comparison in one SQL-like condition string also appears in another.
 * Both strings are first rebuilt by regex into a compact form. In it each field, operator and
 * value are joined with no spaces, and the AND/OR words found are placed between them in upper
 * case. Each atomic condition of the rebuilt sub-condition is then looked up in the rebuilt full
 * condition with a whole-condition regex. Only the presence of each comparison counts, not how the
 * sub-condition combines them.
 */
package kd.ai.chatbi.dslengine.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlConditionMatcher {

    // 条件匹配正则表达式
    private static final Pattern CONDITION_PATTERN = Pattern.compile(
            "([\\w\\u4e00-\\u9fa5]+)\\s*([<>!=]+)\\s*('[^']*'|\\d+)",
            Pattern.CASE_INSENSITIVE
    );

    // 逻辑操作符匹配正则
    private static final Pattern LOGICAL_OP_PATTERN = Pattern.compile(
            "\\s*(AND|OR)\\s*",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * 提取逻辑操作符序列
     */
    private static List<String> extractLogicalOperators(String condition) {
        List<String> operators = new ArrayList<>();
        Matcher matcher = LOGICAL_OP_PATTERN.matcher(condition);
        int lastEnd = 0;

        while (matcher.find()) {
            // 确保操作符不在引号内
            String before = condition.substring(lastEnd, matcher.start());
            // A match is kept only when the text since the previous match's end holds an even
            // number of single quotes. The count restarts after every match, kept or skipped,
            // because lastEnd moves on in both cases.
            if (countQuotes(before) % 2 == 0) {
                operators.add(matcher.group(1).toUpperCase());
            }
            lastEnd = matcher.end();
        }

        return operators;
    }

    /**
     * 提取原子条件列表
     */
    private static List<Condition> extractAtomicConditions(String condition) {
        List<Condition> conditions = new ArrayList<>();
        Matcher matcher = CONDITION_PATTERN.matcher(condition);
        int lastEnd = 0;

        while (matcher.find()) {
            // 确保条件不在引号内
            String before = condition.substring(lastEnd, matcher.start());
            // The same quote-parity check as for operators applies here. A quoted value such as '张
            // 三' is consumed whole by the value group, so text inside it never starts a new match.
            if (countQuotes(before) % 2 == 0) {
                String field = matcher.group(1).trim();
                String operator = matcher.group(2).trim();
                String value = matcher.group(3).trim();
                conditions.add(new Condition(field, operator, value));
            }
            lastEnd = matcher.end();
        }

        return conditions;
    }

    /**
     * 计算字符串中的引号数量
     */
    private static int countQuotes(String str) {
        // Counts only single quotes, the one quote character the value group of CONDITION_PATTERN
        // recognises.
        int count = 0;
        for (char c : str.toCharArray()) {
            if (c == '\'') {
                count++;
            }
        }
        return count;
    }

    /**
     * 标准化SQL条件（处理空格和大小写）
     */
    private static String normalizeCondition(String condition) {
        // 1. 提取所有原子条件和操作符
        List<Condition> conditions = extractAtomicConditions(condition);
        // Operators are listed separately and later paired with conditions by index: the i-th
        // operator goes after the i-th condition.
        List<String> operators = extractLogicalOperators(condition);

        // 2. 重新构建标准化条件字符串
        StringBuilder sb = new StringBuilder();
        // Example: "AA >= 'BB' AND CC = 'DD'" yields AA>='BB' and CC='DD' with one AND, rebuilt as
        // "AA>='BB' AND CC='DD'". A condition beyond the operator count gets no trailing operator.
        for (int i = 0; i < conditions.size(); i++) {
            Condition cond = conditions.get(i);
            sb.append(cond.field)
                    .append(cond.operator)
                    .append(cond.value);

            if (i < operators.size()) {
                sb.append(" ").append(operators.get(i)).append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * 判断子条件和表达式是否在主条件和表达式中
     * @param fullCondition 完整条件表达式（包含逻辑关系）
     * @param subCondition 子条件表达式
     * @return 如果所有子条件都存在于完整条件中则返回true
     */
    public static boolean matchesCondition(String fullCondition, String subCondition) {
        if (fullCondition == null || subCondition == null) {
            return false;
        }

        // 标准化条件（处理空格和大小写）
        String normalizedFull = normalizeCondition(fullCondition);
        String normalizedSub = normalizeCondition(subCondition);

        // 提取子条件的原子条件
        List<Condition> subConditions = extractAtomicConditions(normalizedSub);

        // 检查每个子条件是否存在于完整条件中
        for (Condition cond : subConditions) {
            // 构建字段操作值表达式
            String pattern = "(?<![\\w\\u4e00-\\u9fa5])" + cond.field +
                    Pattern.quote(cond.operator) +
                    Pattern.quote(cond.value) + "(?![\\w\\u4e00-\\u9fa5])";

            // The field is not quoted because CONDITION_PATTERN only allows word and CJK
            // characters in it. The look-arounds make it match whole conditions only, so 分数>9
            // does not match 分数>90, and field case is ignored.
            if (!Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(normalizedFull).find()) {
                // One missing comparison is enough to fail the whole match.
                return false;
            }
        }

        // Also reached when the sub-condition has no recognisable comparison, such as an empty
        // string, so that case yields true.
        return true;
    }

    /**
     * 原子条件表示
     */
    private static class Condition {
        /**
         * Holds the three regex groups; the value keeps its quotes, so '30' and 30 count as
         * different values.
         */
        String field;
        String operator;
        String value;

        Condition(String field, String operator, String value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    // 测试方法
    public static void main(String[] args) {
        // 测试用例
        String fullCondition = "AA >= 'BB' AND CC = 'DD' AND 责任单位 = '机构名称'";

        // 子条件测试
        String subCondition1 = "责任单位='机构名称'";
        String subCondition2 = "AA >= 'BB' OR 责任单位='机构名称'";
        String subCondition3 = "CC < '100' AND 责任单位='机构名称'";
        String subCondition4 = "DD > '50'";

        System.out.println("匹配1: " + matchesCondition(fullCondition, subCondition1));  // true
        // True although the sub-condition uses OR, because both comparisons occur in the full
        // condition and the operator is not compared.
        System.out.println("匹配2: " + matchesCondition(fullCondition, subCondition2));  // true
        // False because the full condition has CC='DD', not CC<'100'.
        System.out.println("匹配3: " + matchesCondition(fullCondition, subCondition3));  // false
        // False: DD occurs in the full condition only as a quoted value, never as a field.
        System.out.println("匹配4: " + matchesCondition(fullCondition, subCondition4));  // false

        // 复杂条件测试
        String complexCondition = "姓名='张 三' AND 年龄>=30 OR 城市='北 京'";
        String subCondition5 = "姓名='张 三'";
        String subCondition6 = "城市='北 京'";

        // The space inside the quotes survives normalization because the value group takes the
        // quoted text as it is.
        System.out.println("匹配5: " + matchesCondition(complexCondition, subCondition5));  // true
        System.out.println("匹配6: " + matchesCondition(complexCondition, subCondition6));  // true

        // 多操作符测试
        String multiOpCondition = "分数>90 AND 评级<>'C' OR 状态!='正常'";
        String subCondition7 = "分数>90";
        String subCondition8 = "评级<>'C'";

        System.out.println("匹配7: " + matchesCondition(multiOpCondition, subCondition7));  // true
        System.out.println("匹配8: " + matchesCondition(multiOpCondition, subCondition8));  // true
    }
}
