/*
 * Contract for a rewrite rule: matches tests a query model, rewrite returns a model, and the
 * factory supplies the type, config and order the getters expose.
 */
package kd.ai.chatbi.dslengine.dslrule;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

/**
 * @Description: IRewriteRule，改写规则接口
 */
public interface IRewriteRule {
    boolean matches(BusinessQueryModel bizQueryModel);

    BusinessQueryModel rewrite(BusinessQueryModel bizQueryModel);

    void setExecuteNodeMsg(IExecuteNodeMsg executeNodeMsg);

    int getOrder();

    Rule getRuleConfig();
}
