/*
 * Formula of a computed column, given either as a function name with its argument list or as a
 * single expression string. The setters store the values directly, and nothing here checks which
 * form is filled in.
 */
package kd.ai.chatbi.sqlengine.datamodel;

import java.util.List;

/**
 * 计算列的公式：函数及其参数，或表达式
 */
public class Calculate {

    private String function;

    private List<String> arguments;

    private String expression;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public void setArguments(List<String> arguments) {
        this.arguments = arguments;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
