/*
 * Returns the given query model unchanged, so handle does no rewriting, not even for null.
 */
package kd.ai.chatbi.dslengine.dslrule.handler;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;

/**
 * 表达式处理类
 */
public class OperatorHandler {

    /**
     * 规则处理
     */
    public static BusinessQueryModel handle(BusinessQueryModel businessQueryModel) {
        return businessQueryModel;
    }

}
