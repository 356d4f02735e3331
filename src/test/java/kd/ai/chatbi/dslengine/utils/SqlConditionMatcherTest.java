/*
 * Checks that each condition in the sub-expression, split on AND or OR, appears whole in the full
 * condition. Spacing around operators and quoted values with spaces are handled, and a null on
 * either side never matches.
 */
package kd.ai.chatbi.dslengine.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqlConditionMatcherTest {

    @Test
    void everySubConditionMustBeInTheFullCondition() {
        String full = "AA >= 'BB' AND CC = 'DD' AND 责任单位 = '机构名称'";
        assertTrue(SqlConditionMatcher.matchesCondition(full, "责任单位='机构名称'"));
        // OR splits conditions just as AND does; both halves appear in full, so the result is
        // true.
        assertTrue(SqlConditionMatcher.matchesCondition(full, "AA >= 'BB' OR 责任单位='机构名称'"));
        // A single missing condition, CC < '100', makes the whole match false.
        assertFalse(SqlConditionMatcher.matchesCondition(full, "CC < '100' AND 责任单位='机构名称'"));
        assertFalse(SqlConditionMatcher.matchesCondition(full, "DD > '50'"));
    }

    @Test
    void quotedSpacesNumbersAndOperators() {
        // The space inside a quoted value is part of the value, not a separator.
        assertTrue(SqlConditionMatcher.matchesCondition("姓名='张 三' AND 年龄>=30 OR 城市='北 京'", "城市='北 京'"));
        String multi = "分数>90 AND 评级<>'C' OR 状态!='正常'";
        // Spaces around the operator are ignored when conditions are compared.
        assertTrue(SqlConditionMatcher.matchesCondition(multi, "分数 > 90"));
        assertTrue(SqlConditionMatcher.matchesCondition(multi, "评级<>'C'"));
        assertFalse(SqlConditionMatcher.matchesCondition(multi, "评级='C'"));
        // whole conditions only: no value prefix, no field suffix
        assertFalse(SqlConditionMatcher.matchesCondition(multi, "分数>9"));
        // The field must match whole; the suffix 分数 inside 总分数 does not count.
        assertFalse(SqlConditionMatcher.matchesCondition("总分数>90", "分数>90"));
    }

    @Test
    void nullInputNeverMatches() {
        assertFalse(SqlConditionMatcher.matchesCondition(null, "a=1"));
        assertFalse(SqlConditionMatcher.matchesCondition("a=1", null));
    }
}
