/*
 * Covers the static helpers of KCTopOrBottomRemover. They remove comparisons whose right side is a
 * KC top or bottom call from a SQL-like condition and report what was removed. Each result is a
 * RemoveResult holding the remaining condition and the removed expressions. The remaining
 * condition is printed again in normalised form, not copied from the input: keywords are
 * upper-cased, spacing is redone and the space after a comma inside a call is dropped.
 */
package kd.ai.chatbi.dslengine.chatdsl.filtercondition;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KCTopOrBottomRemoverTest {

    @Test
    void removesComparisonsWithKcCalls() {
        // Only the 机构 = KC_TOPN comparison is removed. The lower-case and is upper-cased, and
        // 责任单位='整体' gets spaces around the =.
        KCTopOrBottomRemover.RemoveResult result = KCTopOrBottomRemover.removeKCFunctions(
                "日期[半年] = 'H1' AND 机构 = KC_TOPN(订阅收款, 3) and 责任单位='整体' AND 销售金额 <> '213'");
        assertEquals("日期[半年] = 'H1' AND 责任单位 = '整体' AND 销售金额 <> '213'", result.getCondition());
        assertEquals(Collections.singletonList("机构 = KC_TOPN(订阅收款,3)"), result.getRemovedExpressions());
    }

    @Test
    void orParenthesesAndEverythingRemoved() {
        // When one side of an OR is removed, the OR collapses to the other side.
        KCTopOrBottomRemover.RemoveResult or = KCTopOrBottomRemover.removeKCFunctions("A = 1 or 等级 = KC_BottomN(分数, 2)");
        assertEquals("A = 1", or.getCondition());

        // A parenthesised group keeps its parentheses with only A = 1 left inside. A group that
        // loses its only term drops out of the OR chain entirely.
        KCTopOrBottomRemover.RemoveResult nested = KCTopOrBottomRemover.removeKCFunctions(
                "(A = 1 AND 排名 = KC_TOPN(业绩, 1)) OR (名称 = KC_BottomN(利润, 1)) OR YEAR(日期) >= 2024");
        assertEquals("(A = 1) OR YEAR(日期) >= 2024", nested.getCondition());
        assertEquals(Arrays.asList("排名 = KC_TOPN(业绩,1)", "名称 = KC_BottomN(利润,1)"), nested.getRemovedExpressions());

        // When nothing is left, the condition becomes 1=1, so it can still follow WHERE.
        KCTopOrBottomRemover.RemoveResult all = KCTopOrBottomRemover.removeKCFunctions("排名 = KC_TopN(业绩, 1)");
        assertEquals("1=1", all.getCondition());
    }

    @Test
    void otherComparisonFormsAreKept() {
        // IN lists keep their original spacing, IS NOT NULL is upper-cased, != becomes <>, and the
        // negative decimal passes through.
        String condition = "a IN ('x', 'y') AND b NOT IN (1, 2) AND c IS NULL AND d is not null AND e != 3 AND f <= -1.5";
        KCTopOrBottomRemover.RemoveResult result = KCTopOrBottomRemover.removeKCFunctions(condition);
        assertEquals("a IN ('x', 'y') AND b NOT IN (1, 2) AND c IS NULL AND d IS NOT NULL AND e <> 3 AND f <= -1.5",
                result.getCondition());
        assertTrue(result.getRemovedExpressions().isEmpty());
    }

    @Test
    void extractsKcExpressions() {
        // Calls inside parentheses are found too, in left-to-right order.
        List<String> expressions = KCTopOrBottomRemover.extractKCFunctionExpressions(
                "机构 = KC_TOPN(销售, 1) AND 状态 = '激活' AND (等级 = KC_BottomN(分数, 2))");
        assertEquals(Arrays.asList("机构 = KC_TOPN(销售,1)", "等级 = KC_BottomN(分数,2)"), expressions);
    }

    @Test
    void removesOnlyTheChosenFunctions() {
        // removeFunctions drops only the names in the given set, ignoring case. So kc_bottomn
        // matches KC_BottomN, while KC_TOPN is not in the set and stays.
        KCTopOrBottomRemover.RemoveResult result = KCTopOrBottomRemover.removeFunctions(
                "机构 = KC_TOPN(销售, 1) AND 等级 = kc_bottomn(分数, 2) AND x = 1", new HashSet<>(Arrays.asList("KC_BottomN")));
        assertEquals("机构 = KC_TOPN(销售,1) AND x = 1", result.getCondition());
        assertEquals(Collections.singletonList("等级 = kc_bottomn(分数,2)"), result.getRemovedExpressions());
    }

    @Test
    void unparseableConditionComesBackUnchanged() {
        // The unclosed quote makes the condition unparseable. Instead of throwing, the call
        // returns the input text unchanged with an empty removed list.
        String condition = "机构 = KC_TOPN(销售, 1) AND 'unclosed";
        KCTopOrBottomRemover.RemoveResult result = KCTopOrBottomRemover.removeKCFunctions(condition);
        assertEquals(condition, result.getCondition());
        assertTrue(result.getRemovedExpressions().isEmpty());
    }

    @Test
    void batchAndReport() {
        // Each input condition gets its own result, in input order.
        List<KCTopOrBottomRemover.RemoveResult> results = KCTopOrBottomRemover.removeKCFunctionsFromMultiple(
                Arrays.asList("a = 1", "b = KC_TopN(c, 2)"));
        assertEquals("a = 1", results.get(0).getCondition());
        // The report shows the condition after removal and numbers each removed expression from 1.
        String report = KCTopOrBottomRemover.generateRemovalReport(results.get(1));
        assertTrue(report.contains("移除后的条件: 1=1"), report);
        assertTrue(report.contains("1. b = KC_TopN(c,2)"), report);
    }
}
