/*
 * Splits a statement of the form QUERY ... FILTER ... AGGREGATE ... into its three trimmed
 * sections with a single regex and returns them in QueryComponents. The query and filter parts can
 * be replaced afterwards while the aggregate stays fixed, and toString rebuilds the statement in
 * keyword form.
 */
package kd.ai.chatbi.dslengine.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only; main is a demo.
 */
public class QueryComponentExtractor {

    // 定义结果容器类
    public static class QueryComponents {
        private  String query;
        private  String filter;
        private  final String aggregate;

        public QueryComponents(String query, String filter, String aggregate) {
            this.query = query;
            this.filter = filter;
            this.aggregate = aggregate;
        }

        @Override
        public String toString() {
            // Reassembles the three parts with their keywords, reflecting any changes made through
            // the setters.
            return "QUERY " + query +
                    " FILTER " + filter + " "+
                    "AGGREGATE " + aggregate;
        }

        // getter方法
        public String getQuery() { return query; }
        public String getFilter() { return filter; }
        public String getAggregate() { return aggregate; }
        public void setQuery(String query) {
            this.query = query;
        }

        public void setFilter(String filter) {
            this.filter = filter;
        }
    }

    /**
     * 提取QUERY、FILTER、AGGREGATE组件
     *
     * @param input 输入字符串，格式: QUERY 字段 FILTER 条件 AGGREGATE 聚合
     * @return QueryComponents对象，包含三个提取的组件
     * @throws IllegalArgumentException 如果输入格式不符合要求
     */
    public static QueryComponents extractComponents(String input) {
        // 1. 修剪输入并移除末尾的分号（如果有）
        String processed = input.trim().replaceFirst(";\\s*$", "");

        // 2. 检查是否为空
        if (processed.isEmpty()) {
            // Only a trailing semicolon is removed before this check, so ";" alone is reported as
            // empty here.
            throw new IllegalArgumentException("输入字符串为空");
        }

        // 3. 定义正则表达式模式
        // 使用非贪婪匹配，确保每个组件都能正确提取
        String regex = "^QUERY\\s+(.*?)\\s+FILTER\\s+(.*?)\\s+AGGREGATE\\s+(.*)$";
        // Keywords are upper-case and need whitespace on both sides; DOTALL lets sections span
        // lines, and the reluctant groups end QUERY at the first FILTER and FILTER at the first
        // AGGREGATE, so a later AGGREGATE falls into the last section.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(processed);

        // 4. 验证并提取
        if (matcher.matches()) {
            String queryPart = matcher.group(1).trim();
            String filterPart = matcher.group(2).trim();
            String aggregatePart = matcher.group(3).trim();

            return new QueryComponents(queryPart, filterPart, aggregatePart);
        } else {
            // 5. 如果格式不匹配，提供详细错误信息
            throw new IllegalArgumentException(
                    "输入格式错误：必须包含QUERY、FILTER、AGGREGATE关键词且顺序正确"
            );
        }
    }

    /**
     * The lower-case kc_topn call stays inside the filter text, since only the section keywords
     * are parsed.
     */
    public static void main(String[] args) {
        // 测试用例
        String input = "QUERY A,B,C FILTER A= B and 机构 = kc_topn(销售收入,5) AGGREGATE 月 ";

        try {
            QueryComponents components = extractComponents(input);

            System.out.println("解析结果：");
            System.out.println(components);
            System.out.println(" 单独提取：");
            System.out.println("Query: " + components.getQuery());
            System.out.println("Filter: " + components.getFilter());
            System.out.println("Aggregate: " + components.getAggregate());
        } catch (IllegalArgumentException e) {
            System.err.println("解析失败: " + e.getMessage());
        }
    }

}
