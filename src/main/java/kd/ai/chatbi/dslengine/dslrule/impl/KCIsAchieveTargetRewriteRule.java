/*
 * Replaces each KC_IsAchieveTarget(name) call in the filter condition with a text configured for
 * that metric. matches checks only the filter condition for the function name. rewrite builds a
 * name-to-value map from the rule's metrics and runs one regex pass over the condition, leaving
 * calls whose name has no mapping unchanged. The functions list is not touched.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCIsAchieveTargetRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Metric;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

/**
 * 是否达成目标重写规则
 */
public class KCIsAchieveTargetRewriteRule extends AbstractBaseRewriteRule {
	private static final String FUNCTION_NAME = "KC_IsAchieveTarget";

	public KCIsAchieveTargetRewriteRule(RuleType type, Rule config, int order) {
		super(type, config, order);
	}

	@Override
	public boolean matches(BusinessQueryModel input) {
		if (input != null && input.getFilterCondition() != null) {
			return isExistKCIsAchieve(input.getFilterCondition());
		}
		return false;
	}

	@Override
	public BusinessQueryModel rewrite(BusinessQueryModel target) {
		if (target != null) {
			String filterCondition = target.getFilterCondition();
			KCIsAchieveTargetRule ruleConfig = (KCIsAchieveTargetRule) getRuleConfig();
			List<Metric> metrics = ruleConfig.getMetrics();
			// Later metrics with the same name overwrite earlier ones in this map.
			Map<String, String> replacementRules = new HashMap<>(8);
			metrics.forEach(metric -> {
				replacementRules.put(metric.getName(), metric.getValue());// xxx -> xxxyyy
			});
			String newCondition = replaceKcIsAchieveTarget(filterCondition, replacementRules);
			target.setFilterCondition(newCondition);
		}
		return target;
	}

	private boolean isExistKCIsAchieve(String input) {
		return input.contains(FUNCTION_NAME);
	}

	private String replaceKcIsAchieveTarget(String input, Map<String, String> replacementRules) {
		if (input == null || input.isEmpty()) {
			return input;
		}
		if (replacementRules == null || replacementRules.isEmpty()) {
			return input;
		}
		// 编译正则表达式，用于匹配 KC_IsAchieveTarget(xxx) 并捕获其中的内容
		Pattern pattern = Pattern.compile("KC_IsAchieveTarget\\(([^)]+)\\)");
		Matcher matcher = pattern.matcher(input);

		// 用于构建替换后的字符串
		StringBuffer result = new StringBuffer();
		// The captured name is trimmed before lookup, so with sales configured,
		// "KC_IsAchieveTarget( sales ) AND x" becomes the configured text followed by " AND x".
		while (matcher.find()) {
			// 获取捕获组中的内容（即括号内的字符串）
			String metricName = matcher.group(1).trim();
			// 查找替换规则中对应的替换值，如果没有则保持原样
			String replacement = replacementRules.getOrDefault(metricName, matcher.group(0));
			// 替换匹配到的字符串
			// 使用 Matcher.quoteReplacement 方法将替换字符串中的特殊字符进行转义处理，
			// 以避免在后续的替换操作中这些特殊字符被误解为正则表达式的语法元素。
			// 这样可以确保替换字符串中的任何特殊字符都被视为普通字符进行处理，
			// 从而避免可能出现的正则表达式语法错误或意外行为。
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		// 追加剩余的部分
		matcher.appendTail(result);
		return result.toString();
	}



}
