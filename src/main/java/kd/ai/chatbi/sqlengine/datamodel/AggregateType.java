/*
 * Aggregation mode of a logical column, where NO is the only value.
 */
package kd.ai.chatbi.sqlengine.datamodel;

/**
 * 逻辑列的聚合方式
 */
public enum AggregateType {
    NO
}
