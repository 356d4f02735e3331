/**
 * ChatDsl 语法：QUERY 字段/函数, ... FILTER 条件 AGGREGATE 聚合字段, ...
 * 规则与标签名称需与 ChatDslVisitor / ChatDslListener 保持一致。
 */
grammar ChatDsl;

@parser::members {
    // 语法错误直接抛出，由 DslParseHelper 转为 KDException
    @Override
    public void notifyErrorListeners(Token offendingToken, String msg, RecognitionException e) {
        throw new IllegalArgumentException("line " + offendingToken.getLine() + ":"
                + offendingToken.getCharPositionInLine() + " " + msg, e);
    }
}

query
    : QUERY (field | functionCall) (',' (field | functionCall))*
      FILTER filterCondition
      AGGREGATE aggregateFields ';'? EOF
    ;

field
    : ID
    ;

functionCall
    : KC_RANKING_FUNCTION '(' measure (',' type)? ')'                     # rankingFunction
    | SUM '(' expression (',' expression)* ')'                             # sumFunction
    | AVG '(' expression (',' expression)* ')'                             # avgFunction
    | KC_DATE_FUNCTION '(' measure ')'                                     # dateFunction
    | KC_ISACHIEVETARGET_FUNCTION '(' measure ')'                          # isAchieveTargetFunction
    | KC_ISGETWORSE_FUNCTION '(' measure ')'                               # isGetWorseTargetFunction
    | KC_ISGETBETTER_FUNCTION '(' measure ')'                              # isGetBetterFunction
    | KC_TOPN_FUNCTION '(' measure ',' measure ')'                         # topNFunction
    | KC_BOTTOMN_FUNCTION '(' measure ',' measure ')'                      # bottomNFunction
    | KC_DIMDIFF_FUNCTION '(' measure ',' measure ')'                      # dimdiffFunction
    | KC_METRICDIFF_FUNCTION '(' measure ',' measure ')'                   # metricFunction
    | KC_PROPORTION_FUNCTION '(' measure ',' measure ')'                   # proportionFunction
    | KC_USERDEFINEDFILTER_FUNCTION '(' measure ')'                        # userDefinedFilterFunction
    | KC_USERDEFINEDQUERY_FUNCTION '(' measure ')'                         # userDefinedQueryFunction
    | KC_YOY_FUNCTION '(' measure ')'                                      # yoyFunction
    | KC_YOYVALUE_FUNCTION '(' measure ')'                                 # yoyValueFunction
    | KC_YOYDELTA_FUNCTION '(' measure ')'                                 # yoyDeltaFunction
    | KC_QOQ_FUNCTION '(' measure ')'                                      # qoqFunction
    | KC_QOQVALUE_FUNCTION '(' measure ')'                                 # qoqValueFunction
    | KC_MOMVALUE_FUNCTION '(' measure ')'                                 # momValueFunction
    | KC_MOMDELTA_FUNCTION '(' measure ')'                                 # momDeltaFunction
    | KC_MOM_FUNCTION '(' measure ')'                                      # momFunction
    | KC_TREND_FUNCTION '(' measure ')'                                    # trendFunction
    | KC_CURRENTYEAR_FUNCTION '(' ')'                                      # currentYearFunction
    | KC_CURRENTMONTH_FUNCTION '(' ')'                                     # currentMonthFunction
    | KC_CURRENTDAY_FUNCTION '(' ')'                                       # currentDayFunction
    | KC_PASTYEAR_FUNCTION '(' measure ')'                                 # pastYearFunction
    | KC_PASTMONTH_FUNCTION '(' measure ')'                                # pastMonthFunction
    | KC_PASTDAY_FUNCTION '(' measure ')'                                  # pastDayFunction
    | KC_FUTUREYEAR_FUNCTION '(' measure ')'                               # futureYearFunction
    | KC_FUTUREMONTH_FUNCTION '(' measure ')'                              # futureMonthFunction
    | KC_FUTUREDAY_FUNCTION '(' measure ')'                                # futureDayFunction
    | KC_STARTOFCURRENTYEAR_FUNCTION '(' ')'                               # startOfCurrentYearFunction
    | KC_STARTOFCURRENTMONTH_FUNCTION '(' ')'                              # startOfCurrentMonthFunction
    | KC_ENDOFCURRENTMONTH_FUNCTION '(' ')'                                # endOfCurrentMonthFunction
    | KC_ENDOFCURRENTYEAR_FUNCTION '(' ')'                                 # endOfCurrentYearFunction
    | KC_CURRENTHALFYEAR_FUNCTION '(' ')'                                  # currentHalfYearFunction
    | KC_PASTHALFYEAR_FUNCTION '(' measure ')'                             # pastHalfYearFunction
    | KC_FUTUREHALFYEAR_FUNCTION '(' measure ')'                           # futureHalfYearFunction
    | KC_STARTOFPASTYEAR_FUNCTION '(' measure ')'                          # startOfPastYearFunction
    | KC_ENDOFPASTYEAR_FUNCTION '(' measure ')'                            # endOfPastYearFunction
    | KC_STARTOFPASTMONTH_FUNCTION '(' measure ')'                         # startOfPastMonthFunction
    | KC_ENDOFPASTMONTH_FUNCTION '(' measure ')'                           # endOfPastMonthFunction
    | KC_STARTOFYEAR_FUNCTION '(' measure ')'                              # startOfYearFunction
    | KC_ENDOFYEAR_FUNCTION '(' measure ')'                                # endOfYearFunction
    | KC_STARTOFMONTH_FUNCTION '(' measure ')'                             # startOfMonthFunction
    | KC_ENDOFMONTH_FUNCTION '(' measure ')'                               # endOfMonthFunction
    | KC_DIMRATIO_FUNCTION '(' measure ',' STRING ',' measure ')'          # dimRatioFunction
    | KC_TIMERATIO_FUNCTION '(' STRING ',' measure ')'                     # timeRatioFunction
    | KC_RANKOFENTITY_FUNCTION '(' measure ',' measure ')'                 # rankOfEntityFunction
    | KC_METRICRATIO_FUNCTION '(' measure ',' measure ')'                  # metricRatioFunction
    | COUNT '(' measure ')'                                                # countFunction
    ;

measure
    : ID
    ;

stringList
    : '(' STRING (',' STRING)* ')'
    ;

type
    : ASC
    | DESC
    ;

expression
    : ID                                          # idExpression
    | STRING                                      # stringExpression
    | NUMBER                                      # numberExpression
    | expression op = ('*' | '/') expression      # binaryOperation
    | expression op = ('+' | '-') expression      # binaryOperation
    | functionCall                                # functionExpression
    ;

filterCondition
    : logicalCondition
    ;

logicalCondition
    : orCondition
    ;

orCondition
    : andCondition (OR andCondition)*
    ;

andCondition
    : comparisonCondition (AND comparisonCondition)*
    ;

comparisonCondition
    : ID '=' expression                 # eqCondition
    | ID '>' expression                 # gtCondition
    | ID '<' expression                 # ltCondition
    | ID '>=' expression                # gteCondition
    | ID '<=' expression                # lteCondition
    | ID ('<>' | '!=') expression       # neqCondition
    | ID IN stringList                  # inCondition
    | ID NOT IN stringList              # notInCondition
    | functionCall                      # funtionCallCondition
    | '(' logicalCondition ')'          # parenthesizedCond
    ;

aggregateFields
    : ID (',' ID)*
    ;

// 关键词（预处理已转为大写）
QUERY     : 'QUERY';
FILTER    : 'FILTER';
AGGREGATE : 'AGGREGATE';
AND       : 'AND';
OR        : 'OR';
NOT       : 'NOT';
IN        : 'IN';
ASC       : [Aa][Ss][Cc];
DESC      : [Dd][Ee][Ss][Cc];
SUM       : 'SUM';
AVG       : 'AVG';
COUNT     : 'COUNT';

// KC_ 函数名，大小写与规则及 MetricExtractorUtil 一致
KC_RANKING_FUNCTION             : 'KC_Ranking';
KC_DATE_FUNCTION                : 'KC_Date';
KC_ISACHIEVETARGET_FUNCTION     : 'KC_IsAchieveTarget';
KC_ISGETWORSE_FUNCTION          : 'KC_IsGetWorse';
KC_ISGETBETTER_FUNCTION         : 'KC_IsGetBetter';
KC_TOPN_FUNCTION                : 'KC_TopN';
KC_BOTTOMN_FUNCTION             : 'KC_BottomN';
KC_DIMDIFF_FUNCTION             : 'KC_DimDiff';
KC_METRICDIFF_FUNCTION          : 'KC_MetricDiff';
KC_PROPORTION_FUNCTION          : 'KC_Proportion';
KC_USERDEFINEDFILTER_FUNCTION   : 'KC_UserDefinedFilter';
KC_USERDEFINEDQUERY_FUNCTION    : 'KC_UserDefinedQuery';
KC_YOY_FUNCTION                 : 'KC_YoY';
KC_YOYVALUE_FUNCTION            : 'KC_YoYValue';
KC_YOYDELTA_FUNCTION            : 'KC_YoYDelta';
KC_QOQ_FUNCTION                 : 'KC_QoQ';
KC_QOQVALUE_FUNCTION            : 'KC_QoQValue';
KC_MOM_FUNCTION                 : 'KC_MoM';
KC_MOMVALUE_FUNCTION            : 'KC_MoMValue';
KC_MOMDELTA_FUNCTION            : 'KC_MoMDelta';
KC_TREND_FUNCTION               : 'KC_Trend';
KC_CURRENTYEAR_FUNCTION         : 'KC_CurrentYear';
KC_CURRENTMONTH_FUNCTION        : 'KC_CurrentMonth';
KC_CURRENTDAY_FUNCTION          : 'KC_CurrentDay';
KC_PASTYEAR_FUNCTION            : 'KC_PastYear';
KC_PASTMONTH_FUNCTION           : 'KC_PastMonth';
KC_PASTDAY_FUNCTION             : 'KC_PastDay';
KC_FUTUREYEAR_FUNCTION          : 'KC_FutureYear';
KC_FUTUREMONTH_FUNCTION         : 'KC_FutureMonth';
KC_FUTUREDAY_FUNCTION           : 'KC_FutureDay';
KC_STARTOFCURRENTYEAR_FUNCTION  : 'KC_StartOfCurrentYear';
KC_STARTOFCURRENTMONTH_FUNCTION : 'KC_StartOfCurrentMonth';
KC_ENDOFCURRENTMONTH_FUNCTION   : 'KC_EndOfCurrentMonth';
KC_ENDOFCURRENTYEAR_FUNCTION    : 'KC_EndOfCurrentYear';
KC_CURRENTHALFYEAR_FUNCTION     : 'KC_CurrentHalfYear';
KC_PASTHALFYEAR_FUNCTION        : 'KC_PastHalfYear';
KC_FUTUREHALFYEAR_FUNCTION      : 'KC_FutureHalfYear';
KC_STARTOFPASTYEAR_FUNCTION     : 'KC_StartOfPastYear';
KC_ENDOFPASTYEAR_FUNCTION       : 'KC_EndOfPastYear';
KC_STARTOFPASTMONTH_FUNCTION    : 'KC_StartOfPastMonth';
KC_ENDOFPASTMONTH_FUNCTION      : 'KC_EndOfPastMonth';
KC_STARTOFYEAR_FUNCTION         : 'KC_StartOfYear';
KC_ENDOFYEAR_FUNCTION           : 'KC_EndOfYear';
KC_STARTOFMONTH_FUNCTION        : 'KC_StartOfMonth';
KC_ENDOFMONTH_FUNCTION          : 'KC_EndOfMonth';
KC_DIMRATIO_FUNCTION            : 'KC_DimRatio';
KC_TIMERATIO_FUNCTION           : 'KC_TimeRatio';
KC_RANKOFENTITY_FUNCTION        : 'KC_RankOfEntity';
KC_METRICRATIO_FUNCTION         : 'KC_MetricRatio';

// 名称：中文、字母、数字、下划线，可带 [..] 后缀，如 日期[月]、订阅收款[环比]；纯整数也是 ID
ID     : NAME ('[' NAME ']')*;
NUMBER : [0-9]+ '.' [0-9]+;
STRING : '\'' (~'\'' | '\'\'')* '\'';

WS     : [ \t\r\n]+ -> skip;
// 其余字符交给语法分析报错
ERROR_CHAR : .;

fragment NAME : [\p{L}\p{N}_]+;
