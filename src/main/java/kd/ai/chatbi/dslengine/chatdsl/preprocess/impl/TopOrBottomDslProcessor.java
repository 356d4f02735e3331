/*
 * Moves KC_TopN and KC_BottomN conditions out of a query's filter and into its query list. The
 * filter is cut at AND, and the parts that mention either function are taken out. Each removed
 * part is handled by its shape: an OR group, a column = function test, or an IN / NOT IN list.
 * Each handled part appends its column and function text to the query and may add column = 'EVERY'
 * tests to the rest of the filter; the statement is then rebuilt from its components.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessingContext;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessor;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.ai.chatbi.dslengine.utils.QueryComponentExtractor;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TopOrBottomDslProcessor implements DslPreProcessor {

    public TopOrBottomDslProcessor() {

    }

    @Override
    public ChatDslDetail process(DslPreProcessingContext context) {
        ChatDslDetail chatDslDetail = context.getChatDslDetail();
        if (chatDslDetail != null) {
            try {
                // topN 和 bottomN 函数处理
                String mainDsl = chatDslDetail.getMainDsl();

                String replaceMainDsl = processTopNAndBottomN(mainDsl);

                LogDebug.info("DSL前处理,TopN和BottomN函数处理结果: " + replaceMainDsl);

                chatDslDetail.setMainDsl(replaceMainDsl);

            } catch (Exception e) {
                // The cause is logged here before it is rethrown as a KDException with the
                // TopN/BottomN error code.
                LogDebug.info("DSL前处理,TopN和BottomN函数处理异常: " + e.getMessage());
                throw new KDException(
                        new ErrorCode(ErrorCodeEnum.DSLPREPROCESS_TOPNANDBOTTOMN_ERROR.getErrorCode(), "DSL预处理TopNAndBottom函数处理异常：" + e.getMessage()));
            }
        }
        return chatDslDetail;
    }

    /**
     * 检查条件表达式是否包含 TopN/BottomN 函数，并进行重构
     *
     * @param mainDsl DSL语句
     * @return 修改后的DSL语句
     */
    private String processTopNAndBottomN(String mainDsl) {
        // 提取 Query和Filter
        QueryComponentExtractor.QueryComponents queryComponents = QueryComponentExtractor.extractComponents(mainDsl);
        // Filter不为空才处理
        if (queryComponents.getFilter() != null) {
            String filterCondition = queryComponents.getFilter();
            // 检查条件中是否包含 TopN/BottomN 函数
            if (filterCondition != null && (filterCondition.contains("KC_TopN") || filterCondition.contains("KC_BottomN"))) {
                // 提取 KC_TopN/KC_BottomN 表达式
                Map<String, Object> extractTopNAndBottomN = removeKCFunctions(filterCondition);

                // removeKCFunctions builds this list itself, so the unchecked cast holds. Each
                // entry is one AND part with its surrounding spaces still on it.
                List<String> removedExpressions = (List<String>) extractTopNAndBottomN.get("removedExpressions");
                // 更新后面的处理条件语句，去除KC_TopN or KC_BottomN的语句
                String conditionNew = (String) extractTopNAndBottomN.get("condition");

                // 遍历每个表达式
                for (String condition : removedExpressions) {

                    // 如果条件中包含OR
                    if (condition.contains(" OR ")) {
                        // 去除外层多余的括号
                        condition = condition.trim();
                        // A part that starts with "(" and ends with ")" loses one character from
                        // each end, so "(日期 = KC_TopN(销售额, 3) OR 地区 = '华东')" becomes its inner
                        // text.
                        if (condition.startsWith("(") && condition.endsWith(")")) {
                            condition = condition.substring(1, condition.length() - 1);
                        }
                        // The separator needs a space on each side, so the OR must be uppercase
                        // and spaced as the keyword step leaves it.
                        String[] conditions = condition.split(" OR ");
                        // Sets drop duplicates and do not keep order, so the items appended to the
                        // query can come out in any order.
                        Set<String> addFieldSet = new HashSet<>(4);
                        Set<String> conditionSet = new HashSet<>(4);
                        for (String c : conditions) {
                            // 检查条件中是否包含 TopN/BottomN 函数
                            if (c.contains("KC_TopN") || c.contains("KC_BottomN")) {
                                // Only a part with exactly one "=" is used. "日期 = KC_TopN(销售额, 3)"
                                // gives column 日期 and function KC_TopN(销售额, 3); other KC parts are
                                // dropped.
                                String[] split = c.split("=");
                                if (split.length == 2) {
                                    String column = split[0].trim();
                                    String function = split[1].trim();
                                    // 添加到查询字段里
                                    addFieldSet.add(column);
                                    // 作为过滤字段
                                    conditionSet.add(function);
                                }
                            } else {
                                // Plain OR branches are kept whole and, like the functions, are
                                // appended to the query rather than the filter.
                                conditionSet.add(c);
                            }
                        }
                        // 将提取的字段添加到查询字段后面
                        if (!addFieldSet.isEmpty() && !conditionSet.isEmpty()) {
                            String newQuery = queryComponents.getQuery() + " , " + String.join(" , ", addFieldSet) + " , " + String.join(" , ", conditionSet);
                            queryComponents.setQuery(newQuery);

                            // 日期字段构成 'EVERY' 的filter条件
                            List<String> collect = addFieldSet.stream().filter(field -> "日期".equals(field))
                                    .map(f -> f + " = 'EVERY'").collect(Collectors.toList());
                            if (!collect.isEmpty()) {
                                // With no remaining filter, the EVERY tests become the whole
                                // filter; otherwise they are ANDed on as one parenthesized OR
                                // group.
                                if (StringUtils.isBlank(conditionNew)) {
                                    conditionNew = String.join(" OR ", collect);
                                } else {
                                    conditionNew = conditionNew + " AND ( " + String.join(" OR ", collect) + " ) ";
                                }
                            }

                            // 更新 filter
                            queryComponents.setFilter(conditionNew);
                        }

                    } else if (condition.contains("=")) {
                        // 按等号拆分出字段和函数
                        String[] split = condition.split("=");
                        // A single-"=" case such as "地区 = KC_BottomN(销售额, 5)" appends " , 地区 ,
                        // KC_BottomN(销售额, 5)" to the query and adds 地区 = 'EVERY' to the filter. A
                        // part with more than one "=" changes nothing.
                        if (split.length == 2) {
                            // 操作前要提取出来
                            String column = split[0].trim();
                            String function = split[1].trim();
                            // 不是日期的Top/BottomN的的字段，就要搞成'EVERY' 构成的filter条件
                            if (!"日期".equals(column)) {
                                // conditionNew carries over between loop passes, so each handled
                                // expression adds to what earlier ones wrote, and the filter is
                                // rewritten from it each time.
                                if (StringUtils.isBlank(conditionNew)) {
                                    conditionNew = column + " = 'EVERY'";
                                } else {
                                    conditionNew = conditionNew + " AND " + column + " = 'EVERY' ";
                                }

                            }
                            // 替换Query
                            String newQuery = queryComponents.getQuery() + " , " + column + " , " + function;
                            queryComponents.setQuery(newQuery);
                            // 更新Filter
                            queryComponents.setFilter(conditionNew);
                        }

                    } else if (condition.contains("NOT IN") || condition.contains("IN")) {
                        // Only the function calls themselves are kept from the list; for example,
                        // "地区 IN (KC_TopN(销售额, 3))" yields KC_TopN(销售额, 3).
                        List<String> topNAndBottomNColumns = getTopNAndBottomNColumns(condition);
                        String column = "";
                        if (condition.contains("NOT IN")) {
                            // 分割出左边的
                            String[] notIns = condition.split("\\bNOT IN\\b");
                            if (notIns.length == 2) {
                                column = notIns[0].trim();
                            }
                        } else if (condition.contains("IN")) {
                            // 分割出左边的
                            String[] ins = condition.split("\\bIN\\b");
                            if (ins.length == 2) {
                                column = ins[0].trim();
                            }
                        }
                        // 不是日期的Top/BottomN的的字段，就要搞成'EVERY' 构成的filter条件
                        if (!"日期".equals(column)) {
                            if (StringUtils.isBlank(conditionNew)) {
                                conditionNew = column + " = 'EVERY'";
                            } else {
                                conditionNew = conditionNew + " AND " + column + " = 'EVERY' ";
                            }
                        }
                        // Continuing the IN example, the query gains " , 地区 , KC_TopN(销售额, 3)" and
                        // the filter gains 地区 = 'EVERY'.
                        String newQuery = queryComponents.getQuery() + " , " + column + " , " + String.join(" , ", topNAndBottomNColumns);
                        queryComponents.setQuery(newQuery);
                        // 更新Filter
                        queryComponents.setFilter(conditionNew);
                    }
                }
                // This is reached only when a KC function name was found in the filter, and the
                // DSL is rebuilt from the changed components.
                return queryComponents.toString();
            }
        }
        // Without a filter, or without either function name spelled exactly, the input comes back
        // unchanged.
        return mainDsl;
    }

    /**
     * 移除 KC_TopN 和 KC_BottomN 函数调用所在的条件
     *
     * @param condition 原始条件表达式
     * @return 包含被移除的表达式(removedExpressions)和剩余条件(condition)的 map
     */
    private Map<String, Object> removeKCFunctions(String condition) {
        Map<String, Object> map = new HashMap<>(2);
        // 按照 AND 分割条件
        String[] ands = condition.split("\\bAND\\b");
        List<String> removedExpressions = new ArrayList<>(4);
        List<String> conditionNew = new ArrayList<>(4);
        // 遍历每个条件，检查是否是 TopN/BottomN 的查询条件
        for (String cond : ands) {
            if (cond.contains("KC_TopN") || cond.contains("KC_BottomN")) {
                // 添加到移除的表达式列表中
                removedExpressions.add(cond);
            } else {
                // 添加到新条件列表中
                conditionNew.add(cond);
            }
        }
        // 将结果放入 map 中
        map.put("removedExpressions", removedExpressions);
        // When every part is removed, the joined condition is empty, which the caller treats as
        // blank and replaces with the EVERY tests alone.
        map.put("condition", String.join(" AND ", conditionNew));

        return map;
    }

    /**
     * 提取 KC_TopN 或 KC_BottomN 函数的完整字符串
     *
     * @param condition 条件表达式
     * @return 包含 KC_TopN 或 KC_BottomN 完整函数字符串的列表
     */
    private List<String> getTopNAndBottomNColumns(String condition) {
        // 正则表达式匹配 TopN 和 BottomN 函数
        String regex = "(KC_TopN|KC_BottomN)\\(\\s*([^,)]+)\\s*,\\s*(\\d+)\\s*\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(condition);

        List<String> functions = new ArrayList<>(4);
        // 提取 KC_TopN 或 KC_BottomN 函数的完整字符串
        while (matcher.find()) {
            String fullFunction = matcher.group(0);
            functions.add(fullFunction);
        }

        return functions;
    }
}
