/*
 * Names the SQL comparison operators and maps each symbol to its constant so parsed conditions can
 * be classified. fromSymbol looks symbols up in a static map built from values(), with "!" as an
 * extra alias for NOT_EQUALS, and the is methods group constants by kind.
 */
package kd.ai.chatbi.dslengine.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * SQL比较操作符枚举
 * 定义常用的SQL比较操作符及其操作方式
 */
public enum SqlComparatorEnum {
    
    // 基本比较操作符
    EQUALS("="),                    // 等于
    /**
     * Both inequality spellings are separate constants; isInequality treats them alike.
     */
    NOT_EQUALS("<>"),              // 不等于 (标准SQL)
    NOT_EQUALS_ALT("!="),          // 不等于 (替代语法)
    
    // 数值比较操作符
    GREATER_THAN(">"),             // 大于
    LESS_THAN("<"),                // 小于
    GREATER_THAN_OR_EQUAL(">="),   // 大于等于
    LESS_THAN_OR_EQUAL("<="),      // 小于等于
    
    // 字符串匹配操作符
    LIKE("LIKE"),                  // 模糊匹配
    
    // 范围操作符
    IN("IN"),                      // 在列表中
    BETWEEN("BETWEEN");            // 在范围内
    
    private final String operator;
    
    // 静态映射表，用于快速查找操作符符号对应的枚举值
    private static final Map<String, SqlComparatorEnum> OPERATOR_MAP = new HashMap<>();
    
    static {
        // 初始化静态映射表
        for (SqlComparatorEnum comparator : values()) {
            // Each constant's symbol becomes a key; the symbols are distinct, so no entry
            // overwrites another.
            OPERATOR_MAP.put(comparator.operator, comparator);
        }
        // 增加字段 [月] ! 控制条件这种
        OPERATOR_MAP.put("!",null);
    }
    
    /**
     * 枚举构造函数
     * 
     * @param operator 操作符符号
     */
    SqlComparatorEnum(String operator) {
        this.operator = operator;
    }
    
    /**
     * 获取操作符符号
     * 
     * @return 操作符符号
     */
    public String getOperator() {
        return operator;
    }
    
    /**
     * 根据操作符符号获取对应的枚举值
     * 
     * @param symbol 操作符符号
     * @return 对应的枚举值，如果未找到则返回null
     */
    public static SqlComparatorEnum fromSymbol(String symbol) {
        // Lookup is exact and case-sensitive, so "like" or " = " returns null. "!" is stored with
        // a null value, so it misses here and falls through to the branch below, returning
        // NOT_EQUALS.
        SqlComparatorEnum comparator = OPERATOR_MAP.get(symbol);
        if (comparator != null) {
            return comparator;
        }else {
            if ("!".equals(symbol)) {
                return NOT_EQUALS;
            }
        }

        return null;
    }
    
    /**
     * 判断是否为等值比较操作符
     * 
     * @return 如果是等值比较操作符返回true，否则返回false
     */
    public boolean isEquality() {
        return this == EQUALS;
    }
    
    /**
     * 判断是否为不等值比较操作符
     * 
     * @return 如果是不等值比较操作符返回true，否则返回false
     */
    public boolean isInequality() {
        return this == NOT_EQUALS || this == NOT_EQUALS_ALT;
    }
    
    /**
     * 判断是否为范围比较操作符
     * 
     * @return 如果是范围比较操作符返回true，否则返回false
     */
    public boolean isRange() {
        // Only the four ordering operators count; BETWEEN and IN return false.
        return this == GREATER_THAN || this == LESS_THAN || 
               this == GREATER_THAN_OR_EQUAL || this == LESS_THAN_OR_EQUAL;
    }
    
    @Override
    public String toString() {
        // Returns the symbol, so concatenating a constant into SQL text yields = rather than
        // EQUALS.
        return operator;
    }
}
