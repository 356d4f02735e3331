/*
 * Parses a DSL query into a BusinessQueryModel for the table "sales", rewrites it with the rules
 * loaded from the classpath resource queryDSL.json, and prints what the rewrite produced. The DSL
 * comes from the first argument, or from a built-in sample when there is none. The steps run in a
 * fixed order: rules are loaded and the model is parsed first, then the model gets its field map,
 * and only then does RuleRewriteEngine.process run. The result is printed as status, error text,
 * the main SQL in both forms, any sub-target SQL, calculated columns and after-process steps.
 */
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.DslParseHelper;
import kd.ai.chatbi.dslengine.dslrule.DSLResourceLoader;
import kd.ai.chatbi.dslengine.dslrule.RuleRewriteEngine;
import kd.ai.chatbi.dslengine.dslrule.datamodel.ProcessResult;
import kd.ai.chatbi.dslengine.dslrule.datamodel.ProcessResultTarget;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;

/**
 * 示例：加载 queryDSL.json 的规则，解析参数中的 DSL，改写并打印结果 SQL。
 */
public class DslExample {
    /**
     * Any exception from loading, parsing or rewriting reaches the caller through the throws
     * clause.
     */
    public static void main(String[] args) throws Exception {
        // Only args[0] is read, so a query with spaces must be passed as one quoted argument.
        String dsl = args.length > 0 ? args[0]
                : "QUERY 销售金额, KC_TopN(销售金额, 3) FILTER 日期[年] = '2024' AGGREGATE 机构名称";
        String table = "sales";
        // Every rule in the JSON resource is loaded and handed to the engine as one list.
        List<Rule> rules = DSLResourceLoader.parseFromJsonResource("queryDSL.json").getRules();
        BusinessQueryModel model = DslParseHelper.parseToQueryModel(dsl, table);
        // Sets the field map for the same table name that the model was parsed with.
        model.setFieldEnMap(MetricExtractorUtil.getFieldEnMap(table));
        // The listener lambda prints each engine message after its node in brackets, such as
        // "[node] msg".
        ProcessResult result = new RuleRewriteEngine(dsl, model, rules, null,
                (node, msg) -> System.out.println("[" + node + "] " + msg)).process();
        System.out.println("status: " + result.getStatus());
        System.out.println("error: " + result.getErrorMsg());
        System.out.println("SQL:\n" + result.getMainTarget().getTargetSql());
        System.out.println("SQL (en):\n" + result.getMainTarget().getTargetSqlEn());
        // Sub targets are optional, so the loop runs only when the list is present.
        if (result.getSubTargets() != null) {
            for (ProcessResultTarget sub : result.getSubTargets()) {
                System.out.println("sub SQL:\n" + sub.getTargetSql() + "\nsub SQL (en):\n" + sub.getTargetSqlEn());
            }
        }
        if (result.getCalculateColumns() != null) {
            result.getCalculateColumns().forEach(c -> System.out.println("calculated: " + c.getAlias() + " = " + c.getName()));
        }
        // Each step prints its process type and then its description.
        result.getDataSetAfterProcess().forEach(c -> System.out.println("after-process: " + c.getProcessType() + " " + c.getDesc()));
    }
}
