/*
 * Replaces KC_UserDefinedFilter(nickname) calls in a query's filter condition with a configured
 * condition string. matches reports true only when some call's trimmed argument equals the rule's
 * nickname. rewrite then substitutes the value of the first UpdatedWhere in the rule config for
 * every such call, leaving calls with other nicknames as they are.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCUserDefinedFilterRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.UpdatedWhere;

public class KCUserDefinedFilterRewriteRule extends AbstractBaseRewriteRule {

    private static final String FUNCTION_NAME = "KC_UserDefinedFilter";

    /**
     * The argument stops at the first ")", so a nickname that contains ")" is never captured
     * whole.
     */
    private static final Pattern pattern = Pattern.compile("KC_UserDefinedFilter\\(([^)]+)\\)");

    public KCUserDefinedFilterRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }

    /**
     * 判断BusinessQueryModel中是否有需要重写的字段或条件
     *
     * @param input BusinessQueryModel对象
     * @return true 需要重写，false 不需要重写
     */
    @Override
    public boolean matches(BusinessQueryModel input) {
        // 检查BusinessQueryModel中的过滤条件中是否有当前规则的函数对应
        if (input != null && input.getFilterCondition() != null && input.getFilterCondition().contains(FUNCTION_NAME)) {
            KCUserDefinedFilterRule ruleConfig = (KCUserDefinedFilterRule) this.getRuleConfig();
            String filterCondition = input.getFilterCondition();
            String nickName = ruleConfig.getNickName();
            Matcher matcher = pattern.matcher(filterCondition);
            // Several rules can share this function name with different nicknames. Only the rule
            // whose nickname appears reports a match.
            while (matcher.find()) {
                String param = matcher.group(1).trim();
                // 如果存在同一个昵称的函数，那么会返回true；如果不存在将不做处理。
                if (param.equals(nickName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
        if (target == null || target.getFilterCondition() == null || !target.getFilterCondition().contains(FUNCTION_NAME)) {
            return target;
        }
        KCUserDefinedFilterRule ruleConfig = (KCUserDefinedFilterRule) this.getRuleConfig();
        String filterCondition = target.getFilterCondition();
        String nickName = ruleConfig.getNickName();
        // The rule config must hold at least one UpdatedWhere, and only the first is used.
        UpdatedWhere updatedWhere = ruleConfig.getUpdatedWheres().get(0);
        // 将参数与昵称相同的函数替换为第一个更新项中的条件值
        String newFilterCondition = replaceNickNameFunction(filterCondition, nickName, updatedWhere);
        target.setFilterCondition(newFilterCondition);
        return target;
    }

    private String replaceNickNameFunction(String filterCondition, String nickName, UpdatedWhere updatedWhere) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = pattern.matcher(filterCondition);

        while (matcher.find()) {
            String param = matcher.group(1).trim();
            // Non-matching calls are written back verbatim via group(0). For example, with
            // nickname 华东 and value "region = 'E'", "a = 1 AND KC_UserDefinedFilter( 华东 )" becomes
            // "a = 1 AND region = 'E'".
            String replacement = (nickName.equals(param)) ? updatedWhere.getValue() : matcher.group(0);
            // quoteReplacement makes any "$" or "\" in the configured value literal instead of
            // being read as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // appendTail copies the text after the last call, or the whole condition when there is no
        // call.
        matcher.appendTail(result);
        return result.toString();
    }
}
