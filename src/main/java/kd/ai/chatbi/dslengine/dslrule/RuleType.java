/*
 * Lists the rule kinds that a Rule config's ruleType string can name, and maps that string to a
 * constant for the engine and its factory.
 */
package kd.ai.chatbi.dslengine.dslrule;

public enum RuleType {
    NA,
    NV,
    KCTopN,
    KCBottomN,
    KCRanking,
    DefaultDim,
    IfElse,
    KCIsAchieveTarget,
    KCUserDefinedFilter,
    RelateMetric,
    KCDimRatio,
    KCTimeRatio,
    KCMetricRatio,
    CumulativeIndicator,
    KCyqmOyqm,
    KCRankOfEntity;


    /**
     * Compares against each constant's exact, case-sensitive name. It returns null rather than
     * throwing for null or unmatched input, and the engine skips such configs.
     */
    public static RuleType getRuleType(String type){
        for (RuleType ruleType : RuleType.values()) {
            if(ruleType.name().equals(type)) {
                return ruleType;
            }
        }
        return null;
    }
}
