/*
 * Runs the registered DslPreProcessor steps in the order they were added, over one shared context,
 * and logs the DSL before and after. Each step's returned detail replaces the context's detail
 * before the next step runs.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;

public class PreProcessorChain {

    private final List<DslPreProcessor> processors = new ArrayList<>(4);

    public void addProcessor(DslPreProcessor processor) {
        processors.add(processor);
    }

    public ChatDslDetail execute(DslPreProcessingContext context) {
    	
    	LogDebug.info("DSL前处理操作开始，原始Dsl: " + context.getOriginalDsl()); 
    	
        // 按顺序执行处理器
        for (DslPreProcessor processor : processors) {
            // 如果处理器不需要继续，则停止后续处理
            if (!processor.continueProcessing()) {
                // continueProcessing is checked before process, so a step that returns false does
                // not run, and no later step runs either.
                break;
            }
            ChatDslDetail chatDslDetail = processor.process(context);
            // Later steps read their input from the context, so the returned detail must be stored
            // here for its changes to carry forward.
            context.setChatDslDetail(chatDslDetail);
        }
        LogDebug.info(String.format("DSL前处理结束后Dsl: %s , 虚拟指标 : %s",context.getChatDslDetail().getMainDsl(),
    			context.getChatDslDetail().getVMetrics() != null ? JSON.toJSONString(context.getChatDslDetail().getVMetrics()) : " "));
    	
        return context.getChatDslDetail();
    }
}
