/*
 * Extends the base after-process config with the ranking measure, a metric field key, a value
 * formula string and a range size. All of these are strings or an int, so the inherited shallow
 * clone already gives an independent copy whose runtime type is this class.
 */
package kd.ai.chatbi.dslengine.chatdsl.afterprocess;

import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;

public class RankOfEntityProcessConfig extends BaseAfterProcessConfig {

    // 用于分级时作为依据的指标
    private String rankOfMeasure;

    // 使用 指标字段Key, 取所有字段中对应的字段进行分级, 如果有多个则取第一个
    private String targetOfColumn;

    // 需要排名的数值，使用引用公式
    private String targetOfValue;

    // 目标对象中包含的最大个数
    private int rangeSize = 5;

    public RankOfEntityProcessConfig(ProcessTypeEnum processType,int order, String desc){
        super(processType,order,desc);
    }

    public String getRankOfMeasure() {
        return this.rankOfMeasure;
    }

    public void setRankOfMeasure(String rankOfMeasure) {
        this.rankOfMeasure = rankOfMeasure;
    }

    public String getTargetOfColumn() {
        return this.targetOfColumn;
    }

    public void setTargetOfColumn(String targetOfColumn) {
        this.targetOfColumn = targetOfColumn;
    }

    public String getTargetOfValue() {
        return this.targetOfValue;
    }

    public void setTargetOfValue(String targetOfValue) {
        this.targetOfValue = targetOfValue;
    }

    public int getRangeSize() {
        return this.rangeSize;
    }

    /**
     * The value replaces the default of 5 as given, with no bounds check.
     */
    public void setRangeSize(int rangeSize) {
        this.rangeSize = rangeSize;
    }

}
