/*
 * Covers DslParseHelper.dslPreProcess, the text-to-text pass that runs before parsing. It
 * upper-cases keywords, splits VMETRICS blocks into VMetric objects, replaces relative date
 * functions with quoted literals, fills in a missing year or month filter, and moves KC top and
 * bottom calls from FILTER into QUERY. Results are read back through ChatDslDetail. The base date
 * is pinned to 2024-05-15 around every test, so each date literal in the expectations is counted
 * from that day.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.DslParseHelper;
import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.model.VMetric;
import kd.ai.chatbi.dslengine.utils.DateParseUtil;
import kd.bos.exception.KDException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DslPreProcessTest {

    @BeforeEach
    void fixDate() {
        DateParseUtil.setBaseDate(LocalDate.of(2024, 5, 15));
    }

    @AfterEach
    void clearDate() {
        DateParseUtil.clearBaseDate();
    }

    /**
     * Returns only the rewritten main query; tests that need the VMETRICS part read the detail
     * directly.
     */
    private static String mainDsl(String dsl) {
        return DslParseHelper.dslPreProcess(dsl).getMainDsl();
    }

    @Test
    void keywordsUpperCasedAndNotEqualsRewritten() {
        // Keywords outside quotes become upper case and != becomes <>. The word order inside a
        // quoted value stays lower case, and the double space in "not  in" is kept.
        assertEquals("QUERY a FILTER x = 1 AND y IN ('a') OR z NOT  IN ('b') AND w <> 2 AND 品牌 = 'order' AGGREGATE b",
                mainDsl("QUERY a FILTER x = 1 and y in ('a') or z not  in ('b') and w != 2 and 品牌 = 'order' AGGREGATE b"));
        // Empty input gives null, not an empty detail.
        assertNull(DslParseHelper.dslPreProcess(""));
    }

    @Test
    void vmetricsBlocksSplitOff() {
        // The keyword is matched in any case, and each block runs up to the next VMETRICS or
        // QUERY. A block is a name, a colon and a first-level list, optionally followed by ">" and
        // a second-level list.
        ChatDslDetail detail = DslParseHelper.dslPreProcess(
                "vmetrics 总费用: 物流费, 仓储费 > 销售金额 VMETRICS 毛利: 销售收入 QUERY 总费用 FILTER 日期[年] = '2024' AGGREGATE 日期[月]");

        assertEquals("QUERY 总费用 FILTER 日期[年] = '2024' AGGREGATE 日期[月]", detail.getMainDsl());
        VMetric first = detail.getVMetrics().get(0);
        assertEquals("总费用", first.getName());
        assertEquals(Arrays.asList("物流费", "仓储费"), first.getFirstLevel());
        assertEquals(Arrays.asList("销售金额"), first.getSecondLevel());
        VMetric second = detail.getVMetrics().get(1);
        assertEquals("毛利", second.getName());
        // A block with no ">" part has a null second level, not an empty list.
        assertNull(second.getSecondLevel());

        // a block without a colon is left out, not listed as null
        assertEquals(Collections.singletonList("总费用"), DslParseHelper.dslPreProcess(
                "VMETRICS 毛利 销售收入 VMETRICS 总费用: 物流费 QUERY 总费用 FILTER 日期[年] = '2024' AGGREGATE 日期[月]")
                .getVMetrics().stream().map(VMetric::getName).collect(Collectors.toList()));
    }

    @Test
    void dateFunctionsReplacedInBothPasses() {
        // Takes an explicit date argument instead of the pinned base date.
        String replaced = DateFunctionReplacer.replaceFunctions(
                "KC_CurrentYear() KC_CurrentMonth() KC_CurrentDay() KC_PastMonth(2) KC_FutureDay(1) KC_PastYear(1) "
                        + "KC_StartOfCurrentYear() KC_EndOfCurrentYear() KC_StartOfCurrentMonth() KC_EndOfCurrentMonth() "
                        + "KC_CurrentHalfYear() KC_PastHalfYear(1) KC_CurrentQuarter() KC_PastQuarter(2) "
                        + "KC_StartOfPastMonth(1) KC_EndOfPastYear(1) KC_StartOfYear('2023') KC_EndOfMonth('2024-02') "
                        + "kc_pastday('3') KC_Unknown(1) KC_PastDay() KC_FutureMonth() KC_PastQuarter()",
                LocalDate.of(2024, 5, 15));
        // From 2024-05-15, KC_PastMonth(2) gives '2024-03', KC_FutureDay(1) gives '2024-05-16',
        // KC_PastHalfYear(1) gives '2023-H2' and KC_PastQuarter(2) gives '2023-Q4'.
        // KC_EndOfMonth('2024-02') gives the leap day '2024-02-29'. A quoted argument like '3' is
        // still read as a number, an unknown name is left as written, and an empty argument list
        // counts as 1.
        assertEquals("'2024' '2024-05' '2024-05-15' '2024-03' '2024-05-16' '2023' "
                + "'2024-01-01' '2024-12-31' '2024-05-01' '2024-05-31' "
                + "'2024-H1' '2023-H2' '2024-Q2' '2023-Q4' "
                + "'2024-04-01' '2023-12-31' '2023-01-01' '2024-02-29' "
                + "'2024-05-12' KC_Unknown(1) '2024-05-14' '2024-06' '2024-Q1'", replaced);
    }

    /**
     * Most expectations collapse runs of whitespace, so they check token order and not the spacing
     * that inserted conditions leave. The inserted conditions go before the original one.
     */
    @Test
    void specialTimeCompletion() {
        // 日: a day not after the base day takes the base month, a later one the month before
        assertEquals("QUERY 销售金额 FILTER 日期[月] = '05' AND 日期[年] = '2024' AND 日期[日] = '10' AGGREGATE 日期[日]",
                mainDsl("QUERY 销售金额 FILTER 日期[日] = '10' AGGREGATE 日期[日]").replaceAll("\\s+", " "));
        // The base day is 15 and 20 is later, so month '04' is inserted, still within 2024.
        assertEquals("QUERY 销售金额 FILTER 日期[月] = '04' AND 日期[年] = '2024' AND 日期[日] = '20' AGGREGATE 日期[日]",
                mainDsl("QUERY 销售金额 FILTER 日期[日] = '20' AGGREGATE 日期[日]").replaceAll("\\s+", " "));
        // 月: a month after the base month takes the year before
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2024' AND 日期[月] = '3' AGGREGATE 日期[月]",
                mainDsl("QUERY 销售金额 FILTER 日期[月] = '3' AGGREGATE 日期[月]").trim().replaceAll("\\s+", " "));
        // September comes after May, so the inserted year is 2023.
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2023' AND 日期[月] = '9' AGGREGATE 日期[月]",
                mainDsl("QUERY 销售金额 FILTER 日期[月] = '9' AGGREGATE 日期[月]").replaceAll("\\s+", " "));
        // A >= comparison and an IN list on the month also get a year; with 3 not after 5, that
        // year is 2024.
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2024' AND 日期[月] >= '3' AGGREGATE 日期[月]",
                mainDsl("QUERY 销售金额 FILTER 日期[月] >= '3' AGGREGATE 日期[月]").replaceAll("\\s+", " "));
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2024' AND 日期[月] IN ('3') AGGREGATE 日期[月]",
                mainDsl("QUERY 销售金额 FILTER 日期[月] IN ('3') AGGREGATE 日期[月]").replaceAll("\\s+", " "));
        // Quarter and half-year filters get the base year 2024 as well.
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2024' AND 日期[季] = 'Q1' AGGREGATE 日期[季]",
                mainDsl("QUERY 销售金额 FILTER 日期[季] = 'Q1' AGGREGATE 日期[季]").replaceAll("\\s+", " "));
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2024' AND 日期[半年] = 'H1' AGGREGATE 日期[半年]",
                mainDsl("QUERY 销售金额 FILTER 日期[半年] = 'H1' AGGREGATE 日期[半年]").replaceAll("\\s+", " "));
        // a year already given: nothing added
        assertEquals("QUERY 销售金额 FILTER 日期[年] = '2023' AND 日期[月] = '3' AGGREGATE 日期[月]",
                mainDsl("QUERY 销售金额 FILTER 日期[年] = '2023' AND 日期[月] = '3' AGGREGATE 日期[月]"));
    }

    @Test
    void topAndBottomMovedFromFilterIntoQuery() {
        // The KC_TopN comparison leaves FILTER. Its column and the call are appended to the QUERY
        // list, and a 机构名称 = 'EVERY' condition is added at the end of the filter.
        assertEquals("QUERY 销售金额 , 机构名称 , KC_TopN(销售金额, 3) FILTER 日期[年] = '2024' AND 机构名称 = 'EVERY' AGGREGATE 机构名称",
                mainDsl("QUERY 销售金额 FILTER 机构名称 = KC_TopN(销售金额, 3) AND 日期[年] = '2024' AGGREGATE 机构名称")
                        .replaceAll("\\s+", " "));
        // IN with a bottom call is handled the same way as =.
        assertEquals("QUERY 销售金额 , 机构名称 , KC_BottomN(销售金额, 3) FILTER 日期[年] = '2024' AND 机构名称 = 'EVERY' AGGREGATE 机构名称",
                mainDsl("QUERY 销售金额 FILTER 机构名称 IN KC_BottomN(销售金额, 3) AND 日期[年] = '2024' AGGREGATE 机构名称")
                        .replaceAll("\\s+", " "));
        // AND inside a value is no keyword
        assertEquals("QUERY 销售金额 , 机构名称 , KC_TopN(销售金额, 3) FILTER 品牌 = 'BRAND' AND 机构名称 = 'EVERY' AGGREGATE 机构名称",
                mainDsl("QUERY 销售金额 FILTER 机构名称 = KC_TopN(销售金额, 3) AND 品牌 = 'BRAND' AGGREGATE 机构名称")
                        .trim().replaceAll("\\s+", " "));
        // OR form: the date column gets an 'EVERY' alternative
        assertEquals("QUERY 销售金额 , 日期 , KC_TopN(销售金额, 3) FILTER 日期[年] = '2024' AND ( 日期 = 'EVERY' ) AGGREGATE 机构名称",
                mainDsl("QUERY 销售金额 FILTER (日期 = KC_TopN(销售金额, 3) OR 日期 = KC_TopN(销售金额, 3)) AND 日期[年] = '2024' AGGREGATE 机构名称")
                        .replaceAll("\\s+", " "));
    }

    @Test
    void failingProcessorRaisesItsErrorCode() {
        // A non-numeric argument to a date function fails in the date step, which raises its own
        // code.
        KDException date = assertThrows(KDException.class,
                () -> DslParseHelper.dslPreProcess("QUERY 销售金额 FILTER 日期 = KC_FutureDay(x) AGGREGATE 机构名称"));
        assertEquals("dslPreProcess_date_error", date.getErrorCode().getCode());

        // A query without FILTER fails in the top/bottom step, so the code names that step.
        KDException shape = assertThrows(KDException.class,
                () -> DslParseHelper.dslPreProcess("QUERY 销售金额 AGGREGATE 机构名称"));
        assertEquals("dslPreProcess_TopNAndBottomn_error", shape.getErrorCode().getCode());
    }
}
