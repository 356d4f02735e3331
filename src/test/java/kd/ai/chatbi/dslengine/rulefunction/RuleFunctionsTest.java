/*
 * Exercises the rule functions by evaluating Aviator expression strings, whose bare names such as
 * filter or empty resolve against the shared static ENV map. ENV is filled once in @BeforeAll and
 * only read after that, so the tests can run in any order. Each test pins a function's true and
 * false cases and its edge cases: empty input, quoting, and near-miss names.
 */
package kd.ai.chatbi.dslengine.rulefunction;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.runtime.function.system.RandomFunction;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.IfElseRule;
import kd.ai.chatbi.dslengine.dslrule.impl.IfelseRewriteRule;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The functions as an IfElse rule's expression calls them, after IfelseRewriteRule registered them.
 */
class RuleFunctionsTest {

    /**
     * Shared by every test and filled before any test runs; the keys are the variable names the
     * expressions use.
     */
    private static final Map<String, Object> ENV = new HashMap<>();

    @BeforeAll
    static void register() {
        // The instance is dropped at once, so only its constructor's side effect matters, and it
        // has to run before any expression is executed.
        new IfelseRewriteRule(RuleType.IfElse, new IfElseRule(), 0);
        ENV.put("filter", "责任单位 = '华东' AND 销售金额 > 100");
        ENV.put("selectFields", "销售金额,机构名称");
        ENV.put("filterConditionFields", Arrays.asList("责任单位", "销售金额"));
        // An empty field list, so both contains checks can be shown to give false when there are
        // no fields, not vacuous truth.
        ENV.put("empty", Collections.emptyList());
    }

    /**
     * Passes ENV so that names in the expression resolve; the rand test calls execute without it.
     */
    private static Object run(String expression) {
        return AviatorEvaluator.execute(expression, ENV);
    }

    @Test
    void filterMatch() {
        // The wanted condition has no spaces around = yet matches the spaced one in filter, so
        // only the value decides here.
        assertEquals(true, run("KFilterMatch(filter, \"责任单位='华东'\")"));
        assertEquals(false, run("KFilterMatch(filter, \"责任单位='华南'\")"));
    }

    @Test
    void listIn() {
        assertEquals(true, run("KListIn(selectFields, '机构名称')"));
        assertEquals(false, run("KListIn(selectFields, '机构')"));
        // An empty field string never contains a name.
        assertEquals(false, run("KListIn('', '机构名称')"));
    }

    @Test
    void filterFieldContainsAndNotContains() {
        assertEquals(true, run("KFilterFieldContains(filterConditionFields, '责任单位,销售金额')"));
        assertEquals(false, run("KFilterFieldContains(filterConditionFields, '责任单位,机构名称')"));
        assertEquals(false, run("KFilterFieldContains(empty, '责任单位')"));
        // NotContains is true only when none of the listed names is a filter field, and a space
        // after the comma is tolerated.
        assertEquals(true, run("KFilterFieldNotContains(filterConditionFields, '机构名称, 日期')"));
        assertEquals(false, run("KFilterFieldNotContains(filterConditionFields, '机构名称, 销售金额')"));
        assertEquals(false, run("KFilterFieldNotContains(empty, '机构名称')"));
    }

    @Test
    void intersect() {
        // The arguments are split on ';' and the result is true when the two parts share at least
        // one element.
        assertEquals(true, run("intersect('a;b', 'b;c')"));
        assertEquals(false, run("intersect('a;b', 'c')"));
    }

    @Test
    void updateFilter() {
        assertEquals("SELECT * FROM t WHERE 责任单位 = '华南' AND x = 1",
                run("k_updateFilter(\"SELECT * FROM t WHERE 责任单位 = '华东' AND x = 1\", '责任单位', '华南')"));
        // With no WHERE, a clause is inserted and the quote in O'B is doubled to keep the SQL
        // literal valid.
        assertEquals("SELECT * FROM t WHERE 机构 = 'O''B' AND x = 1",
                run("k_updateFilter('SELECT * FROM t WHERE x = 1', '机构', \"O'B\")"));
        // The new WHERE goes before ORDER BY, not at the end of the statement.
        assertEquals("SELECT * FROM t WHERE 机构 = 'a' ORDER BY y",
                run("k_updateFilter('SELECT * FROM t ORDER BY y', '机构', 'a')"));
        assertEquals("no sql", run("k_updateFilter('no sql', '机构', 'a')"));
        // an unquoted value ends at the next space; a longer column that ends in the name is another column
        assertEquals("SELECT * FROM t WHERE 数量 = '6' AND x = 1",
                run("k_updateFilter('SELECT * FROM t WHERE 数量 = 5 AND x = 1', '数量', '6')"));
        // The new condition is put in front and the longer column 总销售额 keeps its own value.
        assertEquals("SELECT * FROM t WHERE 销售额 = 'b' AND 总销售额 = 'a'",
                run("k_updateFilter(\"SELECT * FROM t WHERE 总销售额 = 'a'\", '销售额', 'b')"));
    }

    @Test
    void randRunsTheProjectsRandomFunction() {
        // Fails if RandomFunction was loaded from a jar, so the class found on the class path must
        // be the project's own directory copy.
        assertFalse(RandomFunction.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));
        double d = (Double) AviatorEvaluator.execute("rand()");
        long n = (Long) AviatorEvaluator.execute("rand(3)");
        assertTrue(d >= 0 && d < 1);
        assertTrue(n >= 0 && n < 3);
    }
}
