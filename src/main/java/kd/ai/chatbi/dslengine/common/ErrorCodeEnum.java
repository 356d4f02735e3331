/*
 * Pairs each failure kind of the DSL engine with a stable string code and a Chinese message, both
 * fixed at construction and read through getters. Unlike ProcessTypeEnum, it offers no lookup from
 * a code back to its constant.
 */
package kd.ai.chatbi.dslengine.common;

/**
 * @Description: ErrorCodeEnum
 */
public enum ErrorCodeEnum {
    /**
     * Codes for failures while translating select, where, function and order-by parts of a query.
     * Each code string differs from every other one in this enum.
     */
    CONVERTSELECTEXPRESSION_ERROR("convertSelectExpression_error","SelectExpression转译异常"),
    CONVERTWHEREEXPRESSION_ERROR("convertWhereExpression_error","WhereExpression转译异常"),
    CONVERTFUNCTIONEXPRESSION_ERROR("convertFunctionExpression_error","FunctionExpression转译异常"),
    CONVERTORDERBYMERTIC_ERROR("convertOrderByMetric_error","OrderByMetric转译异常"),

    /**
     * Codes for failures while preprocessing the DSL, from general and date problems to splitting
     * or-conditions and virtual-metric functions.
     */
    DSLPREPROCESS_ERROR("dslPreProcess_error","DSL预处理异常"),
    DSLPREPROCESS_KCRATIO_ERROR("dslPreProcess_kcratio_error","DSL预处理异常,KC_Ratio()函数格式错误"),
    DSLPREPROCESS_DATE_ERROR("dslPreProcess_date_error","DSL预处理日期异常"),
    DSLPREPROCESS_KEYWORD_ERROR("dslPreProcess_keyword_error","DSL预处理语法关键词异常"),

    DSLPREPROCESS_TOPNANDBOTTOMN_ERROR("dslPreProcess_TopNAndBottomn_error","DSL预处理TopNAndBottom函数处理异常"),
    DSLPREPROCESS_VMETRICS_ERROR("dslPreProcess_vmetrics_error","DSL预处理虚拟指标处理异常"),
    DSLPREPROCESS_ORSPLIT_ERROR("dslPreProcess_orsplit_error","DSL预处理Or条件拆分处理异常"),
    DSLPREPROCESS_VMRANKINGFUNCTIONSPLIT_ERROR("dslPreProcess_VmRankingFunctionsplit_error","DSL预处理,虚拟指标Ranking函数拆分处理异常"),
    DSLPREPROCESS_VMTOPNANDBOTTOMNFUNCTIONSPLIT_ERROR("dslPreProcess_VmTopNAndBottomNFunctionsplit_error","DSL预处理,虚拟指标TopN和BottomN函数拆分处理异常"),

    DSLPREPROCESS_SELECTFUNCTIONSPLIT_ERROR("dslPreProcess_SelectFunctionsplit_error","DSL预处理,Select中KC函数拆分处理异常"),
    /**
     * Codes for the parsing stage and for dataset processing.
     */
    DSLPARSE_ERROR("dslParse_error","DSL解析异常"),
    DATASETPROCESS_ERROR("datasetProcess_error","数据集处理异常");

    private final String errorCode;
    private final String message;

    ErrorCodeEnum(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }


}
