/*
 * Tests the static helpers that read metric names out of KC_ function calls, map field names to
 * English, and rewrite date conditions. The base date is set to a fixed day before each test and
 * cleared after it, because year completion and other date rules read this shared static value.
 * The expected strings show exact spacing and quoting, so any change to how the output is
 * formatted shows up here.
 */
package kd.ai.chatbi.dslengine.utils;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricExtractorUtilTest {

    @BeforeEach
    void fixDate() {
        // 2024-05-15 is the reference for every year completion below, so the expected years
        // depend on it.
        DateParseUtil.setBaseDate(LocalDate.of(2024, 5, 15));
    }

    @AfterEach
    void clearDate() {
        // Cleared so that the fixed date does not leak into other test classes that share the
        // static state.
        DateParseUtil.clearBaseDate();
    }

    @Test
    void extractReadsMetricPositions() {
        // Which argument is a metric depends on the function: the first for TopN, both for
        // MetricDiff, the third for DimRatio and the second for TimeRatio.
        assertEquals(Collections.singletonList("利润"), MetricExtractorUtil.extract("KC_TopN(利润,5)"));
        assertEquals(Arrays.asList("上月收入", "本月收入"), MetricExtractorUtil.extract("KC_MetricDiff(上月收入, 本月收入)"));
        assertEquals(Collections.singletonList("销售金额"), MetricExtractorUtil.extract("KC_DimRatio(机构, '华东', 销售金额)"));
        assertEquals(Collections.singletonList("仓储费"), MetricExtractorUtil.extract("KC_TimeRatio('月', 仓储费)"));
        assertTrue(MetricExtractorUtil.extract("销售金额").isEmpty());
    }

    @Test
    void extractRejectsBadCalls() {
        IllegalArgumentException count = assertThrows(IllegalArgumentException.class, () -> MetricExtractorUtil.extract("KC_TopN(利润)"));
        // The message names the function without its KC_ prefix and gives both the needed and the
        // given count.
        assertEquals("函数 TopN 需要 2 个参数，实际提供 1 个", count.getMessage());
        assertThrows(IllegalArgumentException.class, () -> MetricExtractorUtil.extract("KC_Unknown(利润)"));
        assertThrows(IllegalArgumentException.class, () -> MetricExtractorUtil.extract("KC_TopN"));
        assertThrows(IllegalArgumentException.class, () -> MetricExtractorUtil.extract(""));
    }

    @Test
    void metricConvertEnMapsMetricPositionsOnly() {
        Map<String, String> map = MetricExtractorUtil.getFieldEnMap("sales");
        // Only the metric argument is translated, and the space after the comma is gone from the
        // output.
        assertEquals("KC_TopN(sales_amount,3)", MetricExtractorUtil.metricConvertEn("KC_TopN(销售金额, 3)", map));
        assertEquals("KC_DimRatio(机构名称,'华东',sales_amount)",
                MetricExtractorUtil.metricConvertEn("KC_DimRatio(机构名称,'华东',销售金额)", map));
        assertEquals("sales_amount", MetricExtractorUtil.metricConvertEn("销售金额", map));
        assertEquals("未知", MetricExtractorUtil.metricConvertEn("未知", map));
        // An unknown bare name passes through unchanged, but the same name in a metric position
        // fails with this error code.
        KDException e = assertThrows(KDException.class, () -> MetricExtractorUtil.metricConvertEn("KC_TopN(未知, 3)", map));
        assertEquals("convertFunctionExpression_error", e.getErrorCode().getCode());
    }

    @Test
    void replaceWhereFieldsLongestFirstSkippingStringsAndComments() {
        Map<String, String> map = new HashMap<>();
        map.put("AA", "A1");
        map.put("AAa", "A2");
        map.put("日期", "date");
        // Longer keys are replaced first, so AAa becomes A2 and not A1a; the quoted 'AA', the
        // block comment and the line comment stay as they are, while a field inside DAYOFMONTH is
        // still replaced.
        assertEquals("DAYOFMONTH(date) = 5 AND A1 = 'AA' AND A2 = 1 /* AA */ -- AA",
                MetricExtractorUtil.replaceWhereFields("DAYOFMONTH(日期) = 5 AND AA = 'AA' AND AAa = 1 /* AA */ -- AA", map));
        assertNull(MetricExtractorUtil.replaceWhereFields(null, map));
    }

    @Test
    void specialTimeConvertAndYearCompletion() {
        // The [月] suffix turns the field into MONTH(日期) and reduces '2024-07' to the bare month
        // number 7.
        Map<String, String> month = MetricExtractorUtil.specialTimeConvert("日期[月]", "'2024-07'");
        assertEquals("MONTH(日期)", month.get("field"));
        assertEquals("7", month.get("value"));
        assertEquals("3", MetricExtractorUtil.specialTimeConvert("日期[季]", "'2024-Q3'").get("value"));
        // 07-13 falls after the base date 05-15, so the previous year, 2023, is filled in.
        assertEquals("'2023-07-13'", MetricExtractorUtil.specialTimeConvert("日期", "'07-13'").get("value"));
        assertEquals("'x'", MetricExtractorUtil.specialTimeConvert("机构名称", "'x'").get("value"));

        // 02-01 falls before 05-15, so the base year 2024 is used; 02-30 is not a real date and is
        // returned untouched.
        assertEquals("'2024-02-01'", MetricExtractorUtil.supplementYearForMmDdFormat("'02-01'"));
        assertEquals("'02-30'", MetricExtractorUtil.supplementYearForMmDdFormat("'02-30'"));
        assertEquals("'2024-01-01'", MetricExtractorUtil.supplementYearForMmDdFormat("'2024-01-01'"));
    }

    @Test
    void halfYearOnlyForEquals() {
        assertEquals("MONTH(日期) >= 1 AND MONTH(日期) <= 6",
                MetricExtractorUtil.halfYearConvert("HALFYEAR(日期)", "2024-H1", SqlComparatorEnum.EQUALS));
        // Lowercase h2 without a year is accepted as well.
        assertEquals("MONTH(日期) >= 7 AND MONTH(日期) <= 12",
                MetricExtractorUtil.halfYearConvert("HALFYEAR(日期)", "h2", SqlComparatorEnum.EQUALS));
        // Null means no rewrite: either the operator is not equals or the field is not a HALFYEAR
        // call.
        assertNull(MetricExtractorUtil.halfYearConvert("HALFYEAR(日期)", "H1", SqlComparatorEnum.GREATER_THAN));
        assertNull(MetricExtractorUtil.halfYearConvert("MONTH(日期)", "H1", SqlComparatorEnum.EQUALS));
    }

    @Test
    void queryAggLevelFromLastMatchingField() {
        // Null input defaults to MONTH.
        assertEquals("MONTH", MetricExtractorUtil.parseQueryAggLevel(null));
        // The last field with a time suffix decides, so 季 followed by 月 gives MONTH, and fields
        // without a suffix, such as 机构名称, are skipped.
        assertEquals("MONTH", MetricExtractorUtil.parseQueryAggLevel(Arrays.asList("日期[季]", "日期[月]")));
        assertEquals("HALF_YEAR", MetricExtractorUtil.parseQueryAggLevel(Collections.singletonList("日期[半年]")));
        assertEquals("YEAR", MetricExtractorUtil.parseQueryAggLevel(Collections.singletonList("日期[年]")));
        assertEquals("QUARTER", MetricExtractorUtil.parseQueryAggLevel(Arrays.asList("机构名称", "日期[季]")));
        assertEquals("DAY", MetricExtractorUtil.parseQueryAggLevel(Collections.singletonList("日期[日]")));
    }
}
