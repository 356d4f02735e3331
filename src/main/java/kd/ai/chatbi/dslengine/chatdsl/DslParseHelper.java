/*
 * Turns a DSL string into a business query model. The text first goes through a preprocessing
 * chain, and its main DSL output is lexed and parsed from the grammar's query rule. A visitor set
 * up with the table name and the preprocessed metrics then walks the tree. The SQL the visitor
 * returns is only logged, and the caller gets the visitor's model. Any failure on the way,
 * preprocessing included, comes out as a KDException carrying the DSL parse error code.
 */
package kd.ai.chatbi.dslengine.chatdsl;

import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslLexer;
import kd.ai.chatbi.dslengine.chatdsl.antlr4.ChatDslParser;
import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessingContext;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.PreProcessorChain;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.PreProcessorChainFactory;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class DslParseHelper {

    /**
     * Always throws, so the class can only be used through its static methods.
     */
    public DslParseHelper() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static BusinessQueryModel parseToQueryModel(String dsl, String tableName) {

        try{
            // 前置处理
            ChatDslDetail chatDslDetail = dslPreProcess(dsl);
            // A null or empty input makes dslPreProcess return null. The RuntimeException thrown
            // here is caught below and wrapped, so callers see a KDException whose message starts
            // with "解析DSL失败：".
            if(chatDslDetail == null) {
                throw new RuntimeException("DSL前处理失败");
            }

            // 1. 词法分析
            CharStream input = CharStreams.fromString(chatDslDetail.getMainDsl());
            ChatDslLexer lexer = new ChatDslLexer(input);
            CommonTokenStream tokens = new CommonTokenStream(lexer);

            // 2. 语法分析
            ChatDslParser parser = new ChatDslParser(tokens);
            ParseTree tree = parser.query();

            // 3. 生成SQL
            DSLToSQLVisitor visitor = new DSLToSQLVisitor();
            visitor.setTableName(tableName);
            visitor.setvMetrics(chatDslDetail.getVMetrics());
            visitor.setOriginalDsl(chatDslDetail.getMainDsl());
            String sql = visitor.visit(tree);

            LogDebug.info("============ 规则过滤前生成的SQL（SQL98标准）Start =================== \n" + sql + "\n============ 规则过滤前生成的SQL（SQL98标准）End =====================");

            // The model is read from the same visitor after visit has returned, and its setters
            // are called before that.
            return visitor.getBusinessQueryModel();
        }catch (Exception e) {
            LogDebug.info("解析DSL失败：" + e.getMessage());
            throw new KDException(new ErrorCode(ErrorCodeEnum.DSLPARSE_ERROR.getErrorCode(), "解析DSL失败：" + e.getMessage()));
        }
    }

    /**
     * Returns null for null or empty input without running the chain. Otherwise each call builds a
     * new context and a new chain from the factory and returns whatever execute yields.
     */
    public static ChatDslDetail dslPreProcess(String dsl) {
        if(dsl == null || dsl.isEmpty()){
            return null;
        }
        DslPreProcessingContext context = new DslPreProcessingContext(dsl);
        PreProcessorChain chain = PreProcessorChainFactory.createPreProcessorChain();
        return chain.execute(context);
    }
}
