/*
 * Extends the base after-process config with two aggregate name strings and two string lists, the
 * target metric names and their display order. Its clone gives the copy lists of its own, so
 * editing one config's lists leaves the other's unchanged.
 */
package kd.ai.chatbi.dslengine.chatdsl.afterprocess;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;

public class CumulativeIndicatorsProcessConfig extends BaseAfterProcessConfig {
// vMetric的预置表名
    private String tableAggregate;
    private String queryAggregate;
    // 目标指标名称
    private List<String> queryMetrics;
    // 目标指标展现顺序
    private List<String> queryMetricsOrder;

    public CumulativeIndicatorsProcessConfig(ProcessTypeEnum processType,int order, String desc){
        super(processType,order,desc);
    }

    public String getTableAggregate() {
        return this.tableAggregate;
    }

    public void setTableAggregate(String tableAggregate) {
        this.tableAggregate = tableAggregate;
    }

    public String getQueryAggregate() {
        return this.queryAggregate;
    }

    public void setQueryAggregate(String queryAggregate) {
        this.queryAggregate = queryAggregate;
    }

    public List<String> getQueryMetrics() {
        return this.queryMetrics;
    }

    public void setQueryMetrics(List<String> queryMetrics) {
        this.queryMetrics = queryMetrics;
    }

    public void setQueryMetricsOrder(List<String> queryMetricsOrder) {
        this.queryMetricsOrder = queryMetricsOrder;
    }

    public List<String> getQueryMetricsOrder() {
        return this.queryMetricsOrder;
    }

    /**
     * super.clone already copies every field by reference and returns this subclass's runtime
     * type, so the cast holds. The strings need no deeper copy because String is immutable.
     */
    @Override
    public CumulativeIndicatorsProcessConfig clone() {
        // 1. 调用父类的 clone 方法，得到一个包含父类属性的新对象
        CumulativeIndicatorsProcessConfig clone = (CumulativeIndicatorsProcessConfig) super.clone();

        clone.setTableAggregate(this.tableAggregate);
        clone.setQueryAggregate(this.queryAggregate);

        // Each non-null list is copied into a new ArrayList holding the same elements. For
        // example, with queryMetrics [a, b], adding c to the clone's list leaves the original with
        // 2 entries. A null list stays null in the clone.
        if (this.queryMetrics != null) {
            clone.setQueryMetrics(new ArrayList<>(this.queryMetrics));
        }

        if (this.queryMetricsOrder != null) {
            clone.setQueryMetricsOrder(new ArrayList<>(this.queryMetricsOrder));
        }

        return clone;
    }

}
