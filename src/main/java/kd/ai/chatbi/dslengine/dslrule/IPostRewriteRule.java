/*
 * Post-processing rule contract with two steps, each taking a BusinessQueryModel and returning
 * one. Unlike IRewriteRule, it has no matches test.
 */
package kd.ai.chatbi.dslengine.dslrule;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;

/**
 * @Description: IPostRewriteRule，后处理改写规则接口
 */
public interface IPostRewriteRule {
    BusinessQueryModel vmetricProcess(BusinessQueryModel bizQueryModel);
    BusinessQueryModel rewrite(BusinessQueryModel bizQueryModel);
}
