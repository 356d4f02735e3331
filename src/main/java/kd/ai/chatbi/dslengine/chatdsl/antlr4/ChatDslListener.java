/*
 * Declares the callbacks a listener receives while ANTLR's ParseTreeWalker walks a ChatDsl parse
 * tree. For each rule-context node, the walker calls the matching enter method before descending
 * into the node's children. It calls the matching exit method after every child is finished.
 * Because each context type has its own enter/exit pair, callbacks for nested nodes arrive in
 * strict last-in, first-out order. An implementation can therefore keep a stack, pushing partial
 * results on enter and popping them on exit. No method has a body here, so a concrete class
 * implementing the interface has to supply every one of them.
 */
package kd.ai.chatbi.dslengine.chatdsl.antlr4;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Extending ParseTreeListener adds several more callbacks: visitTerminal for tokens,
 * visitErrorNode for nodes made during error recovery, and enterEveryRule/exitEveryRule. The
 * walker calls enterEveryRule just before each specific enter method and exitEveryRule just after
 * each specific exit method.
 */
public interface ChatDslListener extends ParseTreeListener {
	/**
	 * For a query node, enterQuery arrives before any callback for the nodes beneath it and
	 * exitQuery arrives after all of them. Everything gathered from the subtree is complete only
	 * at exitQuery.
	 */
	void enterQuery(ChatDslParser.QueryContext ctx);

	void exitQuery(ChatDslParser.QueryContext ctx);

	/**
	 * Suppose a field node sits directly under a query node and has no rule nodes of its own. The
	 * walker's sequence is then enterQuery, enterField, exitField, exitQuery. State set in
	 * enterField is still in place when exitField runs.
	 */
	void enterField(ChatDslParser.FieldContext ctx);

	void exitField(ChatDslParser.FieldContext ctx);

	/**
	 * Each parameter is a distinct ChatDslParser context type, so a handler such as
	 * enterSumFunction can never be handed an AvgFunctionContext. It only has to cope with the
	 * node kind its own name states.
	 */
	void enterRankingFunction(ChatDslParser.RankingFunctionContext ctx);

	void exitRankingFunction(ChatDslParser.RankingFunctionContext ctx);

	void enterSumFunction(ChatDslParser.SumFunctionContext ctx);

	void exitSumFunction(ChatDslParser.SumFunctionContext ctx);

	void enterAvgFunction(ChatDslParser.AvgFunctionContext ctx);

	void exitAvgFunction(ChatDslParser.AvgFunctionContext ctx);

	void enterDateFunction(ChatDslParser.DateFunctionContext ctx);

	void exitDateFunction(ChatDslParser.DateFunctionContext ctx);

	/**
	 * Every node beneath a function node has had both its enter and exit callbacks by the time the
	 * function's exit callback runs. Values derived from those nodes are therefore available in
	 * exit but not yet in enter.
	 */
	void enterIsAchieveTargetFunction(ChatDslParser.IsAchieveTargetFunctionContext ctx);

	void exitIsAchieveTargetFunction(ChatDslParser.IsAchieveTargetFunctionContext ctx);

	void enterIsGetWorseTargetFunction(ChatDslParser.IsGetWorseTargetFunctionContext ctx);

	void exitIsGetWorseTargetFunction(ChatDslParser.IsGetWorseTargetFunctionContext ctx);

	void enterIsGetBetterFunction(ChatDslParser.IsGetBetterFunctionContext ctx);

	void exitIsGetBetterFunction(ChatDslParser.IsGetBetterFunctionContext ctx);

	/**
	 * The walker passes the same context instance to a node's enter and exit calls. That instance
	 * can key a map when an implementation stores per-node data between the two calls.
	 */
	void enterTopNFunction(ChatDslParser.TopNFunctionContext ctx);

	void exitTopNFunction(ChatDslParser.TopNFunctionContext ctx);

	void enterBottomNFunction(ChatDslParser.BottomNFunctionContext ctx);

	void exitBottomNFunction(ChatDslParser.BottomNFunctionContext ctx);

	void enterDimdiffFunction(ChatDslParser.DimdiffFunctionContext ctx);

	void exitDimdiffFunction(ChatDslParser.DimdiffFunctionContext ctx);

	void enterMetricFunction(ChatDslParser.MetricFunctionContext ctx);

	void exitMetricFunction(ChatDslParser.MetricFunctionContext ctx);

	void enterProportionFunction(ChatDslParser.ProportionFunctionContext ctx);

	void exitProportionFunction(ChatDslParser.ProportionFunctionContext ctx);

	void enterUserDefinedFilterFunction(ChatDslParser.UserDefinedFilterFunctionContext ctx);

	void exitUserDefinedFilterFunction(ChatDslParser.UserDefinedFilterFunctionContext ctx);

	void enterUserDefinedQueryFunction(ChatDslParser.UserDefinedQueryFunctionContext ctx);

	void exitUserDefinedQueryFunction(ChatDslParser.UserDefinedQueryFunctionContext ctx);

	/**
	 * The yoy, qoq and mom variants each have their own pair and none falls back to another. An
	 * implementation that treats several variants alike must route those methods to shared code
	 * itself.
	 */
	void enterYoyFunction(ChatDslParser.YoyFunctionContext ctx);

	void exitYoyFunction(ChatDslParser.YoyFunctionContext ctx);

	void enterYoyValueFunction(ChatDslParser.YoyValueFunctionContext ctx);

	void exitYoyValueFunction(ChatDslParser.YoyValueFunctionContext ctx);

	void enterYoyDeltaFunction(ChatDslParser.YoyDeltaFunctionContext ctx);

	void exitYoyDeltaFunction(ChatDslParser.YoyDeltaFunctionContext ctx);

	void enterQoqFunction(ChatDslParser.QoqFunctionContext ctx);

	void exitQoqFunction(ChatDslParser.QoqFunctionContext ctx);

	void enterQoqValueFunction(ChatDslParser.QoqValueFunctionContext ctx);

	void exitQoqValueFunction(ChatDslParser.QoqValueFunctionContext ctx);

	void enterMomValueFunction(ChatDslParser.MomValueFunctionContext ctx);

	void exitMomValueFunction(ChatDslParser.MomValueFunctionContext ctx);

	void enterMomDeltaFunction(ChatDslParser.MomDeltaFunctionContext ctx);

	void exitMomDeltaFunction(ChatDslParser.MomDeltaFunctionContext ctx);

	void enterMomFunction(ChatDslParser.MomFunctionContext ctx);

	void exitMomFunction(ChatDslParser.MomFunctionContext ctx);

	void enterTrendFunction(ChatDslParser.TrendFunctionContext ctx);

	void exitTrendFunction(ChatDslParser.TrendFunctionContext ctx);

	/**
	 * These date callbacks receive only the parse node; no signature passes a current time. Any
	 * reference date used to resolve them has to come from the implementation's own state.
	 */
	void enterCurrentYearFunction(ChatDslParser.CurrentYearFunctionContext ctx);

	void exitCurrentYearFunction(ChatDslParser.CurrentYearFunctionContext ctx);

	void enterCurrentMonthFunction(ChatDslParser.CurrentMonthFunctionContext ctx);

	void exitCurrentMonthFunction(ChatDslParser.CurrentMonthFunctionContext ctx);

	void enterCurrentDayFunction(ChatDslParser.CurrentDayFunctionContext ctx);

	void exitCurrentDayFunction(ChatDslParser.CurrentDayFunctionContext ctx);

	void enterPastYearFunction(ChatDslParser.PastYearFunctionContext ctx);

	void exitPastYearFunction(ChatDslParser.PastYearFunctionContext ctx);

	void enterPastMonthFunction(ChatDslParser.PastMonthFunctionContext ctx);

	void exitPastMonthFunction(ChatDslParser.PastMonthFunctionContext ctx);

	void enterPastDayFunction(ChatDslParser.PastDayFunctionContext ctx);

	void exitPastDayFunction(ChatDslParser.PastDayFunctionContext ctx);

	void enterFutureYearFunction(ChatDslParser.FutureYearFunctionContext ctx);

	void exitFutureYearFunction(ChatDslParser.FutureYearFunctionContext ctx);

	void enterFutureMonthFunction(ChatDslParser.FutureMonthFunctionContext ctx);

	void exitFutureMonthFunction(ChatDslParser.FutureMonthFunctionContext ctx);

	void enterFutureDayFunction(ChatDslParser.FutureDayFunctionContext ctx);

	void exitFutureDayFunction(ChatDslParser.FutureDayFunctionContext ctx);

	/**
	 * The start/end, current, past and future variants are all separate pairs. Changing how one of
	 * them is handled leaves the others untouched.
	 */
	void enterStartOfCurrentYearFunction(ChatDslParser.StartOfCurrentYearFunctionContext ctx);

	void exitStartOfCurrentYearFunction(ChatDslParser.StartOfCurrentYearFunctionContext ctx);

	void enterStartOfCurrentMonthFunction(ChatDslParser.StartOfCurrentMonthFunctionContext ctx);

	void exitStartOfCurrentMonthFunction(ChatDslParser.StartOfCurrentMonthFunctionContext ctx);

	void enterEndOfCurrentMonthFunction(ChatDslParser.EndOfCurrentMonthFunctionContext ctx);

	void exitEndOfCurrentMonthFunction(ChatDslParser.EndOfCurrentMonthFunctionContext ctx);

	void enterEndOfCurrentYearFunction(ChatDslParser.EndOfCurrentYearFunctionContext ctx);

	void exitEndOfCurrentYearFunction(ChatDslParser.EndOfCurrentYearFunctionContext ctx);

	void enterCurrentHalfYearFunction(ChatDslParser.CurrentHalfYearFunctionContext ctx);

	void exitCurrentHalfYearFunction(ChatDslParser.CurrentHalfYearFunctionContext ctx);

	void enterPastHalfYearFunction(ChatDslParser.PastHalfYearFunctionContext ctx);

	void exitPastHalfYearFunction(ChatDslParser.PastHalfYearFunctionContext ctx);

	void enterFutureHalfYearFunction(ChatDslParser.FutureHalfYearFunctionContext ctx);

	void exitFutureHalfYearFunction(ChatDslParser.FutureHalfYearFunctionContext ctx);

	void enterStartOfPastYearFunction(ChatDslParser.StartOfPastYearFunctionContext ctx);

	void exitStartOfPastYearFunction(ChatDslParser.StartOfPastYearFunctionContext ctx);

	void enterEndOfPastYearFunction(ChatDslParser.EndOfPastYearFunctionContext ctx);

	void exitEndOfPastYearFunction(ChatDslParser.EndOfPastYearFunctionContext ctx);

	void enterStartOfPastMonthFunction(ChatDslParser.StartOfPastMonthFunctionContext ctx);

	void exitStartOfPastMonthFunction(ChatDslParser.StartOfPastMonthFunctionContext ctx);

	void enterEndOfPastMonthFunction(ChatDslParser.EndOfPastMonthFunctionContext ctx);

	void exitEndOfPastMonthFunction(ChatDslParser.EndOfPastMonthFunctionContext ctx);

	void enterStartOfYearFunction(ChatDslParser.StartOfYearFunctionContext ctx);

	void exitStartOfYearFunction(ChatDslParser.StartOfYearFunctionContext ctx);

	void enterEndOfYearFunction(ChatDslParser.EndOfYearFunctionContext ctx);

	void exitEndOfYearFunction(ChatDslParser.EndOfYearFunctionContext ctx);

	void enterStartOfMonthFunction(ChatDslParser.StartOfMonthFunctionContext ctx);

	void exitStartOfMonthFunction(ChatDslParser.StartOfMonthFunctionContext ctx);

	void enterEndOfMonthFunction(ChatDslParser.EndOfMonthFunctionContext ctx);

	void exitEndOfMonthFunction(ChatDslParser.EndOfMonthFunctionContext ctx);

	/**
	 * All methods return void, so nothing flows back through the walker. An implementation passes
	 * results from child to parent through its own fields, for instance a stack or a map keyed by
	 * context.
	 */
	void enterDimRatioFunction(ChatDslParser.DimRatioFunctionContext ctx);

	void exitDimRatioFunction(ChatDslParser.DimRatioFunctionContext ctx);

	void enterTimeRatioFunction(ChatDslParser.TimeRatioFunctionContext ctx);

	void exitTimeRatioFunction(ChatDslParser.TimeRatioFunctionContext ctx);

	void enterRankOfEntityFunction(ChatDslParser.RankOfEntityFunctionContext ctx);

	void exitRankOfEntityFunction(ChatDslParser.RankOfEntityFunctionContext ctx);

	void enterMetricRatioFunction(ChatDslParser.MetricRatioFunctionContext ctx);

	void exitMetricRatioFunction(ChatDslParser.MetricRatioFunctionContext ctx);

	void enterCountFunction(ChatDslParser.CountFunctionContext ctx);

	void exitCountFunction(ChatDslParser.CountFunctionContext ctx);

	/**
	 * Whatever nodes and tokens sit beneath a measure node reach the listener between these two
	 * calls, tokens through visitTerminal.
	 */
	void enterMeasure(ChatDslParser.MeasureContext ctx);

	void exitMeasure(ChatDslParser.MeasureContext ctx);

	/**
	 * Each element under a string list node is reported between enterStringList and
	 * exitStringList. The full list can be read only once exitStringList runs.
	 */
	void enterStringList(ChatDslParser.StringListContext ctx);

	void exitStringList(ChatDslParser.StringListContext ctx);

	void enterType(ChatDslParser.TypeContext ctx);

	void exitType(ChatDslParser.TypeContext ctx);

	/**
	 * Id, string, number, binary-operation and function expressions each get their own pair. An
	 * expression handler therefore knows the expression kind from which callback fired, without
	 * inspecting the node.
	 */
	void enterIdExpression(ChatDslParser.IdExpressionContext ctx);

	void exitIdExpression(ChatDslParser.IdExpressionContext ctx);

	void enterStringExpression(ChatDslParser.StringExpressionContext ctx);

	void exitStringExpression(ChatDslParser.StringExpressionContext ctx);

	void enterNumberExpression(ChatDslParser.NumberExpressionContext ctx);

	void exitNumberExpression(ChatDslParser.NumberExpressionContext ctx);

	/**
	 * Suppose both operands of a binary operation are expression nodes that each push their result
	 * on exit. Both operands finish before exitBinaryOperation runs, so the right operand sits on
	 * top of the stack and is popped first, then the left.
	 */
	void enterBinaryOperation(ChatDslParser.BinaryOperationContext ctx);

	void exitBinaryOperation(ChatDslParser.BinaryOperationContext ctx);

	void enterFunctionExpression(ChatDslParser.FunctionExpressionContext ctx);

	void exitFunctionExpression(ChatDslParser.FunctionExpressionContext ctx);

	/**
	 * For a filter condition, every nested condition has completed its exit callback before
	 * exitFilterCondition runs.
	 */
	void enterFilterCondition(ChatDslParser.FilterConditionContext ctx);

	void exitFilterCondition(ChatDslParser.FilterConditionContext ctx);

	void enterLogicalCondition(ChatDslParser.LogicalConditionContext ctx);

	void exitLogicalCondition(ChatDslParser.LogicalConditionContext ctx);

	/**
	 * Nested or/and conditions are strictly bracketed. For an and-condition inside an or-condition
	 * the order is enterOrCondition, enterAndCondition, then the inner nodes, exitAndCondition,
	 * exitOrCondition. A depth counter incremented on enter and decremented on exit is back at
	 * zero after a complete walk.
	 */
	void enterOrCondition(ChatDslParser.OrConditionContext ctx);

	void exitOrCondition(ChatDslParser.OrConditionContext ctx);

	void enterAndCondition(ChatDslParser.AndConditionContext ctx);

	void exitAndCondition(ChatDslParser.AndConditionContext ctx);

	/**
	 * Each comparison operator has its own pair, so the operator is known from which method fires.
	 * Its operands come from the nodes and tokens reported between enter and exit.
	 */
	void enterEqCondition(ChatDslParser.EqConditionContext ctx);

	void exitEqCondition(ChatDslParser.EqConditionContext ctx);

	void enterGtCondition(ChatDslParser.GtConditionContext ctx);

	void exitGtCondition(ChatDslParser.GtConditionContext ctx);

	void enterLtCondition(ChatDslParser.LtConditionContext ctx);

	void exitLtCondition(ChatDslParser.LtConditionContext ctx);

	void enterGteCondition(ChatDslParser.GteConditionContext ctx);

	void exitGteCondition(ChatDslParser.GteConditionContext ctx);

	void enterLteCondition(ChatDslParser.LteConditionContext ctx);

	void exitLteCondition(ChatDslParser.LteConditionContext ctx);

	void enterNeqCondition(ChatDslParser.NeqConditionContext ctx);

	void exitNeqCondition(ChatDslParser.NeqConditionContext ctx);

	/**
	 * In and not-in have separate pairs, so a handler never has to tell the two apart from the
	 * node itself.
	 */
	void enterInCondition(ChatDslParser.InConditionContext ctx);

	void exitInCondition(ChatDslParser.InConditionContext ctx);

	void enterNotInCondition(ChatDslParser.NotInConditionContext ctx);

	void exitNotInCondition(ChatDslParser.NotInConditionContext ctx);

	/**
	 * Sibling condition nodes are walked in child order. For two conditions under one parent, the
	 * first one's exit callback fires before the second one's enter callback.
	 */
	void enterFuntionCallCondition(ChatDslParser.FuntionCallConditionContext ctx);

	void exitFuntionCallCondition(ChatDslParser.FuntionCallConditionContext ctx);

	/**
	 * A parenthesized condition adds one more enter/exit level around its inner condition.
	 * Depth-based logic counts it like any other node.
	 */
	void enterParenthesizedCond(ChatDslParser.ParenthesizedCondContext ctx);

	void exitParenthesizedCond(ChatDslParser.ParenthesizedCondContext ctx);

	/**
	 * If any callback throws, the walk stops at that point and the exit callbacks of enclosing
	 * nodes are never made. State pushed in earlier enter methods is then left behind, and a
	 * listener reused after such a failure must be reset first.
	 */
	void enterAggregateFields(ChatDslParser.AggregateFieldsContext ctx);

	void exitAggregateFields(ChatDslParser.AggregateFieldsContext ctx);
}
