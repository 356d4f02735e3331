package kd.ai.chatbi.dslengine.chatdsl;

/**
 * Implementations return a bare SQL fragment with no rule injection.
 */
public interface Expression {

    /**
     * 将 DSL 表达式转换为 SQL 片段（纯净版，不含规则注入）
     *
     * @return SQL 片段（纯表达式，如 "order_total < 20" 或 "amount > 100"）
     */
    String toSql();
}
