/*
 * Builds the fixed preprocessing chain for a chat DSL; execute on the returned chain applies the
 * steps in the order they are added here.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import kd.ai.chatbi.dslengine.chatdsl.preprocess.impl.DateDslProcessor;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.impl.KeywordDslProcessor;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.impl.TopOrBottomDslProcessor;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.impl.VMetricsDslProcessor;

/**
 * 预处理器链工厂
 * 负责构建预处理器链
 */
public class PreProcessorChainFactory {

    /**
     * 构建预处理器链
     *
     * @return 构建好的预处理器链
     */
    public static PreProcessorChain createPreProcessorChain() {
        PreProcessorChain chain = new PreProcessorChain();

        // Keywords go first because later steps match only uppercase text: VMetricsDslProcessor
        // tests startsWith("VMETRICS"), and TopOrBottomDslProcessor splits on AND, OR and IN.
        chain.addProcessor(new KeywordDslProcessor());
        // 添加默认的处理器实现
        chain.addProcessor(new VMetricsDslProcessor());
        // 日期函数
        chain.addProcessor(new DateDslProcessor());

        // topN 和 bottomN 函数
        chain.addProcessor(new TopOrBottomDslProcessor());

        return chain;
    }
}
