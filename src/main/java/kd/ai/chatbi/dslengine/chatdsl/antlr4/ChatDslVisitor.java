/*
 * Declares one visit method per ChatDsl rule context, each returning a T, for use under ANTLR's
 * ParseTreeVisitor. Unlike the listener, nothing walks the tree automatically. An implementation
 * descends only by calling visit or visitChildren on the nodes it chooses. What a child's method
 * returns becomes available to the parent's method, so results flow upward through return values
 * rather than shared fields. No method has a body here, so a concrete implementing class must
 * supply all of them.
 */
package kd.ai.chatbi.dslengine.chatdsl.antlr4;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * T is the single result type for every method here. An implementation that needs only side
 * effects can use Void and return null.
 */
public interface ChatDslVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * How much of the tree under a query node gets visited depends entirely on what visitQuery
	 * does. Subtrees it never passes to visit produce no calls at all.
	 */
	T visitQuery(ChatDslParser.QueryContext ctx);

	T visitField(ChatDslParser.FieldContext ctx);

	T visitRankingFunction(ChatDslParser.RankingFunctionContext ctx);

	T visitSumFunction(ChatDslParser.SumFunctionContext ctx);

	T visitAvgFunction(ChatDslParser.AvgFunctionContext ctx);

	T visitDateFunction(ChatDslParser.DateFunctionContext ctx);

	T visitIsAchieveTargetFunction(ChatDslParser.IsAchieveTargetFunctionContext ctx);

	T visitIsGetWorseTargetFunction(ChatDslParser.IsGetWorseTargetFunctionContext ctx);

	T visitIsGetBetterFunction(ChatDslParser.IsGetBetterFunctionContext ctx);

	T visitTopNFunction(ChatDslParser.TopNFunctionContext ctx);

	T visitBottomNFunction(ChatDslParser.BottomNFunctionContext ctx);

	T visitDimdiffFunction(ChatDslParser.DimdiffFunctionContext ctx);

	/**
	 * A metric function's result can be built from the values returned by visiting whichever of
	 * its children the implementation passes to visit.
	 */
	T visitMetricFunction(ChatDslParser.MetricFunctionContext ctx);

	T visitProportionFunction(ChatDslParser.ProportionFunctionContext ctx);

	T visitUserDefinedFilterFunction(ChatDslParser.UserDefinedFilterFunctionContext ctx);

	T visitUserDefinedQueryFunction(ChatDslParser.UserDefinedQueryFunctionContext ctx);

	T visitYoyFunction(ChatDslParser.YoyFunctionContext ctx);

	T visitYoyValueFunction(ChatDslParser.YoyValueFunctionContext ctx);

	T visitYoyDeltaFunction(ChatDslParser.YoyDeltaFunctionContext ctx);

	T visitQoqFunction(ChatDslParser.QoqFunctionContext ctx);

	T visitQoqValueFunction(ChatDslParser.QoqValueFunctionContext ctx);

	T visitMomValueFunction(ChatDslParser.MomValueFunctionContext ctx);

	T visitMomDeltaFunction(ChatDslParser.MomDeltaFunctionContext ctx);

	T visitMomFunction(ChatDslParser.MomFunctionContext ctx);

	T visitTrendFunction(ChatDslParser.TrendFunctionContext ctx);

	/**
	 * As with the listener, no reference date is passed in, so date-related visit methods must
	 * take it from the implementation's own state.
	 */
	T visitCurrentYearFunction(ChatDslParser.CurrentYearFunctionContext ctx);

	T visitCurrentMonthFunction(ChatDslParser.CurrentMonthFunctionContext ctx);

	T visitCurrentDayFunction(ChatDslParser.CurrentDayFunctionContext ctx);

	T visitPastYearFunction(ChatDslParser.PastYearFunctionContext ctx);

	T visitPastMonthFunction(ChatDslParser.PastMonthFunctionContext ctx);

	T visitPastDayFunction(ChatDslParser.PastDayFunctionContext ctx);

	T visitFutureYearFunction(ChatDslParser.FutureYearFunctionContext ctx);

	T visitFutureMonthFunction(ChatDslParser.FutureMonthFunctionContext ctx);

	T visitFutureDayFunction(ChatDslParser.FutureDayFunctionContext ctx);

	T visitStartOfCurrentYearFunction(ChatDslParser.StartOfCurrentYearFunctionContext ctx);

	T visitStartOfCurrentMonthFunction(ChatDslParser.StartOfCurrentMonthFunctionContext ctx);

	T visitEndOfCurrentMonthFunction(ChatDslParser.EndOfCurrentMonthFunctionContext ctx);

	T visitEndOfCurrentYearFunction(ChatDslParser.EndOfCurrentYearFunctionContext ctx);

	T visitCurrentHalfYearFunction(ChatDslParser.CurrentHalfYearFunctionContext ctx);

	T visitPastHalfYearFunction(ChatDslParser.PastHalfYearFunctionContext ctx);

	T visitFutureHalfYearFunction(ChatDslParser.FutureHalfYearFunctionContext ctx);

	T visitStartOfPastYearFunction(ChatDslParser.StartOfPastYearFunctionContext ctx);

	T visitEndOfPastYearFunction(ChatDslParser.EndOfPastYearFunctionContext ctx);

	T visitStartOfPastMonthFunction(ChatDslParser.StartOfPastMonthFunctionContext ctx);

	T visitEndOfPastMonthFunction(ChatDslParser.EndOfPastMonthFunctionContext ctx);

	T visitStartOfYearFunction(ChatDslParser.StartOfYearFunctionContext ctx);

	T visitEndOfYearFunction(ChatDslParser.EndOfYearFunctionContext ctx);

	T visitStartOfMonthFunction(ChatDslParser.StartOfMonthFunctionContext ctx);

	T visitEndOfMonthFunction(ChatDslParser.EndOfMonthFunctionContext ctx);

	T visitDimRatioFunction(ChatDslParser.DimRatioFunctionContext ctx);

	T visitTimeRatioFunction(ChatDslParser.TimeRatioFunctionContext ctx);

	T visitRankOfEntityFunction(ChatDslParser.RankOfEntityFunctionContext ctx);

	T visitMetricRatioFunction(ChatDslParser.MetricRatioFunctionContext ctx);

	T visitCountFunction(ChatDslParser.CountFunctionContext ctx);

	T visitMeasure(ChatDslParser.MeasureContext ctx);

	T visitStringList(ChatDslParser.StringListContext ctx);

	T visitType(ChatDslParser.TypeContext ctx);

	T visitIdExpression(ChatDslParser.IdExpressionContext ctx);

	T visitStringExpression(ChatDslParser.StringExpressionContext ctx);

	T visitNumberExpression(ChatDslParser.NumberExpressionContext ctx);

	/**
	 * For a binary operation, the method can call visit on each operand and combine the two
	 * returned values. A binary operation nested inside another then resolves innermost first
	 * through ordinary recursion.
	 */
	T visitBinaryOperation(ChatDslParser.BinaryOperationContext ctx);

	T visitFunctionExpression(ChatDslParser.FunctionExpressionContext ctx);

	/**
	 * A condition method may return early without visiting some children, for example on a
	 * short-circuited branch. The skipped subtrees simply never produce any calls.
	 */
	T visitFilterCondition(ChatDslParser.FilterConditionContext ctx);

	T visitLogicalCondition(ChatDslParser.LogicalConditionContext ctx);

	T visitOrCondition(ChatDslParser.OrConditionContext ctx);

	T visitAndCondition(ChatDslParser.AndConditionContext ctx);

	T visitEqCondition(ChatDslParser.EqConditionContext ctx);

	T visitGtCondition(ChatDslParser.GtConditionContext ctx);

	T visitLtCondition(ChatDslParser.LtConditionContext ctx);

	T visitGteCondition(ChatDslParser.GteConditionContext ctx);

	T visitLteCondition(ChatDslParser.LteConditionContext ctx);

	T visitNeqCondition(ChatDslParser.NeqConditionContext ctx);

	T visitInCondition(ChatDslParser.InConditionContext ctx);

	T visitNotInCondition(ChatDslParser.NotInConditionContext ctx);

	T visitFuntionCallCondition(ChatDslParser.FuntionCallConditionContext ctx);

	T visitParenthesizedCond(ChatDslParser.ParenthesizedCondContext ctx);

	/**
	 * With AbstractParseTreeVisitor's default aggregateResult, visitChildren returns only the last
	 * child's result, and the defaultResult (null) when there are no children. A method that falls
	 * back to visitChildren for aggregate fields therefore keeps just the final child's value
	 * unless aggregateResult is overridden.
	 */
	T visitAggregateFields(ChatDslParser.AggregateFieldsContext ctx);
}
