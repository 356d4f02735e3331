/*
 * Registers the Aviator function "k_updateFilter", which sets a column = 'value' condition in a
 * SQL string. It replaces the first existing condition on that column. Failing that, it puts the
 * condition right after WHERE, and failing that, it inserts a WHERE clause at the end of the FROM
 * section. The column is written as given, and the value is always wrapped in single quotes.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorObject;
import com.googlecode.aviator.runtime.type.AviatorString;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KUpdateFilterFunction extends AbstractFunction {

    @Override
    public AviatorObject call(Map<String, Object> env, AviatorObject arg1, AviatorObject arg2, AviatorObject arg3) {
        // 获取参数并转换为字符串
        String sql = FunctionUtils.getStringValue(arg1, env);
        String column = FunctionUtils.getStringValue(arg2, env);
        String value = FunctionUtils.getStringValue(arg3, env);
        // 转义单引号，避免值破坏SQL字符串字面量
        String safeValue = value == null ? null : value.replace("'", "''");

        // 构建正则表达式，匹配指定列的条件（忽略大小写）
        String existingConditionRegex = String.format("(?<![\\w\\u4e00-\\u9fa5])%s\\s*=\\s*('[^']*'|\"[^\"]*\"|[^\\s'\"]+)", Pattern.quote(column));
        // Pattern.quote matches the column name literally, and CASE_INSENSITIVE lets "ID = 1"
        // match column "id". The look-behind keeps a longer column ending in the name from
        // matching, and an unquoted value ends at the first space.
        Pattern existingPattern = Pattern.compile(existingConditionRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = existingPattern.matcher(sql);

        if (matcher.find()) {
            // 替换已存在的条件值
            String newCondition = String.format("%s = '%s'", column, safeValue);
            // quoteReplacement keeps $ or \ in the value from being read as group references. Only
            // the first match changes, so a second condition on the same column keeps its old
            // value.
            sql = matcher.replaceFirst(Matcher.quoteReplacement(newCondition));
        } else {
            // 查找WHERE子句位置
            String newCondition = String.format("%s = '%s'", column, safeValue);
            // This is a plain text search for the first " where ", with a space required on both
            // sides, so the keyword followed by a newline is not found.
            int whereIndex = sql.toLowerCase().indexOf(" where ");
            
            if (whereIndex > 0) {
                // 如果存在WHERE子句，在WHERE之后、原有条件之前插入新条件
                sql = sql.substring(0, whereIndex + 7) + newCondition + " AND " + sql.substring(whereIndex + 7);
            } else {
                // 如果不存在WHERE子句，查找FROM子句
                int fromIndex = sql.toLowerCase().indexOf(" from ");
                // With neither WHERE nor FROM found, the SQL is returned unchanged.
                if (fromIndex > 0) {
                    // 在FROM子句之后找到合适的位置添加WHERE子句
                    int whereInsertPos = findEndOfFromClause(sql, fromIndex);
                    sql = sql.substring(0, whereInsertPos) + " WHERE " + newCondition + sql.substring(whereInsertPos);
                }
            }
        }

        // 将结果返回为 AviatorString
        return new AviatorString(sql);
    }

    // 辅助方法：找到FROM子句的结束位置
    private int findEndOfFromClause(String sql, int fromIndex) {
        String lowerSql = sql.toLowerCase();
        int[] clauseStarts = {
            lowerSql.indexOf(" where ", fromIndex),
            lowerSql.indexOf(" group by ", fromIndex),
            lowerSql.indexOf(" order by ", fromIndex),
            lowerSql.indexOf(" having ", fromIndex),
            lowerSql.indexOf(" limit ", fromIndex),
            lowerSql.indexOf(";", fromIndex)
        };

        // 找到最早出现的子句
        int minPos = sql.length();
        // Picks the earliest later clause marker, or the string end. The check pos > 0 skips the
        // -1 from a missed indexOf. Example: "select a from t group by a" gets " WHERE b = 'x'"
        // inserted before " group by".
        for (int pos : clauseStarts) {
            if (pos > 0 && pos < minPos) {
                minPos = pos;
            }
        }
        return minPos;
    }


    @Override
    public String getName() {
        return "k_updateFilter";
    }
}
