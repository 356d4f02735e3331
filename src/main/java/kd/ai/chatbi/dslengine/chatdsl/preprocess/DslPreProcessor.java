package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;

public interface DslPreProcessor {

    /**
     * 处理DSL，必要时在 context 中保存进行 DSL 处理的数据结果
     *
     * @param context 预处理上下文
     * @return 处理完成的DSL描述， 将被更新到 context 中
     */
    ChatDslDetail process(DslPreProcessingContext context);


    /**
     * 是否继续执行后续的Processor，默认为true
     *
     * @return 默认为true
     */
    default boolean continueProcessing() {
        // The chain asks this before calling process; false skips this processor and every one
        // after it.
        return true;
    }

}
