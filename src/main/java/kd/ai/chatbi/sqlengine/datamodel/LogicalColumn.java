/*
 * Computed column produced by a rule. alias and name identify it, kind and type classify it, and
 * calculate holds its formula. aggregationType says how it is aggregated. It is a plain mutable
 * holder with no validation, so every field stays null until set.
 */
package kd.ai.chatbi.sqlengine.datamodel;

/**
 * 规则生成的逻辑计算列，交给 BI 服务按 calculate 计算
 */
public class LogicalColumn {

    private String alias;

    private String name;

    private ColumnKind kind;

    private String type;

    private Calculate calculate;

    private AggregateType aggregationType;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColumnKind getKind() {
        return kind;
    }

    public void setKind(ColumnKind kind) {
        this.kind = kind;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Calculate getCalculate() {
        return calculate;
    }

    public void setCalculate(Calculate calculate) {
        this.calculate = calculate;
    }

    public AggregateType getAggregationType() {
        return aggregationType;
    }

    public void setAggregationType(AggregateType aggregationType) {
        this.aggregationType = aggregationType;
    }
}
