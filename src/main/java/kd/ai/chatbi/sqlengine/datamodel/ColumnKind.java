/*
 * Kind of a logical column, where MEASURE is the only value.
 */
package kd.ai.chatbi.sqlengine.datamodel;

/**
 * 逻辑列类型
 */
public enum ColumnKind {
    MEASURE
}
