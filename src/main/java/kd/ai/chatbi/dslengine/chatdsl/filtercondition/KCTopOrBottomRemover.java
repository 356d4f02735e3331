/*
 * Removes comparison predicates whose right-hand value calls KC_TOPN or KC_BOTTOMN from a
 * SQL-style filter string, and returns the remaining condition together with the removed
 * predicates. The public entry points parse the string with SqlConditionParser and walk the tree
 * with a visitor that builds a pruned copy in a RemovalContext. They then render that copy with
 * toString, or substitute "1=1" when nothing is left. Each visitor recurses by creating a fresh
 * visitor per child, so every subtree fills its own context, and the parent merges the removed
 * lists left before right. A configurable remover, an extractor and a string-scanning fallback
 * reuse the same matching rule, and parse failures return the input unchanged.
 */
package kd.ai.chatbi.dslengine.chatdsl.filtercondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every member is static or a static nested class, so the outer class keeps no state between
 * calls.
 */
public class KCTopOrBottomRemover {

    /**
     * 移除结果封装类
     */
    public static class RemoveResult {
        /**
         * Holds the rendered pruned tree, "1=1" when everything was removed, or the untouched
         * input when parsing or traversal threw.
         */
        private final String condition;
        /**
         * This is the context's own list and is not copied; on failure it is
         * Collections.emptyList(), which rejects modification.
         */
        private final List<String> removedExpressions;

        public RemoveResult(String condition, List<String> removedExpressions) {
            this.condition = condition;
            this.removedExpressions = removedExpressions;
        }

        public String getCondition() {
            return condition;
        }

        public List<String> getRemovedExpressions() {
            return removedExpressions;
        }

        @Override
        public String toString() {
            return "RemoveResult{" +
                    "condition='" + condition + '\'' +
                    ", removedExpressions=" + removedExpressions +
                    '}';
        }
    }

    /**
     * 移除SQL筛选条件中的KC_TOPN/KC_BOTTOMN函数及其表达式
     *
     * @param condition SQL筛选条件
     * @return 移除结果，包含剩下的条件和被移除的表达式列表
     */
    public static RemoveResult removeKCFunctions(String condition) {
        // Any exception from parsing, traversal or rendering falls through to the catch block
        // below instead of propagating.
        try {
            // 解析条件
            SqlConditionParser.Parser parser = new SqlConditionParser.Parser();
            SqlConditionParser.AstNode ast = parser.parse(condition);

            // 创建移除访问者
            KCFunctionRemovalVisitor remover = new KCFunctionRemovalVisitor();

            // 移除KC函数并获取新的条件树
            RemovalContext context = remover.removeKCFunctions(ast);

            // 将新的条件树转换为字符串
            String newCondition;
            // A null tree means the root itself was pruned, e.g. "排名 = KC_TOPN(业绩, 1)", whose
            // single comparison is removed; "1=1" keeps the result usable as a predicate.
            if (context.getNewAst() == null) {
                // 如果所有节点都被移除，返回一个恒为true的条件
                newCondition = "1=1";
            } else {
                // The text comes from the nodes' own toString, so its spacing follows that
                // rendering rather than the input's.
                newCondition = context.getNewAst().toString();
            }

            return new RemoveResult(newCondition, context.getRemovedExpressions());

        } catch (Exception e) {
            // 如果解析失败，返回原始条件
            System.err.println("Error removing KC functions: " + e.getMessage());
            // The caller still gets a usable condition, but one that may still contain KC calls.
            return new RemoveResult(condition, Collections.emptyList());
        }
    }

    /**
     * 移除上下文，保存移除后的新树和被移除的表达式
     */
    public static class RemovalContext {
        /**
         * Stays null until a visit sets it; after a visit, null is the signal that this node was
         * removed.
         */
        private SqlConditionParser.AstNode newAst;
        /**
         * The getter returns this live list, which parent visitors extend with addAll when merging
         * child results.
         */
        private final List<String> removedExpressions = new ArrayList<>();

        public SqlConditionParser.AstNode getNewAst() {
            return newAst;
        }

        public void setNewAst(SqlConditionParser.AstNode newAst) {
            this.newAst = newAst;
        }

        public List<String> getRemovedExpressions() {
            return removedExpressions;
        }

        public void addRemovedExpression(String expression) {
            removedExpressions.add(expression);
        }
    }

    /**
     * KC函数移除访问者
     */
    public static class KCFunctionRemovalVisitor implements SqlConditionParser.Visitor {
        /**
         * Each instance owns one context, and a second removeKCFunctions call would append to the
         * same list and overwrite the tree, which is why children get new visitors.
         */
        private final RemovalContext context = new RemovalContext();

        // KC函数列表
        private static final Set<String> KC_FUNCTIONS = new HashSet<>(Arrays.asList("KC_TOPN", "KC_BOTTOMN"));

        /**
         * 移除AST中的KC函数
         */
        public RemovalContext removeKCFunctions(SqlConditionParser.AstNode ast) {
            // accept dispatches to the visit overload that matches the node's runtime type, and
            // that overload fills the context.
            ast.accept(this);
            return context;
        }

        /**
         * Prunes an AND/OR node, e.g. "A = 1 OR 等级 = KC_BottomN(分数, 2)": the right side returns
         * null, so the result is the bare "A = 1" node with the OR dropped instead of left
         * dangling.
         */
        @Override
        public void visit(SqlConditionParser.LogicalNode node) {
            // 先访问左右子树
            RemovalContext leftContext = new KCFunctionRemovalVisitor().removeKCFunctions(node.getLeft());
            RemovalContext rightContext = new KCFunctionRemovalVisitor().removeKCFunctions(node.getRight());

            // 合并被移除的表达式
            context.getRemovedExpressions().addAll(leftContext.getRemovedExpressions());
            context.getRemovedExpressions().addAll(rightContext.getRemovedExpressions());

            // 处理逻辑运算符的特殊情况
            SqlConditionParser.AstNode newLeft = leftContext.getNewAst();
            SqlConditionParser.AstNode newRight = rightContext.getNewAst();

            // At most one subtree survives in the first three branches, so the operator is only
            // kept when both sides remain.
            if (newLeft == null && newRight == null) {
                // 两个子树都被移除，返回null
                context.setNewAst(null);
            } else if (newLeft == null) {
                // 左子树被移除，返回右子树
                context.setNewAst(newRight);
            } else if (newRight == null) {
                // 右子树被移除，返回左子树
                context.setNewAst(newLeft);
            } else {
                // 两个子树都保留，创建新的逻辑节点
                context.setNewAst(new SqlConditionParser.LogicalNode(node.getOperator(), newLeft, newRight));
            }
        }

        /**
         * Only the right-hand function slot is inspected, so a KC call on the left side of a
         * comparison is kept.
         */
        @Override
        public void visit(SqlConditionParser.ComparisonNode node) {
            // 检查是否需要移除这个比较表达式
            boolean shouldRemove = false;

            // 检查右侧是否是KC函数
            if (node.hasFunctionValue() && node.getRightFunction() instanceof SqlConditionParser.FunctionNode) {
                SqlConditionParser.FunctionNode funcNode = node.getRightFunction();
                // The check uppercases the name, so mixed case such as KC_BottomN matches.
                if (isKCFunction(funcNode.getFunctionName())) {
                    shouldRemove = true;
                }
            }

            if (shouldRemove) {
                // 记录被移除的表达式
                String removedExpression = node.toString();
                context.addRemovedExpression(removedExpression);
                // 返回null表示这个节点被移除
                context.setNewAst(null);
            } else {
                // 保留这个节点
                context.setNewAst(node);
            }
        }

        /**
         * Only reached if a bare function is the visited node; it is always kept, because removal
         * is decided at comparison level.
         */
        @Override
        public void visit(SqlConditionParser.FunctionNode node) {
            // 函数节点通常不会被单独访问，而是作为比较表达式的一部分
            // 返回原节点
            context.setNewAst(node);
        }

        /**
         * Drops a group whose contents vanish, e.g. in "(A = 1 AND 排名 = KC_TOPN(业绩, 1)) OR (B = 2
         * AND ...)" each group collapses to one comparison and is rewrapped.
         */
        @Override
        public void visit(SqlConditionParser.ParenthesisNode node) {
            // 递归处理括号内的表达式
            RemovalContext childContext = new KCFunctionRemovalVisitor().removeKCFunctions(node.getChild());

            // 合并被移除的表达式
            context.getRemovedExpressions().addAll(childContext.getRemovedExpressions());

            // 处理括号节点的特殊情况
            SqlConditionParser.AstNode newChild = childContext.getNewAst();

            if (newChild == null) {
                // 子树被移除，括号节点也被移除
                context.setNewAst(null);
            } else {
                // 子树保留，保留括号
                context.setNewAst(new SqlConditionParser.ParenthesisNode(newChild));
            }
        }

        /**
         * 检查是否是KC函数
         */
        private boolean isKCFunction(String functionName) {
            // A null function name would throw here, which the public entry points catch as a
            // failure.
            return KC_FUNCTIONS.contains(functionName.toUpperCase());
        }
    }

    /**
     * 增强版移除器，支持更多配置选项
     */
    public static class EnhancedKCFunctionRemover implements SqlConditionParser.Visitor {
        /**
         * Plays the same per-instance role as in KCFunctionRemovalVisitor, so each instance serves
         * one traversal.
         */
        private RemovalContext context = new RemovalContext();
        /**
         * Names are uppercased once here, so visit only needs to uppercase the candidate name.
         */
        private final Set<String> functionsToRemove;
        private final boolean removeParenthesisIfEmpty;

        /**
         * The stream collects into a new set, so later changes to the caller's set do not affect
         * this remover.
         */
        public EnhancedKCFunctionRemover(Set<String> functionsToRemove, boolean removeParenthesisIfEmpty) {
            this.functionsToRemove = functionsToRemove.stream()
                    .map(String::toUpperCase)
                    .collect(Collectors.toSet());
            this.removeParenthesisIfEmpty = removeParenthesisIfEmpty;
        }

        public EnhancedKCFunctionRemover(Set<String> functionsToRemove) {
            // Defaults to dropping empty groups, which matches KCFunctionRemovalVisitor.
            this(functionsToRemove, true);
        }

        public RemovalContext removeFunctions(SqlConditionParser.AstNode ast) {
            ast.accept(this);
            return context;
        }

        @Override
        public void visit(SqlConditionParser.LogicalNode node) {
            // Children get the same name set and flag, so every nesting level applies the same
            // rules.
            RemovalContext leftContext = new EnhancedKCFunctionRemover(functionsToRemove, removeParenthesisIfEmpty)
                    .removeFunctions(node.getLeft());
            RemovalContext rightContext = new EnhancedKCFunctionRemover(functionsToRemove, removeParenthesisIfEmpty)
                    .removeFunctions(node.getRight());

            context.getRemovedExpressions().addAll(leftContext.getRemovedExpressions());
            context.getRemovedExpressions().addAll(rightContext.getRemovedExpressions());

            SqlConditionParser.AstNode newLeft = leftContext.getNewAst();
            SqlConditionParser.AstNode newRight = rightContext.getNewAst();

            // Same collapse rule as the KC-only visitor: a removed side takes the operator away
            // with it.
            if (newLeft == null && newRight == null) {
                context.setNewAst(null);
            } else if (newLeft == null) {
                context.setNewAst(newRight);
            } else if (newRight == null) {
                context.setNewAst(newLeft);
            } else {
                context.setNewAst(new SqlConditionParser.LogicalNode(node.getOperator(), newLeft, newRight));
            }
        }

        @Override
        public void visit(SqlConditionParser.ComparisonNode node) {
            boolean shouldRemove = false;

            if (node.hasFunctionValue() && node.getRightFunction() instanceof SqlConditionParser.FunctionNode) {
                SqlConditionParser.FunctionNode funcNode = node.getRightFunction();
                // Matching is case-insensitive because both sides are uppercase at this point.
                if (functionsToRemove.contains(funcNode.getFunctionName().toUpperCase())) {
                    shouldRemove = true;
                }
            }

            if (shouldRemove) {
                String removedExpression = node.toString();
                context.addRemovedExpression(removedExpression);
                context.setNewAst(null);
            } else {
                context.setNewAst(node);
            }
        }

        @Override
        public void visit(SqlConditionParser.FunctionNode node) {
            context.setNewAst(node);
        }

        @Override
        public void visit(SqlConditionParser.ParenthesisNode node) {
            RemovalContext childContext = new EnhancedKCFunctionRemover(functionsToRemove, removeParenthesisIfEmpty)
                    .removeFunctions(node.getChild());

            context.getRemovedExpressions().addAll(childContext.getRemovedExpressions());

            SqlConditionParser.AstNode newChild = childContext.getNewAst();

            // With the flag off, an emptied group becomes a parenthesized comparison of 1 with 1,
            // so a parent LogicalNode keeps both sides. "(X = KC_TOPN(a,1)) OR B = 2" keeps its OR
            // instead of shrinking to "B = 2".
            if (newChild == null) {
                if (removeParenthesisIfEmpty) {
                    context.setNewAst(null);
                } else {
                    // 保留一个恒为true的条件
                    context.setNewAst(new SqlConditionParser.ParenthesisNode(
                            new SqlConditionParser.ComparisonNode("1", SqlConditionParser.Operator.EQUALS, "1")));
                }
            } else {
                // A kept child is always rewrapped in a new ParenthesisNode, so the grouping from
                // the input is preserved.
                context.setNewAst(new SqlConditionParser.ParenthesisNode(newChild));
            }
        }
    }

    /**
     * 增强版移除方法，支持移除多种函数
     */
    public static RemoveResult removeFunctions(String condition, Set<String> functionsToRemove) {
        // Follows the same parse, prune and render steps as removeKCFunctions, but with
        // caller-chosen names.
        try {
            SqlConditionParser.Parser parser = new SqlConditionParser.Parser();
            SqlConditionParser.AstNode ast = parser.parse(condition);

            // The one-argument constructor sets removeParenthesisIfEmpty to true, so this path
            // never produces the always-true group.
            EnhancedKCFunctionRemover remover = new EnhancedKCFunctionRemover(functionsToRemove);
            RemovalContext context = remover.removeFunctions(ast);

            String newCondition;
            if (context.getNewAst() == null) {
                newCondition = "1=1";
            } else {
                newCondition = context.getNewAst().toString();
            }

            return new RemoveResult(newCondition, context.getRemovedExpressions());

        } catch (Exception e) {
            System.err.println("Error removing functions: " + e.getMessage());
            return new RemoveResult(condition, Collections.emptyList());
        }
    }

    /**
     * 简化版：直接判断条件中是否包含KC函数
     */
    public static boolean containsKCFunctions(String condition) {
        // This is a plain substring test with no "(" required, so any text containing a name, even
        // inside a literal, counts.
        String upperCondition = condition.toUpperCase();
        return upperCondition.contains("KC_TOPN") || upperCondition.contains("KC_BOTTOMN");
    }

    /**
     * 提取所有包含KC函数的表达式
     */
    public static List<String> extractKCFunctionExpressions(String condition) {
        // Walks the parsed tree first; only a parse or traversal exception switches to the string
        // scan.
        try {
            SqlConditionParser.Parser parser = new SqlConditionParser.Parser();
            SqlConditionParser.AstNode ast = parser.parse(condition);

            KCFunctionExtractor extractor = new KCFunctionExtractor();
            // The extractor only collects expressions and never builds a new tree.
            ast.accept(extractor);

            return extractor.getKCFunctionExpressions();

        } catch (Exception e) {
            // 如果解析失败，尝试简单提取
            return simpleExtractKCFunctions(condition);
        }
    }

    /**
     * KC函数提取器
     */
    public static class KCFunctionExtractor implements SqlConditionParser.Visitor {
        /**
         * Comparisons are appended in visit order, which is left to right through logical and
         * parenthesized nodes.
         */
        private List<String> kcFunctionExpressions = new ArrayList<>();
        /**
         * This is a separate copy of the same two names used by KCFunctionRemovalVisitor.
         */
        private static final Set<String> KC_FUNCTIONS = new HashSet<>(Arrays.asList("KC_TOPN", "KC_BOTTOMN"));

        public List<String> getKCFunctionExpressions() {
            return kcFunctionExpressions;
        }

        @Override
        public void visit(SqlConditionParser.LogicalNode node) {
            // Unlike the removers, one extractor instance walks the whole tree, because it only
            // appends to a list.
            node.getLeft().accept(this);
            node.getRight().accept(this);
        }

        @Override
        public void visit(SqlConditionParser.ComparisonNode node) {
            if (node.hasFunctionValue() && node.getRightFunction() instanceof SqlConditionParser.FunctionNode) {
                SqlConditionParser.FunctionNode funcNode = node.getRightFunction();
                if (KC_FUNCTIONS.contains(funcNode.getFunctionName().toUpperCase())) {
                    kcFunctionExpressions.add(node.toString());
                }
            }
        }

        @Override
        public void visit(SqlConditionParser.FunctionNode node) {
            // 通常作为比较表达式的一部分，不单独处理
        }

        @Override
        public void visit(SqlConditionParser.ParenthesisNode node) {
            // Recursion goes straight into the group, with no extra state for parentheses.
            node.getChild().accept(this);
        }
    }

    /**
     * 简单提取KC函数表达式（字符串扫描方式）
     */
    private static List<String> simpleExtractKCFunctions(String condition) {
        // Results are grouped by function name, so all KC_TOPN hits come before any KC_BOTTOMN
        // hit, whatever their position in the text.
        List<String> expressions = new ArrayList<>();
        String[] kcFunctions = {"KC_TOPN", "KC_BOTTOMN"};

        for (String func : kcFunctions) {
            String upperCondition = condition.toUpperCase();
            int index = 0;
            // Matching "NAME(" in the uppercased copy makes the search case-insensitive and
            // requires a call, not a bare name.
            while ((index = upperCondition.indexOf(func + "(", index)) != -1) {
                // 提取完整的函数表达式
                int fieldStart = findFieldStart(condition, index);
                if (fieldStart >= 0) {
                    // 从左括号之后开始匹配
                    int funcEnd = findFunctionEnd(condition, index + func.length() + 1);
                    // A -1 from an unbalanced call skips the hit without adding anything.
                    if (funcEnd > 0) {
                        String expression = condition.substring(fieldStart, funcEnd);
                        expressions.add(expression);
                    }
                }
                // Stepping past the name keeps the same hit from being found again, while later
                // text, including the call's arguments, is still searched.
                index += func.length();
            }
        }

        return expressions;
    }

    /**
     * Scans backwards from the call to the first comparison operator, then to the identifier
     * before it, and returns -1 if no operator exists before the call.
     */
    private static int findFieldStart(String condition, int funcStart) {
        // 向前查找字段开始位置
        int pos = funcStart - 1;
        // 跳过空格
        while (pos >= 0 && Character.isWhitespace(condition.charAt(pos))) {
            pos--;
        }
        // 查找比较运算符
        while (pos >= 0 && !isComparisonOperator(condition.charAt(pos))) {
            pos--;
        }
        if (pos < 0) {
            return -1;
        }
        // Steps off the operator character the previous loop stopped on.
        pos--;
        // 跳过双字符运算符的第一个字符（如 >=、<=、<>）
        if (pos >= 0 && isComparisonOperator(condition.charAt(pos))) {
            pos--;
        }
        // 查找字段名结束
        while (pos >= 0 && Character.isWhitespace(condition.charAt(pos))) {
            pos--;
        }
        // 查找字段名开始
        int fieldStart = pos;
        // Identifier characters are letters or digits, which already covers CJK ideographs, plus
        // underscore and anything in the CJK blocks.
        while (fieldStart >= 0 && (Character.isLetterOrDigit(condition.charAt(fieldStart)) || condition.charAt(fieldStart) == '_' || isChineseCharacter(condition.charAt(fieldStart)))) {
            fieldStart--;
        }
        // The loop stops one before the first identifier character; if no identifier precedes the
        // operator, the result points just past the last non-space character.
        return fieldStart + 1;
    }

    /**
     * Starts just after the opening parenthesis at depth 1, so the first ")" that brings the depth
     * to 0 closes the call.
     */
    private static int findFunctionEnd(String condition, int start) {
        int parenCount = 1;
        int pos = start;
        while (pos < condition.length() && parenCount > 0) {
            char c = condition.charAt(pos);
            if (c == '(') {
                parenCount++;
            } else if (c == ')') {
                parenCount--;
            }
            pos++;
        }
        // The returned position is one past the closing parenthesis, ready to use as an exclusive
        // substring end; -1 means the input ran out first.
        return parenCount == 0 ? pos : -1;
    }

    /**
     * Only the characters of =, >, < and their pairs are recognized, so operators such as LIKE
     * never mark a field boundary.
     */
    private static boolean isComparisonOperator(char c) {
        return c == '=' || c == '>' || c == '<';
    }

    /**
     * The blocks include CJK symbols and punctuation, so a character such as '、' is treated as
     * part of a field name.
     */
    private static boolean isChineseCharacter(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
                block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS ||
                block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    /**
     * 示例使用
     */
    public static void main(String[] args) {
        // 测试用例
        String condition1 = "日期[半年] = 'H1' AND 机构 = KC_TOPN(订阅收款,3) AND 责任单位='整体' AND 机构名称='整体' AND 产品线='整体' AND 伙伴名称='整体' AND 业务线维度='整体' AND 销售金额 <> '213' ";
        // The demo inputs cover a KC call under AND, under OR, as the whole condition, inside
        // groups, and twice in one condition.
        String condition2 = "机构 = KC_TOPN(测试, 1) AND A = 1";
        String condition3 = "A = 1 OR 等级 = KC_BottomN(分数, 2)";
        String condition4 = "排名 = KC_TOPN(业绩, 1)";  // 只有KC函数的条件
        String condition5 = "(A = 1 AND 排名 = KC_TOPN(业绩, 1)) OR (B = 2 AND 名称 = KC_BottomN(利润, 1))";
        String condition6 = "机构 = KC_TOPN(销售, 1) AND 状态 = '激活' AND 等级 = KC_BottomN(分数, 2)";

        System.out.println("=== KC函数移除测试 ===");

        // 测试 1：复杂嵌套条件
        testRemoval(condition1, "复杂嵌套条件");

        // 测试 2：简单AND条件
        testRemoval(condition2, "简单AND条件");

        // 测试 3：简单OR条件
        testRemoval(condition3, "简单OR条件");

        // 测试 4：仅KC函数条件
        testRemoval(condition4, "仅KC函数条件");

        // 测试 5：多重KC函数条件
        testRemoval(condition5, "多重KC函数条件");

        // 测试 6：多个KC函数条件
        testRemoval(condition6, "多个KC函数条件");

        System.out.println("\n=== KC函数提取测试 ===");

        // 测试提取KC函数表达式
        testExtraction(condition1, "复杂嵌套条件");

        System.out.println("\n=== 增强版移除器测试 ===");

        // 测试增强版移除器
        Set<String> functionsToRemove = new HashSet<>();
        functionsToRemove.add("KC_TOPN");
        functionsToRemove.add("KC_BOTTOMN");

        // removeFunctions is given the same two names, so it shows the configurable path with the
        // default flag on condition1.
        RemoveResult result = removeFunctions(condition1, functionsToRemove);
        System.out.println("原始条件: " + condition1);
        System.out.println("移除后: " + result.getCondition());
        System.out.println("移除的表达式: " + result.getRemovedExpressions());
    }

    /**
     * 测试移除功能
     */
    private static void testRemoval(String condition, String description) {
        // Checks two things: the rendered result no longer contains either name, and the number of
        // removed expressions equals the textual count of "NAME(" in the input.
        System.out.println("\n" + description + ":");
        System.out.println("原始条件: " + condition);

        RemoveResult result = removeKCFunctions(condition);
        System.out.println("移除后: " + result.getCondition());
        System.out.println("移除的表达式: " + result.getRemovedExpressions());

        // 验证结果
        if (!result.getCondition().toUpperCase().contains("KC_TOPN") &&
                !result.getCondition().toUpperCase().contains("KC_BOTTOMN")) {
            System.out.println("✓ 验证通过: 结果中不包含KC函数");
        } else {
            System.out.println("✗ 验证失败: 结果中仍然包含KC函数");
        }

        // 验证移除的表达式数量
        long originalCount = countKCFunctions(condition);
        // A parse failure leaves an empty removed list, so this check fails for any input that
        // contains a KC call.
        if (result.getRemovedExpressions().size() == originalCount) {
            System.out.println("✓ 验证通过: 移除表达式数量正确 (" + originalCount + ")");
        } else {
            System.out.println("✗ 验证失败: 期望移除 " + originalCount +
                    " 个表达式，实际移除 " + result.getRemovedExpressions().size());
        }
    }

    /**
     * 测试提取功能
     */
    private static void testExtraction(String condition, String description) {
        System.out.println("\n" + description + ":");
        System.out.println("原始条件: " + condition);

        List<String> expressions = extractKCFunctionExpressions(condition);
        System.out.println("提取的KC函数表达式: " + expressions);
    }

    /**
     * 统计KC函数的数量
     */
    private static long countKCFunctions(String condition) {
        // Counts with the same case-insensitive "NAME(" scan as simpleExtractKCFunctions, one name
        // after the other.
        String upperCondition = condition.toUpperCase();
        int index = 0;
        long count = 0;
        String[] kcFunctions = {"KC_TOPN", "KC_BOTTOMN"};

        for (String func : kcFunctions) {
            index = 0;
            while ((index = upperCondition.indexOf(func + "(", index)) != -1) {
                count++;
                index += func.length();
            }
        }

        return count;
    }

    /**
     * 批量处理多个条件
     */
    public static List<RemoveResult> removeKCFunctionsFromMultiple(List<String> conditions) {
        // The capacity of 4 is only an initial size, and the list grows for longer inputs.
        List<RemoveResult> results = new ArrayList<>(4);
        for (String condition : conditions) {
            // Each condition is processed on its own, so one that fails to parse comes back
            // unchanged without affecting the others.
            results.add(removeKCFunctions(condition));
        }
        return results;
    }

    /**
     * 生成移除报告
     */
    public static String generateRemovalReport(RemoveResult result) {
        StringBuilder report = new StringBuilder();
        report.append("=== KC函数移除报告 ===\n");
        report.append("移除后的条件: ").append(result.getCondition()).append("\n");
        // The count is the size of the removed list, which is 0 when the removal fell back to the
        // original condition.
        report.append("移除的表达式数量: ").append(result.getRemovedExpressions().size()).append("\n");

        if (!result.getRemovedExpressions().isEmpty()) {
            report.append("移除的表达式详情:\n");
            for (int i = 0; i < result.getRemovedExpressions().size(); i++) {
                // Entries are numbered from 1 in the order they were removed.
                report.append("  ").append(i + 1).append(". ").append(result.getRemovedExpressions().get(i)).append("\n");
            }
        }

        return report.toString();
    }
}
