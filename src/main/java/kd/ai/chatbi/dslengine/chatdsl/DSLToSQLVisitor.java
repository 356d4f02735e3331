/*
 * Turns a ChatDsl parse tree into two results: a SQL text returned from visiting the query node,
 * and a BusinessQueryModel kept for getBusinessQueryModel. visitQuery drives the whole run. It
 * clears the per-query lists, then visits the selected fields and function calls, the filter
 * condition and the grouping list, then builds the model and finally the SQL string from those
 * same lists. Besides returning text, function and condition visitors fill shared lists as side
 * effects: count measures, ratio measures, filter field names and trend ordering. Table name,
 * vMetrics and original DSL must be set through the setters before the query is visited, because
 * both builders read them at that point.
 */
package kd.ai.chatbi.dslengine.chatdsl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslBaseVisitor;
import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslParser;
import kd.ai.chatbi.dslengine.chatdsl.model.VMetric;
import kd.ai.chatbi.dslengine.utils.DateParseUtil;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;
import kd.ai.chatbi.dslengine.utils.SqlComparatorEnum;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Results are built up in instance fields, so one instance must not visit two queries at the same
 * time.
 */
public class DSLToSQLVisitor extends ChatDslBaseVisitor<String> {
    private String originalDsl;//原始DSL

    /**
     * Names of plain fields from the select list. Ratio and count measures are added to it later,
     * and it is deduplicated before the model is built.
     */
    private List<String> fields = new ArrayList<>();
    /**
     * Texts of the selected function calls that returned non-null; count calls return null and
     * never land here.
     */
    private List<String> functions = new ArrayList<>();
    /**
     * Whole WHERE text built from the filter; it stays null when the query has none, which makes
     * buildSQL skip WHERE.
     */
    private String filterCondition; // 存储过滤条件
    /**
     * Every field compared in a simple condition, in visiting order and with repeats, including
     * those nested inside parentheses.
     */
    private List<String> filterConditionFields = new ArrayList<>();//过滤条件中的字段
    /**
     * Grouping names split from the comma-joined text of visitAggregateFields; an empty list when
     * there is no grouping.
     */
    private List<String> aggregateFields = new ArrayList<>(); // 存储聚合字段
    /**
     * ORDER BY entries, each a column followed by its direction; trend functions add "日期 ASC"
     * here.
     */
    private List<String> orderByMertic = new ArrayList<>();//存放要排序的指标 ,value要增加asc或者desc 例如 己完成金额 desc

    /**
     * Measure text of each count call; once the model is built, only those not already among
     * fields remain.
     */
    private List<String> countFields = new ArrayList<>();//count 函数里面的表达式 例如：count(贷款合同量)

    /**
     * Passed unchanged into the model and not read anywhere else here.
     */
    private List<VMetric>  vMetrics;

    private String tableName;

    /**
     * Appended as LIMIT only when above zero, so zero means no limit.
     */
    private int limit = 0; // 定义LIMIT子句的值

    /**
     * Replaced with a new object on every visitQuery call.
     */
    private BusinessQueryModel businessQueryModel;//sql对象

    /**
     * 示例规格
     * Query ->  aggregateFields , fields
     * aggregateFields -> group by
     * fields -> select column
     *
     * @param ctx  查询语句
     * @return SQL查询字符串
     */
    @Override
    public String visitQuery(ChatDslParser.QueryContext ctx) {
        // New lists, so a reused visitor starts empty and leaves the previous model's lists alone.
        fields = new ArrayList<>();
        functions = new ArrayList<>();
        filterCondition = null;
        aggregateFields = new ArrayList<>();
        filterConditionFields = new ArrayList<>();
        orderByMertic = new ArrayList<>();
        countFields = new ArrayList<>();

        // The query node's first child is skipped and the rest are scanned in order, so SELECT
        // keeps the order in which the DSL lists them.
        List<ParseTree> children = ctx.children.subList(1, ctx.children.size());
        for (int i = 0; i < children.size(); i++) {
            ParseTree child = children.get(i);
            // Other child kinds, such as the filter and grouping subtrees, are ignored here and
            // handled below through their own accessors.
            if (child instanceof ChatDslParser.FieldContext || child instanceof ChatDslParser.FunctionCallContext) {
                String element = child.accept(this);
                // A null result, as returned for count(...), adds nothing to the select list; the
                // count measure is collected in countFields instead.
                if (element != null){
                    if (child instanceof ChatDslParser.FieldContext) {
                        fields.add(element);
                    } else {
                        functions.add(element);
                    }
                }
            } else if (child instanceof TerminalNode && ((TerminalNode) child).getSymbol().getText().equals(",")) {
                // 如果还有逗号，就继续处理
                continue;
            }
        }

        // 处理过滤条件
        if (ctx.filterCondition() != null) {
            filterCondition = visitFilterCondition(ctx.filterCondition());
        }

        // 处理分组字段
        if (ctx.aggregateFields() != null) {
            // visitAggregateFields joins the grouping text with ", " and it is split back here,
            // e.g. "地区, 产品" gives ["地区", "产品"]. Arrays.asList yields a fixed-size list, so nothing
            // can be added to it later.
            aggregateFields = Arrays.asList(ctx.aggregateFields().accept(this).split(",\\s*"));
        }

        // 构建并返回最终的SQL查询字符串
        buildBusinessQueryModel();
        return buildSQL();
    }

    /**
     * Returns the identifier text unchanged as the column name.
     */
    @Override
    public String visitField(ChatDslParser.FieldContext ctx) {
        return ctx.ID().getText();
    }

    /**
     * When specialTimeINConvert returns a non-empty map, its "field" and "values" entries replace
     * the column and values inside parentheses. Otherwise the column is kept and the list comes
     * from visitStringList.
     */
    @Override
    public String visitInCondition(ChatDslParser.InConditionContext ctx) {
        String field = ctx.ID().getText();
        Map<String,String> map =  MetricExtractorUtil.specialTimeINConvert(field, ctx.stringList());
        if (map != null && !map.isEmpty()) {
            return String.format("%s IN ( %s )", map.get("field"), map.get("values"));
        } else {
            String values = visitStringList(ctx.stringList());
            return String.format("%s IN %s", field, values);
        }

    }

    /**
     * Same two paths as the IN visitor, emitting NOT IN instead.
     */
    @Override
    public String visitNotInCondition(ChatDslParser.NotInConditionContext ctx) {
        String field = ctx.ID().getText();
        Map<String,String> map =  MetricExtractorUtil.specialTimeINConvert(field, ctx.stringList());
        if (map != null && !map.isEmpty()) {
            return String.format("%s NOT IN ( %s )", map.get("field"), map.get("values"));
        } else {
            String values = visitStringList(ctx.stringList());
            return String.format("%s NOT IN %s", field, values);
        }
    }

    /**
     * Takes the raw token text, drops one outer pair of parentheses only if both ends have them,
     * then wraps it again. So "('a','b')" and "'a','b'" both become "('a','b')".
     */
    @Override
    public String visitStringList(ChatDslParser.StringListContext ctx) {
        String rawValues = ctx.getText();
        if (rawValues.startsWith("(") && rawValues.endsWith(")")) {
            rawValues = rawValues.substring(1, rawValues.length() - 1); // 去掉两端的括号
        }
        return String.format("(%s)", rawValues);
    }

    /**
     * Ranking, entity rank, dim ratio, time ratio, topN, bottomN and metric functions are copied
     * verbatim as their raw token text into functions.
     */
    @Override
    public String visitRankingFunction(ChatDslParser.RankingFunctionContext ctx) {
        return  ctx.getText();
    }

    @Override
    public String visitRankOfEntityFunction(ChatDslParser.RankOfEntityFunctionContext ctx) {
        return  ctx.getText();
    }

    @Override
    public String visitDimRatioFunction(ChatDslParser.DimRatioFunctionContext ctx) {
        return  ctx.getText();
    }

    @Override
    public String visitTimeRatioFunction(ChatDslParser.TimeRatioFunctionContext ctx) {
        return  ctx.getText();
    }

    /**
     * Besides returning its raw text, this adds both measures to fields so the compared metrics
     * are selected too. It reads indexes 0 and 1, so fewer than two measures throws.
     */
    @Override
    public String visitMetricRatioFunction(ChatDslParser.MetricRatioFunctionContext ctx) {
        List<ChatDslParser.MeasureContext> measure = ctx.measure();
        fields.add(measure.get(0).accept(this));
        fields.add(measure.get(1).accept(this));
        return  ctx.getText();
    }

    /**
     * When visiting the expression yields null or empty, the raw text is used instead, e.g. 金额
     * gives "SUM(金额)".
     */
    @Override
    public String visitSumFunction(ChatDslParser.SumFunctionContext ctx) {
        // 获取表达式的文本内容
        String expression = ctx.expression(0).accept(this);
        if (expression == null || expression.isEmpty()) {
            expression = ctx.expression(0).getText();
        }
        // 将表达式放入SUM函数中
        return String.format("SUM(%s)", expression);
    }

    /**
     * Returns only the measure name and appends "日期 ASC" to the ordering once per call, so results
     * come out sorted by date ascending.
     */
    @Override
    public String visitTrendFunction(ChatDslParser.TrendFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        orderByMertic.add("日期 ASC"); //默认日期升序
        return  measure;
    }

    /**
     * Rebuilds the call as keyword(measure), e.g. keyword K with measure 利润 gives "K(利润)". The
     * user-defined filter and query functions below follow the same pattern.
     */
    @Override
    public String visitIsAchieveTargetFunction(ChatDslParser.IsAchieveTargetFunctionContext ctx) {
        // 使用tokens访问方法获取预留词的文本
        String functionName = ctx.KC_ISACHIEVETARGET_FUNCTION().getText();
        // 使用measure访问方法获取内部的衡量指标
        String measure = ctx.measure().accept(this);
        // 拼接为 预留词(衡量指标) 的形式
        return String.format("%s(%s)", functionName, measure);
    }

    @Override
    public String visitUserDefinedFilterFunction(ChatDslParser.UserDefinedFilterFunctionContext ctx) {
        // 使用tokens访问方法获取预留词的文本
        String functionName = ctx.KC_USERDEFINEDFILTER_FUNCTION().getText();
        // 使用measure访问方法获取内部的衡量指标
        String measure = ctx.measure().accept(this);
        // 拼接为 预留词(衡量指标) 的形式
        return String.format("%s(%s)", functionName, measure);
    }

    @Override
    public String visitUserDefinedQueryFunction(ChatDslParser.UserDefinedQueryFunctionContext ctx) {
        // 使用tokens访问方法获取预留词的文本
        String functionName = ctx.KC_USERDEFINEDQUERY_FUNCTION().getText();
        // 使用measure访问方法获取内部的衡量指标
        String measure = ctx.measure().accept(this);
        // 拼接为 预留词(衡量指标) 的形式
        return String.format("%s(%s)", functionName, measure);
    }

    @Override
    public String visitTopNFunction(ChatDslParser.TopNFunctionContext ctx) {
         return  ctx.getText();
    }

    /**
     * count（）函数中的表达式会在构建查询对象时加入到查询的指标中，所以没必要加入到functions中。
     * @param ctx the parse tree
     * @return null
     */
    @Override
    public String visitCountFunction(ChatDslParser.CountFunctionContext ctx) {
        // Raw measure text, not visited, so it matches field names exactly when
        // buildBusinessQueryModel later removes the ones already selected.
        String text = ctx.measure().getText();
        countFields.add(text);
        return null ;
    }

    @Override
    public String visitBottomNFunction(ChatDslParser.BottomNFunctionContext ctx) {
        return  ctx.getText();
    }

    @Override
    public String visitMetricFunction(ChatDslParser.MetricFunctionContext ctx) {
        return ctx.getText();
    }

    /**
     * Entry point for the WHERE part: one logical condition, which in turn holds one OR chain.
     */
    @Override
    public String visitFilterCondition(ChatDslParser.FilterConditionContext ctx) {
        return visitLogicalCondition(ctx.logicalCondition());
    }

    @Override
    public String visitLogicalCondition(ChatDslParser.LogicalConditionContext ctx) {
        return visitOrCondition(ctx.orCondition());
    }

    /**
     * Joins the AND groups with OR; a single group returns its text unchanged. Each group is
     * joined first, so AND binds tighter, e.g. "a = 1 AND b = 2 OR c = 3".
     */
    @Override
    public String visitOrCondition(ChatDslParser.OrConditionContext ctx) {
        List<String> orConditions = new ArrayList<>(8);
        for (ChatDslParser.AndConditionContext andCtx : ctx.andCondition()) {
            orConditions.add(visitAndCondition(andCtx));
        }
        return String.join(" OR ", orConditions);
    }

    @Override
    public String visitAndCondition(ChatDslParser.AndConditionContext ctx) {
        List<String> andConditions = new ArrayList<>(8);
        for (ChatDslParser.ComparisonConditionContext compCtx : ctx.comparisonCondition()) {
            andConditions.add(visitComparisonCondition(compCtx));
        }
        return String.join(" AND ", andConditions);
    }

    /**
     * Records the compared field, then dispatches by subtype to the matching visitor. A
     * parenthesized group recurses into visitLogicalCondition and is wrapped in parentheses. Any
     * subtype not listed yields "".
     */
    private String visitComparisonCondition(ChatDslParser.ComparisonConditionContext ctx) {
        // 添加字段到filterConditionFields列表中
        addFilterConditionFields(ctx);
        if (ctx instanceof ChatDslParser.EqConditionContext) {
            return visitEqCondition((ChatDslParser.EqConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.GtConditionContext) {
            return visitGtCondition((ChatDslParser.GtConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.LtConditionContext) {
            return visitLtCondition((ChatDslParser.LtConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.GteConditionContext) {
            return visitGteCondition((ChatDslParser.GteConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.LteConditionContext) {
            return visitLteCondition((ChatDslParser.LteConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.NeqConditionContext) {
            return visitNeqCondition((ChatDslParser.NeqConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.InConditionContext) {
            return visitInCondition((ChatDslParser.InConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.NotInConditionContext) {
            return visitNotInCondition((ChatDslParser.NotInConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.FuntionCallConditionContext) {
            return visitFuntionCallCondition((ChatDslParser.FuntionCallConditionContext) ctx);
        } else if (ctx instanceof ChatDslParser.ParenthesizedCondContext) {
            return "(" + visitLogicalCondition(((ChatDslParser.ParenthesizedCondContext) ctx).logicalCondition()) + ")";
        }
        return "";
    }

    /**
     * 添加字段到filterConditionFields列表中
     * @param ctx 比较条件上下文
     */
    private void addFilterConditionFields(ChatDslParser.ComparisonConditionContext ctx) {
        // Function-call and parenthesized conditions set no field here; comparisons nested in
        // parentheses are recorded when they themselves are visited.
        String field = null;

        if (ctx instanceof ChatDslParser.EqConditionContext) {
            field = ((ChatDslParser.EqConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.GtConditionContext) {
            field = ((ChatDslParser.GtConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.LtConditionContext) {
            field = ((ChatDslParser.LtConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.GteConditionContext) {
            field = ((ChatDslParser.GteConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.LteConditionContext) {
            field = ((ChatDslParser.LteConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.NeqConditionContext) {
            field = ((ChatDslParser.NeqConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.InConditionContext) {
            field = ((ChatDslParser.InConditionContext) ctx).ID().getText();
        } else if (ctx instanceof ChatDslParser.NotInConditionContext) {
            field = ((ChatDslParser.NotInConditionContext) ctx).ID().getText();
        }

        if (field != null) {
            filterConditionFields.add(field);
        }
    }



    /**
     * Joins the grouping identifiers with ", ", the separator that visitQuery splits on.
     */
    @Override
    public String visitAggregateFields(ChatDslParser.AggregateFieldsContext ctx) {
        return ctx.ID().stream().map(ParseTree::getText).collect(Collectors.joining(", "));
    }

    /**
     * specialTimeConvert may rewrite both field and value, and its "field" and "value" entries are
     * used from then on. For equality only, halfYearConvert may build the whole condition; if it
     * returns null, the text falls back to "field = value".
     */
    @Override
    public String visitEqCondition(ChatDslParser.EqConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        // When visiting the expression gives null or empty, its raw text is used, so plain
        // literals pass through as written while date functions become quoted dates.
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }
        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);

        //特殊处理半年
        String parseStr = MetricExtractorUtil.halfYearConvert(fieldAndValue.get("field"), fieldAndValue.get("value"), SqlComparatorEnum.EQUALS);
        if(parseStr == null){
            return String.format("%s = %s", fieldAndValue.get("field"), fieldAndValue.get("value"));
        }else{
            return parseStr;
        }
    }

    /**
     * Same flow as equality but without half-year handling, emitting ">". The <, >=, <= and <>
     * visitors below differ only in the operator.
     */
    @Override
    public String visitGtCondition(ChatDslParser.GtConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }

        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);
        return String.format("%s > %s", fieldAndValue.get("field"), fieldAndValue.get("value"));
    }

    @Override
    public String visitLtCondition(ChatDslParser.LtConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }
        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);
        return String.format("%s < %s", fieldAndValue.get("field"), fieldAndValue.get("value"));
    }

    @Override
    public String visitGteCondition(ChatDslParser.GteConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }

        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);
        return String.format("%s >= %s", fieldAndValue.get("field"), fieldAndValue.get("value"));
    }

    @Override
    public String visitLteCondition(ChatDslParser.LteConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }

        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);

        return String.format("%s <= %s", fieldAndValue.get("field"), fieldAndValue.get("value"));

    }

    @Override
    public String visitNeqCondition(ChatDslParser.NeqConditionContext ctx) {
        String field = ctx.ID().getText();
        ChatDslParser.ExpressionContext expressionContext = ctx.expression();
        String accept = expressionContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = expressionContext.getText();
        }
        Map<String,String> fieldAndValue = MetricExtractorUtil.specialTimeConvert(field,accept);

        return String.format("%s <> %s", fieldAndValue.get("field"), fieldAndValue.get("value"));
    }

    /**
     * The yoy, qoq and mom base functions return their raw text.
     */
    @Override
    public String visitYoyFunction(ChatDslParser.YoyFunctionContext ctx) {
        return ctx.getText();
    }


    /**
     * Value variants name a derived column by suffixing the measure, e.g. 销售额 becomes "销售额_yoy_v".
     * Delta variants work the same way with "_yoy_delta" or "_mom_delta".
     */
    @Override
    public String visitYoyValueFunction(ChatDslParser.YoyValueFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return measure + "_yoy_v";
    }

    @Override
    public String visitYoyDeltaFunction(ChatDslParser.YoyDeltaFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return measure + "_yoy_delta";
    }

    @Override
    public String visitQoqFunction(ChatDslParser.QoqFunctionContext ctx) {
        return ctx.getText();
    }

    @Override
    public String visitQoqValueFunction(ChatDslParser.QoqValueFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return measure + "_qoq_v";
    }

    @Override
    public String visitMomFunction(ChatDslParser.MomFunctionContext ctx) {
        return ctx.getText();
    }

    @Override
    public String visitMomValueFunction(ChatDslParser.MomValueFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return measure + "_mom_v";
    }

    @Override
    public String visitMomDeltaFunction(ChatDslParser.MomDeltaFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return measure + "_mom_delta";
    }

    /**
     * Returns the identifier text; the numeric arguments of the past and future date functions are
     * read through this too.
     */
    @Override
    public String visitMeasure(ChatDslParser.MeasureContext ctx) {
        return ctx.ID().getText();
    }

    /**
     * Date helper results are wrapped in single quotes so they drop into conditions as SQL string
     * literals; offset 0 means the current period.
     */
    @Override
    public String visitCurrentYearFunction(ChatDslParser.CurrentYearFunctionContext ctx) {
        return "'"+ DateParseUtil.getCurrentYearOffset(0)+"'";
    }

    @Override
    public String visitCurrentMonthFunction(ChatDslParser.CurrentMonthFunctionContext ctx) {
        return "'"+ DateParseUtil.getCurrentMonthOffset(0)+"'";
    }

    @Override
    public String visitCurrentDayFunction(ChatDslParser.CurrentDayFunctionContext ctx) {
        return "'"+ DateParseUtil.getCurrentDayOffset(0)+"'";
    }

    @Override
    public String visitStartOfCurrentYearFunction(ChatDslParser.StartOfCurrentYearFunctionContext ctx) {
        return "'"+ DateParseUtil.getStartOfCurrentYear()+"'";
    }


    @Override
    public String visitStartOfCurrentMonthFunction(ChatDslParser.StartOfCurrentMonthFunctionContext ctx) {
        return "'"+ DateParseUtil.getStartOfCurrentMonth()+"'";
    }

    @Override
    public String visitEndOfCurrentMonthFunction(ChatDslParser.EndOfCurrentMonthFunctionContext ctx) {
        return "'"+ DateParseUtil.getEndOfCurrentMonth()+"'";
    }

    @Override
    public String visitEndOfCurrentYearFunction(ChatDslParser.EndOfCurrentYearFunctionContext ctx) {
        return "'"+ DateParseUtil.getEndOfCurrentYear()+"'";
    }


    /**
     * Quotes are stripped from the year argument before getStartOfSpecificYear and the result is
     * quoted again, so a quoted argument and a bare one give the same output.
     */
    @Override
    public String visitStartOfYearFunction(ChatDslParser.StartOfYearFunctionContext ctx) {

        ChatDslParser.MeasureContext measureContext = ctx.measure();
        String accept = measureContext.accept(this);
        if (accept == null || accept.isEmpty()) {
            accept = measureContext.getText();
        }

        String replace = accept.replace("'", "");

        return "'"+ DateParseUtil.getStartOfSpecificYear(replace)+"'";
    }


    /**
     * Negates the count so it points backwards, e.g. 2 gives offset -2. Integer.parseInt throws
     * NumberFormatException when the measure is not an integer.
     */
    @Override
    public String visitPastYearFunction(ChatDslParser.PastYearFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure)*-1 ;
        return "'"+ DateParseUtil.getCurrentYearOffset(offset)+"'";
    }

    @Override
    public String visitPastMonthFunction(ChatDslParser.PastMonthFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure)*-1 ;
        return "'"+ DateParseUtil.getCurrentMonthOffset(offset)+"'";
    }

    @Override
    public String visitPastDayFunction(ChatDslParser.PastDayFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure)*-1 ;
        return "'"+ DateParseUtil.getCurrentDayOffset(offset)+"'";
    }
    /**
     * Future variants pass the count unchanged, e.g. 3 gives offset 3.
     */
    @Override
    public String visitFutureYearFunction(ChatDslParser.FutureYearFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return "'"+ DateParseUtil.getCurrentYearOffset(Integer.parseInt(measure))+"'";
    }

    @Override
    public String visitFutureMonthFunction(ChatDslParser.FutureMonthFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        return "'"+ DateParseUtil.getCurrentMonthOffset(Integer.parseInt(measure))+"'";
    }

    @Override
    public String visitFutureDayFunction(ChatDslParser.FutureDayFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure) ;
        return "'"+ DateParseUtil.getCurrentDayOffset(offset)+"'";
    }

    /**
     * Half-year offsets follow the same sign rule: 0 for the current period, negated for past,
     * unchanged for future.
     */
    @Override
    public String visitCurrentHalfYearFunction(ChatDslParser.CurrentHalfYearFunctionContext ctx) {
        return "'"+ DateParseUtil.getHalfYearOffset(0)+"'";
    }

    @Override
    public String visitPastHalfYearFunction(ChatDslParser.PastHalfYearFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure)*-1 ;
        return "'"+ DateParseUtil.getHalfYearOffset(offset)+"'";
    }

    @Override
    public String visitFutureHalfYearFunction(ChatDslParser.FutureHalfYearFunctionContext ctx) {
        String measure = ctx.measure().accept(this);
        int offset = Integer.parseInt(measure);
        return "'"+ DateParseUtil.getHalfYearOffset(offset)+"'";
    }


    /**
     * 构建最终SQL语句
     */
    private String buildSQL() {
        // Builds the statement from the instance lists in clause order, separating clauses with a
        // newline and a space.
        StringBuilder sql = new StringBuilder();

        // 添加SELECT部分
        sql.append("SELECT ");
        List<String> selectExpressions = new ArrayList<>();
        selectExpressions.addAll(fields);
        selectExpressions.addAll(functions);

        // Falls back to SELECT * only when both fields and functions are empty.
        if (selectExpressions.isEmpty()) {
            sql.append("*");
        } else {
            sql.append(String.join(", ", selectExpressions));
        }

        // 添加FROM部分
        sql.append("\n FROM ").append(tableName);

        // 添加WHERE部分
        if (filterCondition != null) {
            // WHERE appears only when a filter was parsed; the filter text is inserted as built,
            // without extra parentheses.
            sql.append("\n WHERE ").append(filterCondition);
        }

        // 添加ORDER BY部分
        if (orderByMertic != null && !orderByMertic.isEmpty()) {
            // Entries are joined in the order they were added.
            sql.append("\n ORDER BY ").append(String.join(", ", orderByMertic));
        }

        // 添加LIMIT部分
        if (limit > 0) {
            sql.append("\n LIMIT ").append(limit);
        }

        return sql.toString();
    }

    /**
     * 构建业务数据库查询对象
     */
    private void buildBusinessQueryModel(){
        // A fresh model is created on every call, and it receives the instance's list objects
        // themselves. That is why the count removal and deduplication below must happen before
        // these setters.
        businessQueryModel = new BusinessQueryModel();
        //处理count函数中的表达式
        if (countFields != null && !countFields.isEmpty()) {
            // Drops count measures already selected, then appends the rest. Fields [A, B] with
            // countFields [B, C] end as fields [A, B, C] and countFields [C]. countFields itself
            // is changed, so the model and getCountFields see only C.
            countFields.removeIf(field -> fields.contains(field));
            fields.addAll(countFields);
        }
        // distinct keeps the first occurrence of each name, so order follows first appearance, and
        // a ratio measure also picked as a plain field appears only once.
        if (fields != null && !fields.isEmpty()) {
            // 去重
            fields = fields.stream().distinct().collect(Collectors.toList());
        }

        businessQueryModel.setFields(fields);
        businessQueryModel.setFunctions(functions);
        businessQueryModel.setAggregateFields(aggregateFields);
        businessQueryModel.setFilterCondition(filterCondition);
        businessQueryModel.setTableName(tableName);
        businessQueryModel.setOrderByMertic(orderByMertic);
        businessQueryModel.setLimit(limit);
        businessQueryModel.setFilterConditionFields(filterConditionFields);
        // The grouping level is derived from the grouping names by MetricExtractorUtil.
        businessQueryModel.setQueryAggLevel(MetricExtractorUtil.parseQueryAggLevel(aggregateFields));
        businessQueryModel.setvMetrics(vMetrics);
        businessQueryModel.setOriginalDsl(originalDsl);
        businessQueryModel.setCountFields(countFields);
    }


    /**
     * 重置状态变量
     */
     private void resetState() {
        // Sets only these four fields to null; the ordering, count and filter-field lists keep
        // their contents.
        fields = null;
        functions = null;
        filterCondition = null;
        aggregateFields = null;
    }

    /**
     * Must be set before visiting, because buildSQL and the model read it at that point.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Null until the first visitQuery has run; afterwards it reflects the latest query.
     */
    public BusinessQueryModel getBusinessQueryModel() {
        return businessQueryModel;
    }

    public List<VMetric> getvMetrics() {
        return vMetrics;
    }

    /**
     * Read when the model is built, so set it before visiting.
     */
    public void setvMetrics(List<VMetric> vMetrics) {
        this.vMetrics = vMetrics;
    }

    public String getOriginalDsl() {
        return originalDsl;
    }

    /**
     * Copied only into the model; set it before visiting.
     */
    public void setOriginalDsl(String originalDsl) {
        this.originalDsl = originalDsl;
    }

    /**
     * After a visit, holds only the count measures that were not already among the plain fields.
     */
    public List<String> getCountFields() {
        return countFields;
    }

    /**
     * visitQuery replaces this list with a new empty one, so a list set before visiting is
     * discarded.
     */
    public void setCountFields(List<String> countFields) {
        this.countFields = countFields;
    }
}
