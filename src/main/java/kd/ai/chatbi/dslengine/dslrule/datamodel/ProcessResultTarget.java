/*
 * Holds the SQL for one query the engine produced, main or sub: the SQL from buildSQL, its
 * converted form, the aggregation level and a description.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import java.io.Serializable;

public class ProcessResultTarget implements Serializable {
    // 表示目标的SQL语句
    private String targetSql;
    /**
     * Set from buildConvertedSql. It stays null when that conversion threw, while targetSql is
     * still filled.
     */
    private String targetSqlEn;
    // 查询的聚合层次
    private String queryAggLevel;
    // 目标的描述
    private String description;

    public String getTargetSql() {
        return targetSql;
    }

    public void setTargetSql(String targetSql) {
        this.targetSql = targetSql;
    }

    public String getTargetSqlEn() {
        return targetSqlEn;
    }

    public void setTargetSqlEn(String targetSqlEn) {
        this.targetSqlEn = targetSqlEn;
    }

    public String getQueryAggLevel() {
        return queryAggLevel;
    }

    public void setQueryAggLevel(String queryAggLevel) {
        this.queryAggLevel = queryAggLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
