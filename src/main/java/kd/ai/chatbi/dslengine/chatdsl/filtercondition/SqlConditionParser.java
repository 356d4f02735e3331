/*
 * Turns the text of a SQL WHERE condition into a tree and prints the tree back as SQL. The static
 * tokenize method splits the text into words, quoted strings, numbers and symbols, and records
 * each token's character offsets. Parser.parse then walks those tokens by recursive descent, with
 * parseOr calling parseAnd and parseAnd calling parsePrimary, which makes AND bind tighter than
 * OR. IN lists and function arguments are cut straight from the original text by token offsets, so
 * their spacing and quoting stay as written. Each node's toString rebuilds its SQL, and Visitor
 * dispatches on the four node kinds.
 */
package kd.ai.chatbi.dslengine.chatdsl.filtercondition;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL 过滤条件解析器：把 WHERE 条件解析为语法树（AND 优先于 OR），树的 toString 写回 SQL 文本。
 * 支持中文及带 [] 的字段名、两侧的函数调用、字符串与数字、=、&lt;&gt;、!=、&gt;、&lt;、&gt;=、&lt;=、
 * IN (...)、NOT IN (...)、IS NULL、IS NOT NULL 以及括号；关键词不区分大小写。
 */
public class SqlConditionParser {

    /**
     * 比较运算符
     */
    public enum Operator {
        EQUALS("="),
        /**
         * Both "<>" and "!=" in the input map to this constant, so the tree always prints "<>".
         */
        NOT_EQUALS("<>"),
        GREATER_THAN(">"),
        LESS_THAN("<"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN_OR_EQUAL("<="),
        /**
         * For IN and NOT IN, the node prints this symbol followed by the list text exactly as it
         * was cut from the input.
         */
        IN("IN"),
        NOT_IN("NOT IN"),
        IS_NULL("IS NULL"),
        IS_NOT_NULL("IS NOT NULL");

        private final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Each accept calls only visit(this) and never descends into children, so a visitor must
     * recurse through getLeft, getRight or getChild on its own.
     */
    public interface Visitor {
        void visit(LogicalNode node);

        void visit(ComparisonNode node);

        void visit(FunctionNode node);

        void visit(ParenthesisNode node);
    }

    public abstract static class AstNode {
        public abstract void accept(Visitor visitor);
    }

    /**
     * AND / OR 节点
     */
    public static class LogicalNode extends AstNode {
        /**
         * Always "AND" or "OR" in upper case as the parser builds it, whatever case the input
         * used.
         */
        private final String operator;
        private final AstNode left;
        private final AstNode right;

        public LogicalNode(String operator, AstNode left, AstNode right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public String getOperator() {
            return operator;
        }

        public AstNode getLeft() {
            return left;
        }

        public AstNode getRight() {
            return right;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            // No brackets are added here. Explicit grouping survives only through ParenthesisNode,
            // and the tree shape already follows precedence: "a=1 OR b=2 AND c=3" becomes OR(a =
            // 1, AND(b = 2, c = 3)) and prints back with the same grouping.
            return left + " " + operator + " " + right;
        }
    }

    /**
     * 比较表达式：左侧文本、运算符、右侧文本；右侧为函数调用时另存其 FunctionNode
     */
    public static class ComparisonNode extends AstNode {
        private final String left;
        private final Operator operator;
        private final String right;
        private final FunctionNode rightFunction;

        /**
         * The parser passes null as right for IS NULL and IS NOT NULL. For IN and NOT IN it passes
         * the bracketed list text as it appears in the input.
         */
        public ComparisonNode(String left, Operator operator, String right) {
            this.left = left;
            this.operator = operator;
            this.right = right;
            this.rightFunction = null;
        }

        public ComparisonNode(String left, Operator operator, FunctionNode rightFunction) {
            this.left = left;
            this.operator = operator;
            // Keeping the function's printed text in right lets toString treat function and plain
            // right sides the same way.
            this.right = rightFunction.toString();
            this.rightFunction = rightFunction;
        }

        public boolean hasFunctionValue() {
            return rightFunction != null;
        }

        public FunctionNode getRightFunction() {
            return rightFunction;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            // With no right side only the operator is appended, so the output reads like "地区 IS
            // NULL".
            return right == null ? left + " " + operator.getSymbol() : left + " " + operator.getSymbol() + " " + right;
        }
    }

    /**
     * 函数调用：函数名及按原文保留的参数
     */
    public static class FunctionNode extends AstNode {
        private final String functionName;
        private final List<String> arguments;

        /**
         * Each argument is trimmed raw text and may hold a nested call such as "f(a,b)". An empty
         * slot, as in "f(a,,b)", gives an empty string.
         */
        public FunctionNode(String functionName, List<String> arguments) {
            this.functionName = functionName;
            this.arguments = arguments;
        }

        public String getFunctionName() {
            return functionName;
        }

        public List<String> getArguments() {
            return arguments;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            // Arguments are joined by "," with no space, so an input of "f(a, b)" prints as
            // "f(a,b)".
            return functionName + "(" + String.join(",", arguments) + ")";
        }
    }

    /**
     * Keeps the brackets the input wrote explicitly, so toString puts them back.
     */
    public static class ParenthesisNode extends AstNode {
        private final AstNode child;

        public ParenthesisNode(AstNode child) {
            this.child = child;
        }

        public AstNode getChild() {
            return child;
        }

        @Override
        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        @Override
        public String toString() {
            return "(" + child + ")";
        }
    }

    /**
     * 递归下降解析器；无法解析时抛出 IllegalArgumentException
     */
    public static class Parser {
        /**
         * These fields hold the state of the current parse, and each parse call overwrites them,
         * so one instance can handle one parse at a time.
         */
        private String text;
        private List<Token> tokens;
        private int pos;

        /**
         * Blank or null input is rejected before tokenizing. Any tokens left after a complete OR
         * expression, such as a stray ")", end in an error.
         */
        public AstNode parse(String condition) {
            if (condition == null || condition.trim().isEmpty()) {
                throw new IllegalArgumentException("条件为空");
            }
            this.text = condition;
            this.tokens = tokenize(condition);
            this.pos = 0;
            AstNode node = parseOr();
            if (pos < tokens.size()) {
                throw error("多余的内容");
            }
            return node;
        }

        /**
         * Left-associative: "a=1 OR b=2 OR c=3" nests as OR(OR(a = 1, b = 2), c = 3). Each operand
         * comes from parseAnd, which is why AND groups first.
         */
        private AstNode parseOr() {
            AstNode left = parseAnd();
            while (isKeyword("OR")) {
                pos++;
                left = new LogicalNode("OR", left, parseAnd());
            }
            return left;
        }

        private AstNode parseAnd() {
            AstNode left = parsePrimary();
            while (isKeyword("AND")) {
                pos++;
                left = new LogicalNode("AND", left, parsePrimary());
            }
            return left;
        }

        /**
         * A leading "(" always starts a bracketed sub-expression. Any other start must be an
         * operand followed by IS, [NOT] IN or a comparison operator.
         */
        private AstNode parsePrimary() {
            if (isSymbol("(")) {
                pos++;
                AstNode inner = parseOr();
                expectSymbol(")");
                return new ParenthesisNode(inner);
            }
            // A function on the left is flattened to its printed text. Only a function on the
            // right keeps a FunctionNode.
            String left = parseOperand().toString();
            if (isKeyword("IS")) {
                pos++;
                boolean not = isKeyword("NOT");
                if (not) {
                    pos++;
                }
                expectKeyword("NULL");
                // The (String) cast picks the text constructor. A bare null would match both
                // constructors and would not compile.
                return new ComparisonNode(left, not ? Operator.IS_NOT_NULL : Operator.IS_NULL, (String) null);
            }
            // NOT is only accepted when IN follows it, so an input such as "a NOT LIKE x" fails at
            // expectKeyword("IN").
            if (isKeyword("NOT") || isKeyword("IN")) {
                Operator operator = isKeyword("NOT") ? Operator.NOT_IN : Operator.IN;
                // Steps over NOT only. IN itself is consumed by expectKeyword on the next line.
                pos += operator == Operator.NOT_IN ? 1 : 0;
                expectKeyword("IN");
                // The start offset of "(" is taken before the bracket is consumed, so the cut text
                // includes both brackets.
                int start = peek().start;
                expectSymbol("(");
                skipToClosing();
                // The token before pos is the matching ")", and its end closes the substring. For
                // example, 区域 IN ('华东', '华南') stores "('华东', '华南')" exactly as typed.
                return new ComparisonNode(left, operator, text.substring(start, tokens.get(pos - 1).end));
            }
            Operator operator = parseComparisonOperator();
            Object right = parseOperand();
            if (right instanceof FunctionNode) {
                return new ComparisonNode(left, operator, (FunctionNode) right);
            }
            return new ComparisonNode(left, operator, right.toString());
        }

        /**
         * A token that is not a symbol is switched on as "", so it falls into the default branch.
         */
        private Operator parseComparisonOperator() {
            Token token = next();
            switch (token.kind == Kind.SYMBOL ? token.text : "") {
                case "=":
                    return Operator.EQUALS;
                case "<>":
                case "!=":
                    return Operator.NOT_EQUALS;
                case ">":
                    return Operator.GREATER_THAN;
                case "<":
                    return Operator.LESS_THAN;
                case ">=":
                    return Operator.GREATER_THAN_OR_EQUAL;
                case "<=":
                    return Operator.LESS_THAN_OR_EQUAL;
                default:
                    // Steps back so that the error position points at the token that is not an
                    // operator.
                    pos--;
                    throw error("缺少比较运算符");
            }
        }

        /**
         * 字段、字符串、数字，或函数调用（返回 FunctionNode）
         */
        private Object parseOperand() {
            // Returns a String for a field, quoted string or number, and a FunctionNode for a
            // call. Quotes are kept in string values, such as "'2024'".
            Token token = next();
            if (token.kind == Kind.STRING || token.kind == Kind.NUMBER) {
                return token.text;
            }
            // Reserved words are rejected here, so AND, OR, NOT, IN, IS or NULL can never be read
            // as a field name.
            if (token.kind != Kind.WORD || isReserved(token.text)) {
                pos--;
                throw error("缺少字段或值");
            }
            if (!isSymbol("(")) {
                return token.text;
            }
            pos++;
            List<String> arguments = new ArrayList<>(4);
            if (isSymbol(")")) {
                pos++;
                return new FunctionNode(token.text, arguments);
            }
            int argStart = peek().start;
            int depth = 0;
            // The loop ends only at the ")" that closes the call. If the text runs out first, next
            // throws "条件不完整". Tracing IFNULL(f(a,b), 0): the inner "(" raises depth to 1, the
            // comma inside is skipped, the inner ")" returns depth to 0, the next "," cuts
            // "f(a,b)", and the final ")" cuts "0".
            while (true) {
                Token t = next();
                if (t.kind == Kind.SYMBOL && t.text.equals("(")) {
                    depth++;
                } else if (t.kind == Kind.SYMBOL && t.text.equals(")") && depth > 0) {
                    depth--;
                } else if (t.kind == Kind.SYMBOL && depth == 0 && (t.text.equals(",") || t.text.equals(")"))) {
                    // Each argument runs from just after the previous comma, or just after "(", up
                    // to this token, with surrounding spaces trimmed.
                    arguments.add(text.substring(argStart, t.start).trim());
                    if (t.text.equals(")")) {
                        return new FunctionNode(token.text, arguments);
                    }
                    argStart = t.end;
                }
            }
        }

        /**
         * Must be called after the opening "(" is consumed, since depth starts at 1. It leaves pos
         * just past the matching ")", and unclosed input throws through next.
         */
        private void skipToClosing() {
            int depth = 1;
            while (depth > 0) {
                Token t = next();
                if (t.kind == Kind.SYMBOL && t.text.equals("(")) {
                    depth++;
                } else if (t.kind == Kind.SYMBOL && t.text.equals(")")) {
                    depth--;
                }
            }
        }

        /**
         * Running past the last token is reported as an incomplete condition, not as an index
         * error.
         */
        private Token peek() {
            if (pos >= tokens.size()) {
                throw error("条件不完整");
            }
            return tokens.get(pos);
        }

        private Token next() {
            Token token = peek();
            pos++;
            return token;
        }

        /**
         * Only WORD tokens can match, so a quoted 'AND' is a string value and not a keyword. Case
         * is ignored, so "and" and "And" also match.
         */
        private boolean isKeyword(String keyword) {
            return pos < tokens.size() && tokens.get(pos).kind == Kind.WORD && tokens.get(pos).text.equalsIgnoreCase(keyword);
        }

        private boolean isSymbol(String symbol) {
            return pos < tokens.size() && tokens.get(pos).kind == Kind.SYMBOL && tokens.get(pos).text.equals(symbol);
        }

        private void expectKeyword(String keyword) {
            if (!isKeyword(keyword)) {
                throw error("缺少 " + keyword);
            }
            pos++;
        }

        private void expectSymbol(String symbol) {
            if (!isSymbol(symbol)) {
                throw error("缺少 " + symbol);
            }
            pos++;
        }

        private static boolean isReserved(String word) {
            for (String keyword : new String[]{"AND", "OR", "NOT", "IN", "IS", "NULL"}) {
                if (keyword.equalsIgnoreCase(word)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The position is the character offset of the current token, or the text length once all
         * tokens are used. For "a = " the error is reported at 4.
         */
        private IllegalArgumentException error(String message) {
            int at = pos < tokens.size() ? tokens.get(pos).start : text.length();
            return new IllegalArgumentException(message + "，位置 " + at + "：" + text);
        }
    }

    private enum Kind { WORD, STRING, NUMBER, SYMBOL }

    /**
     * start is inclusive and end is exclusive, both offsets into the parsed text. The parser cuts
     * raw substrings with them.
     */
    private static class Token {
        private final Kind kind;
        private final String text;
        private final int start;
        private final int end;

        Token(Kind kind, String text, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    private static List<Token> tokenize(String s) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A doubled quote inside a string stays part of it, so 'it''s' is one STRING token
            // with its quotes and doubled quote kept as written.
            if (c == '\'') {
                i++;
                while (true) {
                    if (i >= s.length()) {
                        throw new IllegalArgumentException("字符串未闭合：" + s);
                    }
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    i++;
                }
                tokens.add(new Token(Kind.STRING, s.substring(start, i), start, i));
            } else if (c == '-' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))) {
                i++;
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(Kind.NUMBER, s.substring(start, i), start, i));
            } else if (isWordChar(c)) {
                while (i < s.length() && (isWordChar(s.charAt(i)) || s.charAt(i) == '[')) {
                    if (s.charAt(i) == '[') {
                        int close = s.indexOf(']', i);
                        if (close < 0) {
                            throw new IllegalArgumentException("[ 未闭合：" + s);
                        }
                        // Jumps to the "]", and the i++ below then moves past it.
                        i = close;
                    }
                    i++;
                }
                String word = s.substring(start, i);
                // A word made only of digits, with at most one decimal part, such as 2024 or 3.5,
                // becomes NUMBER. Something like 1e5 stays a WORD.
                tokens.add(new Token(word.matches("\\d+(\\.\\d+)?") ? Kind.NUMBER : Kind.WORD, word, start, i));
            } else if ((c == '<' || c == '>' || c == '!') && i + 1 < s.length()
                    && (s.charAt(i + 1) == '=' || (c == '<' && s.charAt(i + 1) == '>'))) {
                // Two-character operators are tried before single characters, so ">=" is not split
                // into ">" and "=". A lone "!" matches neither branch and fails.
                i += 2;
                tokens.add(new Token(Kind.SYMBOL, s.substring(start, i), start, i));
            } else if ("=<>(),".indexOf(c) >= 0) {
                i++;
                tokens.add(new Token(Kind.SYMBOL, String.valueOf(c), start, i));
            } else {
                throw new IllegalArgumentException("无法识别的字符 '" + c + "'：" + s);
            }
        }
        return tokens;
    }

    /**
     * Allowing "." lets a qualified name such as t.col form a single word.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }
}
