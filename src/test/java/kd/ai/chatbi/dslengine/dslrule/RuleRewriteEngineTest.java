/*
 * Runs RuleRewriteEngine.process on parsed DSL and checks what each rule type does to the query. A
 * query text is parsed for table sales and given the field map from MetricExtractorUtil. It then
 * goes to the engine with a rule list, an optional IPostRewriteRule and a callback that stores
 * user messages in messages. ProcessResult gives the main target's SQL in Chinese and English,
 * drill-down sub-targets, calculated columns, after-process configs and a trace line per rule in
 * processData. The base date is pinned to 2024-05-15 around every test.
 */
package kd.ai.chatbi.dslengine.dslrule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.DslParseHelper;
import kd.ai.chatbi.dslengine.chatdsl.afterprocess.CumulativeIndicatorsProcessConfig;
import kd.ai.chatbi.dslengine.chatdsl.afterprocess.RankOfEntityProcessConfig;
import kd.ai.chatbi.dslengine.dslrule.datamodel.AddWhere;
import kd.ai.chatbi.dslengine.dslrule.datamodel.IfElseRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.ProcessResult;
import kd.ai.chatbi.dslengine.dslrule.datamodel.RelateMetricRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.utils.DateParseUtil;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;
import kd.ai.chatbi.sqlengine.datamodel.AggregateType;
import kd.ai.chatbi.sqlengine.datamodel.LogicalColumn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each rule type through RuleRewriteEngine.process, joined as the example joins it: the shipped
 * queryDSL.json rules, a parsed DSL and the field map of MetricExtractorUtil.
 */
class RuleRewriteEngineTest {

    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> messages = new ArrayList<>();

    @BeforeEach
    void fixDate() {
        DateParseUtil.setBaseDate(LocalDate.of(2024, 5, 15));
    }

    @AfterEach
    void clearDate() {
        DateParseUtil.clearBaseDate();
    }

    /**
     * By index, the file's rules are: 0 NA, 2 RelateMetric, 4 DefaultDim, 5 KCTopN, 6 KCBottomN, 8
     * KCIsAchieveTarget, 10 KCRankOfEntity and 11 CumulativeIndicator.
     */
    private static List<Rule> shippedRules() throws Exception {
        return DSLResourceLoader.parseFromJsonResource("queryDSL.json").getRules();
    }

    /**
     * Parses for table sales and attaches that table's field map before the engine sees the model.
     */
    private static BusinessQueryModel parse(String dsl) {
        BusinessQueryModel model = DslParseHelper.parseToQueryModel(dsl, "sales");
        model.setFieldEnMap(MetricExtractorUtil.getFieldEnMap("sales"));
        return model;
    }

    /**
     * Passes the model's original DSL as the engine's first argument; the callback ignores the
     * node and keeps only the message text.
     */
    private ProcessResult process(BusinessQueryModel model, List<Rule> rules, IPostRewriteRule post) {
        return new RuleRewriteEngine(model.getOriginalDsl(), model, rules, post, (node, msg) -> messages.add(msg)).process();
    }

    private ProcessResult run(BusinessQueryModel model) throws Exception {
        return process(model, shippedRules(), null);
    }

    private ProcessResult run(String dsl) throws Exception {
        return run(parse(dsl));
    }

    /**
     * Removes newlines so the expected SQL fits on one line; the sub-target checks keep them.
     */
    private static String sql(ProcessResult result) {
        return result.getMainTarget().getTargetSql().replace("\n", "");
    }

    private static String sqlEn(ProcessResult result) {
        return result.getMainTarget().getTargetSqlEn().replace("\n", "");
    }

    @Test
    void na() throws Exception {
        // NA matches on 销售金额, adds 销售收入 to the select, and sends exactly one notice through the
        // callback.
        ProcessResult result = run("QUERY 销售金额 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("success", result.getStatus());
        assertEquals("SELECT sales_amount, sales_revenue FROM sales WHERE YEAR(date) = 2024", sqlEn(result));
        assertEquals(Collections.singletonList("指标1拖N配置：“销售金额”配置了1拖N规则，需要同时查询指标“销售收入”。"), messages);
        // 16 entries = the 12 shipped rules plus the four built-in ones (KCDimRatio, KCTimeRatio,
        // KCMetricRatio, KCyqmOyqm) that rulesRunInOrder shows.
        assertEquals(16, result.getProcessData().size());
        assertTrue(result.getProcessData().get(0).startsWith("【NA-001-销售金额1拖N】规则匹配结果：匹配成功"));
        // The level is MONTH even though no date part is aggregated.
        assertEquals("MONTH", result.getMainTarget().getQueryAggLevel());
    }

    @Test
    void nvReplacesTheUserDefinedQuery() throws Exception {
        // NV replaces the KC_UserDefinedQuery call with the fields of 总费用 and records them as
        // naFields, leaving the function list empty.
        ProcessResult result = run("QUERY KC_UserDefinedQuery(总费用) FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals("SELECT 物流费, 仓储费 FROM sales WHERE YEAR(日期) = 2024", sql(result));
        assertTrue(result.getTargetQueryModel().getFunctions().isEmpty());
        assertEquals(Arrays.asList("物流费", "仓储费"), result.getTargetQueryModel().getNaFields());
    }

    @Test
    void relateMetric() throws Exception {
        ProcessResult result = run("QUERY 订阅收款率 FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        // RelateMetric appends a related metric after the queried one.
        assertEquals("SELECT subscription_payment_rate, storage_cost_yoy FROM sales WHERE YEAR(date) = 2024", sqlEn(result));
    }

    @Test
    void ifElseAddsAndUpdatesWheresAndSelects() throws Exception {
        // With a 责任单位 filter and a year filter, IfElse widens 责任单位 to IN ('华东','华南'), adds 物流费 > 0
        // and selects 物流费 in place of 仓储费.
        ProcessResult result = run("QUERY 仓储费 FILTER 责任单位 = '华东' AND 日期[年] = '2024' AGGREGATE 责任单位");
        assertEquals("SELECT 物流费 FROM sales WHERE 责任单位 IN ('华东','华南') AND YEAR(日期) = 2024 AND 物流费 > 0", sql(result));

        // When the year filter is replaced by 机构名称 = '上海', the rule does not match and the SQL is
        // just the parsed query.
        ProcessResult notMatched = run("QUERY 仓储费 FILTER 责任单位 = '华东' AND 机构名称 = '上海' AGGREGATE 责任单位");
        assertEquals("SELECT 仓储费 FROM sales WHERE 责任单位 = '华东' AND 机构名称 = '上海'", sql(notMatched));
    }

    @Test
    void ifElseExpressionCanCallIntersectAndUpdateFilter() throws Exception {
        // Builds a rule by hand. Its expression calls intersect on the selected fields and
        // k_updateFilter on the filter, and its addWheres apply only when the expression is true.
        IfElseRule rule = new IfElseRule();
        rule.setId("IF-2");
        rule.setRuleType("IfElse");
        rule.setExpression("intersect(selectFields, '仓储费;物流费') && k_updateFilter(filter, '责任单位', '华南') == \"责任单位 = '华南'\"");
        AddWhere addWhere = new AddWhere();
        addWhere.setValue("仓储费 > 0");
        rule.setAddWheres(Collections.singletonList(addWhere));

        ProcessResult result = process(parse("QUERY 仓储费 FILTER 责任单位 = '华东' AGGREGATE 责任单位"),
                Collections.singletonList(rule), null);
        // 仓储费 > 0 was added, so the expression was true. The filter still reads 责任单位 = '华东', so
        // k_updateFilter's result takes part only in the comparison.
        assertEquals("SELECT 仓储费 FROM sales WHERE 责任单位 = '华东' AND 仓储费 > 0", sql(result));
    }

    @Test
    void defaultDimWithDrillDown() throws Exception {
        // No dimension filter is given, so DefaultDim sets both drill dimensions to '整体' in the
        // main query and puts the date column first in the select.
        ProcessResult result = run("QUERY 物流费 FILTER 日期 >= '2024-01-01' AGGREGATE 日期[月]");
        assertEquals("SELECT 日期, 物流费 FROM sales WHERE 日期 >= '2024-01-01' AND 责任单位 = '整体' AND 机构名称 = '整体'",
                sql(result));
        // There is one sub-target per drill dimension, in order. Each one selects its own
        // dimension first and flips only its own condition to <> '整体'.
        assertEquals(2, result.getSubTargets().size());
        assertEquals("SELECT responsible_unit, date, logistics_cost\n FROM sales\n"
                        + " WHERE date >= '2024-01-01' AND responsible_unit <> '整体' AND institution_name = '整体'",
                result.getSubTargets().get(0).getTargetSqlEn());
        assertEquals("SELECT 机构名称, 日期, 物流费\n FROM sales\n WHERE 日期 >= '2024-01-01' AND 责任单位 = '整体' AND 机构名称 <> '整体'",
                result.getSubTargets().get(1).getTargetSql());
    }

    @Test
    void topNInQueryAndInFilter() throws Exception {
        // A top N call in QUERY becomes ORDER BY … DESC with the call's 3 as LIMIT; NA adds 销售收入
        // as well.
        ProcessResult inQuery = run("QUERY 销售金额, KC_TopN(销售金额, 3) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("SELECT 销售金额, 销售收入 FROM sales WHERE YEAR(日期) = 2024 ORDER BY 销售金额 DESC LIMIT 3", sql(inQuery));

        BusinessQueryModel model = parse("QUERY 销售收入 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        // Sets the filter by hand so the KC_TopN call reaches the engine inside FILTER;
        // preprocessing would have moved it into QUERY.
        model.setFilterCondition("YEAR(日期) = 2024 AND 机构名称 = KC_TopN(销售金额, 1)");
        ProcessResult inFilter = run(model);
        // In the filter form the comparison becomes = 'EVERY', the column and metric are added to
        // the select, and LIMIT is 5 rather than the call's 1.
        assertEquals("SELECT 销售收入, 机构名称, 销售金额 FROM sales WHERE YEAR(日期) = 2024 AND 机构名称 = 'EVERY'"
                + " ORDER BY 销售金额 DESC LIMIT 5", sql(inFilter));
    }

    @Test
    void bottomN() throws Exception {
        // Bottom N orders ascending and adds 销售金额 IS NOT NULL to the filter; LIMIT is 5 rather
        // than the call's 1.
        ProcessResult result = run("QUERY 机构名称, KC_BottomN(销售金额, 1) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("SELECT 机构名称, 销售收入, 销售金额 FROM sales WHERE YEAR(日期) = 2024 AND 销售金额 IS NOT NULL"
                + " ORDER BY 销售金额 ASC LIMIT 5", sql(result));
    }

    @Test
    void topNAndBottomNWithoutCountOrFilter() throws Exception {
        BusinessQueryModel bottom = parse("QUERY 机构名称 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        // Calls with only a metric. With a null filter, bottom N's IS NOT NULL becomes the whole
        // WHERE with LIMIT 5, and top N on 仓储费 gets LIMIT 10.
        bottom.getFunctions().add("KC_BottomN(销售金额)");
        bottom.setFilterCondition(null);
        ProcessResult result = run(bottom);
        assertEquals("SELECT 机构名称, 销售金额 FROM sales WHERE 销售金额 IS NOT NULL ORDER BY 销售金额 ASC LIMIT 5", sql(result));

        BusinessQueryModel top = parse("QUERY 机构名称 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        top.getFunctions().add("KC_TopN(仓储费)");
        assertEquals("SELECT 机构名称, 仓储费 FROM sales WHERE YEAR(日期) = 2024 ORDER BY 仓储费 DESC LIMIT 10", sql(run(top)));

        // rewrite hands back the model it rewrote
        BusinessQueryModel model = parse("QUERY 机构名称, KC_BottomN(销售金额, 2) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        // rewrite returns the same instance it was given, so callers can use either the argument
        // or the return value.
        assertSame(model, new DefaultRuleFactory().createRule(RuleType.KCBottomN, shippedRules().get(6), 0).rewrite(model));
        assertSame(model, new DefaultRuleFactory().createRule(RuleType.KCTopN, shippedRules().get(5), 0).rewrite(model));
    }

    @Test
    void nullFunctionListMatchesNoFunctionRule() throws Exception {
        // With the function list null, every function-based rule must answer false from matches
        // instead of failing. KC_IsAchieveTarget sits in the filter, so it still matches.
        BusinessQueryModel model = parse("QUERY 销售收入 FILTER KC_IsAchieveTarget(销售金额) AGGREGATE 日期[日]");
        model.setFunctions(null);
        DefaultRuleFactory factory = new DefaultRuleFactory();
        for (RuleType type : new RuleType[]{RuleType.KCBottomN, RuleType.KCRanking, RuleType.KCDimRatio,
                RuleType.KCTimeRatio, RuleType.KCMetricRatio, RuleType.KCyqmOyqm}) {
            assertFalse(factory.createRule(type, new Rule(), 0).matches(model), type.name());
        }
        IRewriteRule achieveTarget = factory.createRule(RuleType.KCIsAchieveTarget, shippedRules().get(8), 0);
        assertTrue(achieveTarget.matches(model));
        achieveTarget.rewrite(model);
        // The filter call is replaced by its metric compared with >= against 销售收入.
        assertEquals("销售金额 >= 销售收入", model.getFilterCondition());
    }

    @Test
    void ranking() throws Exception {
        // Ranking orders by its metric in the given direction, with LIMIT 20.
        ProcessResult result = run("QUERY 机构名称, KC_Ranking(销售收入, ASC) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("SELECT 机构名称, 销售收入 FROM sales WHERE YEAR(日期) = 2024 ORDER BY 销售收入 ASC LIMIT 20", sql(result));
    }

    @Test
    void topNAndRankingKeepAnExistingOrderOnTheirMetric() throws Exception {
        BusinessQueryModel model = parse("QUERY 机构名称, KC_TopN(销售金额, 3), KC_Ranking(销售收入) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        // An existing order on the same metrics is kept as given, with no entry added or flipped.
        // The limit ends as Ranking's 20, not TopN's 3.
        model.setOrderByMertic(new ArrayList<>(Arrays.asList("销售金额 ASC", "销售收入 DESC")));
        ProcessResult result = run(model);
        assertEquals(Arrays.asList("销售金额 ASC", "销售收入 DESC"), result.getTargetQueryModel().getOrderByMertic());
        assertEquals(20, result.getTargetQueryModel().getLimit());
    }

    @Test
    void isAchieveTarget() throws Exception {
        ProcessResult result = run("QUERY 销售收入 FILTER 日期 >= '2024-01-01' AND KC_IsAchieveTarget(销售金额) AGGREGATE 日期[日]");
        assertEquals("SELECT sales_revenue FROM sales WHERE date >= '2024-01-01' AND sales_amount >= sales_revenue", sqlEn(result));
    }

    @Test
    void userDefinedFilterReplacesOnlyItsNickName() throws Exception {
        // Only the call whose nickname 重点单位 has a rule is replaced; KC_UserDefinedFilter(其他) stays
        // in the SQL as written.
        ProcessResult result = run("QUERY 销售收入 FILTER KC_UserDefinedFilter(重点单位) AND KC_UserDefinedFilter(其他) AGGREGATE 日期[日]");
        assertEquals("SELECT 销售收入 FROM sales WHERE 责任单位 IN ('华东','华南') AND KC_UserDefinedFilter(其他)", sql(result));
    }

    @Test
    void rankOfEntityWithItsDimensionAsTheOnlyCondition() throws Exception {
        // The entity's own filter becomes = 'EVERY'. The value '华东', the measure in English with
        // DESC, the column in English and the rule's range size 5 go into the after-process
        // config.
        ProcessResult result = run("QUERY KC_RankOfEntity(销售金额, 机构名称) FILTER 机构名称 = '华东' AGGREGATE 机构名称");
        assertEquals("SELECT 销售收入, 销售金额, 机构名称 FROM sales WHERE 机构名称 = 'EVERY'", sql(result));
        RankOfEntityProcessConfig config = assertInstanceOf(RankOfEntityProcessConfig.class, result.getDataSetAfterProcess().get(0));
        assertEquals("'华东'", config.getTargetOfValue());
        assertEquals("sales_amount DESC", config.getRankOfMeasure());
        assertEquals("institution_name", config.getTargetOfColumn());
        assertEquals(5, config.getRangeSize());
    }

    @Test
    void rankOfEntityWithoutFilterOrDimension() throws Exception {
        BusinessQueryModel noFilter = parse("QUERY KC_RankOfEntity(销售金额, 机构名称) FILTER 机构名称 = '华东' AGGREGATE 机构名称");
        // With no filter, the target value is empty, while the column still comes from the call.
        noFilter.setFilterCondition(null);
        RankOfEntityProcessConfig config = assertInstanceOf(RankOfEntityProcessConfig.class,
                run(noFilter).getDataSetAfterProcess().get(0));
        assertEquals("", config.getTargetOfValue());
        assertEquals("institution_name", config.getTargetOfColumn());

        BusinessQueryModel noDimension = parse("QUERY 销售金额 FILTER 机构名称 = '华东' AGGREGATE 机构名称");
        // A call without a dimension is dropped from the functions and the filter stays as it was.
        noDimension.getFunctions().add("KC_RankOfEntity(销售金额)");
        ProcessResult result = run(noDimension);
        assertTrue(result.getTargetQueryModel().getFunctions().isEmpty());
        assertEquals("SELECT 销售金额, 销售收入 FROM sales WHERE 机构名称 = '华东'", sql(result));
    }

    @Test
    void cumulativeIndicator() throws Exception {
        // The cumulative rule records the table grain DAY and the query grain MONTH, lists its
        // metric in English, and switches the main target's level to DAY.
        ProcessResult result = run("QUERY 销售收入 FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        CumulativeIndicatorsProcessConfig config = assertInstanceOf(CumulativeIndicatorsProcessConfig.class,
                result.getDataSetAfterProcess().get(0));
        assertEquals("DAY", config.getTableAggregate());
        assertEquals("MONTH", config.getQueryAggregate());
        assertEquals(Collections.singletonList("sales_revenue"), config.getQueryMetrics());
        assertEquals("DAY", result.getMainTarget().getQueryAggLevel());
    }

    @Test
    void dimRatio() throws Exception {
        // DimRatio selects its dimension and metric and adds two calculated columns. The first is
        // proportion_v, whose arguments are the metric and 机构名称[华东] in English form; the second is
        // proportion.
        ProcessResult result = run("QUERY KC_DimRatio(机构名称, '华东', 仓储费) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("SELECT institution_name, storage_cost, storage_cost_proportion_v, storage_cost_proportion"
                + " FROM sales WHERE YEAR(date) = 2024", sqlEn(result));
        LogicalColumn whole = result.getCalculateColumns().get(0);
        assertEquals("仓储费整体", whole.getAlias());
        assertEquals("proportion_v", whole.getCalculate().getFunction());
        assertEquals(Arrays.asList("storage_cost", "institution_name[华东]"), whole.getCalculate().getArguments());
        assertEquals("proportion", result.getCalculateColumns().get(1).getCalculate().getFunction());

        // A metric that is already selected keeps its place first and is not repeated.
        ProcessResult selected = run("QUERY 仓储费, KC_DimRatio(机构名称, '华东', 仓储费) FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("SELECT 仓储费, 机构名称, 仓储费整体, 仓储费占比 FROM sales WHERE YEAR(日期) = 2024", sql(selected));
    }

    @Test
    void timeRatio() throws Exception {
        // TimeRatio adds the date column, and '月' becomes the grain argument date[MONTH] of the
        // second calculated column.
        ProcessResult result = run("QUERY KC_TimeRatio('月', 仓储费) FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals("SELECT 日期, 仓储费, 仓储费整体, 仓储费占比 FROM sales WHERE YEAR(日期) = 2024", sql(result));
        assertEquals(Arrays.asList("storage_cost", "date[MONTH]"), result.getCalculateColumns().get(1).getCalculate().getArguments());

        ProcessResult selected = run("QUERY 仓储费, KC_TimeRatio('月', 仓储费) FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals("SELECT 仓储费, 日期, 仓储费整体, 仓储费占比 FROM sales WHERE YEAR(日期) = 2024", sql(selected));
    }

    @Test
    void metricRatio() throws Exception {
        // MetricRatio names its column from both English metric names. The column computes
        // storage_cost / sales_revenue with aggregation type NO.
        ProcessResult result = run("QUERY KC_MetricRatio(仓储费, 销售收入) FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals("SELECT storage_cost, sales_revenue, mratio_storage_cost_sales_revenue_proportion FROM sales WHERE YEAR(date) = 2024",
                sqlEn(result));
        LogicalColumn ratio = result.getCalculateColumns().get(0);
        assertEquals("仓储费占销售收入", ratio.getAlias());
        assertEquals("storage_cost / sales_revenue", ratio.getCalculate().getExpression());
        assertEquals(AggregateType.NO, ratio.getAggregationType());
    }

    @Test
    void yoyExpandsIntoItsFields() throws Exception {
        // KC_YoY expands into the metric followed by _yoy_v, _yoy_delta and _yoy fields, in that
        // order.
        ProcessResult result = run("QUERY KC_YoY(仓储费) FILTER 日期[年] = '2024' AGGREGATE 日期[月]");
        assertEquals("SELECT 仓储费, 仓储费_yoy_v, 仓储费_yoy_delta, 仓储费_yoy FROM sales WHERE YEAR(日期) = 2024", sql(result));
    }

    @Test
    void relateMetricWithoutUpdatedFieldsDoesNotMatch() throws Exception {
        // A RelateMetric rule with null updatedFields records 不匹配 in its trace line instead of
        // throwing, and the SQL is left unchanged.
        RelateMetricRule rule = (RelateMetricRule) shippedRules().get(2);
        rule.setUpdatedFields(null);
        ProcessResult result = process(parse("QUERY 订阅收款率 FILTER 日期[年] = '2024' AGGREGATE 日期[月]"),
                Collections.singletonList(rule), null);
        assertTrue(result.getProcessData().get(0).endsWith("不匹配；"), result.getProcessData().get(0));
        assertEquals("SELECT 订阅收款率 FROM sales WHERE YEAR(日期) = 2024", sql(result));
    }

    @Test
    void unknownRuleTypeIsSkipped() throws Exception {
        // A rule type with no handler adds no trace line: 5 = one line for NA plus the four
        // built-in rules.
        Rule unknown = new Rule();
        unknown.setRuleType("Unknown");
        ProcessResult result = process(parse("QUERY 销售金额 FILTER 日期[年] = '2024' AGGREGATE 机构名称"),
                Arrays.asList(unknown, shippedRules().get(0)), null);
        assertEquals(5, result.getProcessData().size());
        assertEquals("SELECT 销售金额, 销售收入 FROM sales WHERE YEAR(日期) = 2024", sql(result));
    }

    @Test
    void fieldMissingFromTheMapGivesError() throws Exception {
        // A field with no English name turns the status into error with a message naming it. The
        // English SQL stays null, but the Chinese SQL is still built.
        ProcessResult result = run("QUERY 未知指标 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        assertEquals("error", result.getStatus());
        assertEquals("SelectExpression转译时，指标模型中未找到对应的字段：未知指标", result.getErrorMsg());
        assertNull(result.getMainTarget().getTargetSqlEn());
        assertEquals("SELECT 未知指标 FROM sales WHERE YEAR(日期) = 2024", sql(result));
    }

    @Test
    void rulesRunInOrder() throws Exception {
        List<Rule> shipped = shippedRules();
        Rule na = shipped.get(0);
        na.setOrder(5);
        List<Rule> rules = Arrays.asList(shipped.get(4), na, shipped.get(2), shipped.get(10), shipped.get(11));
        ProcessResult result = process(parse("QUERY 销售金额 FILTER 日期[年] = '2024' AGGREGATE 机构名称"), rules, null);
        // The ID is the text after the opening bracket up to the first '-' found from index 3, so
        // "【NA-001-…" gives NA.
        List<String> ids = result.getProcessData().stream().map(s -> s.substring(1, s.indexOf('-', 3)))
                .collect(Collectors.toList());
        // The rules were passed out of order and NA was given order 5. The expected IDs show the
        // engine sorting them and placing the built-in rules among them, not following the list
        // order.
        assertEquals(Arrays.asList("KCDimRatio", "KCTimeRatio", "KCMetricRatio", "RM", "NA", "CUM", "ROE", "KCyqmOyqm", "DD"), ids);
    }

    @Test
    void postRewriteRuleGetsVmetricProcessThenRewrite() throws Exception {
        List<String> calls = new ArrayList<>();
        BusinessQueryModel model = parse("QUERY 销售金额 FILTER 日期[年] = '2024' AGGREGATE 机构名称");
        // The post rule must receive the engine's own model, first through vmetricProcess and then
        // through rewrite. Its LIMIT 7 reaches the final SQL, so rewrite runs before the SQL is
        // built.
        IPostRewriteRule post = new IPostRewriteRule() {
            @Override
            public BusinessQueryModel vmetricProcess(BusinessQueryModel bizQueryModel) {
                assertSame(model, bizQueryModel);
                calls.add("vmetricProcess");
                return bizQueryModel;
            }

            @Override
            public BusinessQueryModel rewrite(BusinessQueryModel bizQueryModel) {
                assertSame(model, bizQueryModel);
                calls.add("rewrite");
                bizQueryModel.setLimit(7);
                return bizQueryModel;
            }
        };
        ProcessResult result = process(model, shippedRules(), post);
        assertEquals(Arrays.asList("vmetricProcess", "rewrite"), calls);
        assertTrue(sql(result).endsWith("LIMIT 7"));
    }
}
