/*
 * Drives the ChatDsl parser from start to finish. parseToQueryModel turns a QUERY … FILTER …
 * AGGREGATE text into a BusinessQueryModel. The tests read back how fields and functions were
 * split, the rewritten filter, the aggregate fields and level, the filter fields and the SQL. The
 * DateParseUtil base date is pinned before each test and cleared after it, so date handling stays
 * repeatable and the setting cannot leak. One test drives DSLToSQLVisitor directly to show that a
 * reused visitor keeps no state between queries.
 */
package kd.ai.chatbi.dslengine.chatdsl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslLexer;
import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslParser;
import kd.ai.chatbi.dslengine.utils.DateParseUtil;
import kd.bos.exception.KDException;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DslParseHelperTest {

    /**
     * Fixes "today" at 2024-05-15 so any date-dependent rewriting during parsing gives the same
     * result on every run.
     */
    @BeforeEach
    void fixDate() {
        DateParseUtil.setBaseDate(LocalDate.of(2024, 5, 15));
    }

    @AfterEach
    void clearDate() {
        DateParseUtil.clearBaseDate();
    }

    private static BusinessQueryModel parse(String dsl) {
        return DslParseHelper.parseToQueryModel(dsl, "sales");
    }

    @Test
    void parsesFieldsFunctionsFilterAndAggregate() {
        // KC_ calls go to the function list and other names to the field list. In the filter,
        // 日期[年] = '2024' becomes YEAR(日期) = 2024 with the quotes dropped.
        BusinessQueryModel model = parse("QUERY 销售金额, 机构名称, KC_Ranking(销售收入, DESC) "
                + "FILTER 机构名称 IN ('华东','华南') AND 日期[年] = '2024' AGGREGATE 机构名称, 日期[月]");

        assertEquals(Arrays.asList("销售金额", "机构名称"), model.getFields());
        assertEquals(Collections.singletonList("KC_Ranking(销售收入,DESC)"), model.getFunctions());
        assertEquals("机构名称 IN ('华东','华南') AND YEAR(日期) = 2024", model.getFilterCondition());
        // aggregate fields after the first carry no leading space
        assertEquals(Arrays.asList("机构名称", "日期[月]"), model.getAggregateFields());
        // The level comes from the date part among the aggregate fields: 日期[月] gives MONTH.
        assertEquals("MONTH", model.getQueryAggLevel());
        // Filter fields are kept as written, bracketed date part included, in the order they
        // appear.
        assertEquals(Arrays.asList("机构名称", "日期[年]"), model.getFilterConditionFields());
        // No GROUP BY appears in the SQL. The aggregate fields only set the level, and buildSQL
        // emits just SELECT, FROM and WHERE here.
        assertEquals("SELECT 销售金额, 机构名称, KC_Ranking(销售收入,DESC)\n FROM sales\n"
                + " WHERE 机构名称 IN ('华东','华南') AND YEAR(日期) = 2024", model.buildSQL());
    }

    @Test
    void everyComparisonOperator() {
        BusinessQueryModel model = parse("QUERY a FILTER a > 1 AND b < 2 AND c >= 3 AND d <= 4 AND e <> 'x' "
                + "AND f != 'y' AND g not in ('p') AGGREGATE a");

        // Operators are normalised: != becomes <>, a lower-case not in becomes NOT IN, and the
        // rest pass through unchanged.
        assertEquals("a > 1 AND b < 2 AND c >= 3 AND d <= 4 AND e <> 'x' AND f <> 'y' AND g NOT IN ('p')",
                model.getFilterCondition());
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), model.getFilterConditionFields());
    }

    @Test
    void datePartsBecomeTimeFunctions() {
        BusinessQueryModel model = parse("QUERY a FILTER 日期[年] = '2024' AND 日期[月] IN ('2024-03','2024-04') "
                + "AND 日期[季] NOT IN ('Q1') AND 日期[半年] = 'H2' AND 日期[日] = '2024-05-03' AGGREGATE a");
        // Each date part maps to a function and its value to a number: '2024-03' gives month 3,
        // 'Q1' gives quarter 1 and '2024-05-03' gives day 3. A single half year H2 becomes the
        // range MONTH >= 7 AND MONTH <= 12.
        assertEquals("YEAR(日期) = 2024 AND MONTH(日期) IN ( 3,4 ) AND QUARTER(日期) NOT IN ( 1 ) "
                + "AND MONTH(日期) >= 7 AND MONTH(日期) <= 12 AND DAYOFMONTH(日期) = 3", model.getFilterCondition());

        // Under IN, a half year expands to its six months instead, so H1 gives 1 through 6.
        // Aggregating on 日期[半年] yields HALF_YEAR.
        BusinessQueryModel halfYear = parse("QUERY a FILTER 日期[年] = '2024' AND 日期[半年] IN ('H1') AGGREGATE 日期[半年]");
        assertEquals("YEAR(日期) = 2024 AND MONTH(日期) IN ( 1,2,3,4,5,6 )", halfYear.getFilterCondition());
        assertEquals("HALF_YEAR", halfYear.getQueryAggLevel());
    }

    @Test
    void parenthesesKeepOrInsideAnd() {
        // Parentheses are kept, a lower-case or is upper-cased, and aggregating only on 日期[年]
        // gives level YEAR.
        BusinessQueryModel model = parse("QUERY a FILTER (机构名称 = '华东' or 机构名称 = '华南') AND 销售金额 > 100 AGGREGATE 日期[年]");
        assertEquals("(机构名称 = '华东' OR 机构名称 = '华南') AND 销售金额 > 100", model.getFilterCondition());
        assertEquals("YEAR", model.getQueryAggLevel());
    }

    @Test
    void countAloneSelectsItsField() {
        // COUNT is not kept as a function. Its argument becomes both a plain field and a count
        // field, so the SQL selects 物流费 without COUNT.
        BusinessQueryModel model = parse("QUERY COUNT(物流费) FILTER 日期[年] = '2024' AGGREGATE 日期[季]");
        assertEquals(Collections.singletonList("物流费"), model.getFields());
        assertEquals(Collections.singletonList("物流费"), model.getCountFields());
        assertTrue(model.getFunctions().isEmpty());
        assertTrue(model.buildSQL().startsWith("SELECT 物流费\n"));
    }

    @Test
    void trendSumAndMetricRatio() {
        // KC_Trend keeps only its metric in the function list and adds an ascending order on the
        // date column. SUM stays as written. KC_MetricRatio keeps its call, and its two arguments
        // are the only entries in the field list, in their original order.
        BusinessQueryModel model = parse("QUERY KC_Trend(销售金额), SUM(仓储费), KC_MetricRatio(物流费, 仓储费) "
                + "FILTER 日期[年] = '2024' AGGREGATE 日期[日]");
        assertEquals(Arrays.asList("销售金额", "SUM(仓储费)", "KC_MetricRatio(物流费,仓储费)"), model.getFunctions());
        assertEquals(Collections.singletonList("日期 ASC"), model.getOrderByMertic());
        assertEquals(Arrays.asList("物流费", "仓储费"), model.getFields());
        assertEquals("DAY", model.getQueryAggLevel());
    }

    @Test
    void reusedVisitorStartsEachQueryAfresh() {
        // The same visitor parses two queries. The second must not inherit the first query's
        // order, filter fields or count fields. The model returned after the first visit must also
        // stay unchanged by the second visit.
        DSLToSQLVisitor visitor = new DSLToSQLVisitor();
        visitor.visit(new ChatDslParser(new CommonTokenStream(new ChatDslLexer(CharStreams.fromString(
                "QUERY KC_Trend(销售金额), COUNT(物流费) FILTER 机构名称 = 'a' AGGREGATE 日期[月], 机构名称")))).query());
        BusinessQueryModel first = visitor.getBusinessQueryModel();
        visitor.visit(new ChatDslParser(new CommonTokenStream(new ChatDslLexer(CharStreams.fromString(
                "QUERY KC_Trend(仓储费) FILTER 责任单位 = 'b' AGGREGATE 日期[月]")))).query());
        BusinessQueryModel second = visitor.getBusinessQueryModel();

        assertEquals(Collections.singletonList("日期 ASC"), second.getOrderByMertic());
        assertEquals(Collections.singletonList("责任单位"), second.getFilterConditionFields());
        assertTrue(second.getCountFields().isEmpty());
        assertEquals(Collections.singletonList("销售金额"), first.getFunctions());
        assertEquals(Arrays.asList("日期[月]", "机构名称"), first.getAggregateFields());
        assertEquals(Collections.singletonList("机构名称"), first.getFilterConditionFields());
    }

    @Test
    void vmetricsReachTheModel() {
        BusinessQueryModel model = parse("VMETRICS 总费用: 物流费, 仓储费 > 销售金额 QUERY 总费用 FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals(1, model.getvMetrics().size());
        assertEquals("总费用", model.getvMetrics().get(0).getName());
        assertEquals("QUERY 总费用 FILTER 日期[年] = '2024' AGGREGATE 日期[月]", model.getOriginalDsl());
    }

    @Test
    void badInputEndsInParseError() {
        // Empty text, null, a missing AGGREGATE, a missing comparison value and a stray # all end
        // in the same code and message prefix. A caller can therefore recognise any parse failure
        // by the code alone.
        for (String dsl : new String[]{"", null, "QUERY a FILTER b = 1", "QUERY a FILTER b = AGGREGATE c",
                "QUERY a# FILTER b = 1 AGGREGATE c"}) {
            KDException e = assertThrows(KDException.class, () -> parse(dsl));
            assertEquals("dslParse_error", e.getErrorCode().getCode());
            assertTrue(e.getMessage().startsWith("解析DSL失败"), e.getMessage());
        }
    }
}
