/*
 * Splits a DSL that starts with VMETRICS into its metric definitions and the QUERY statement after
 * them. The main DSL is replaced with the query and the parsed definitions are stored; any other
 * DSL passes through unchanged.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.model.VMetric;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessingContext;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessor;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 处理以VMETRICS开头的DSL语句，提取VMETRICS表达式和后面的QUERY语句。 允许VMETRICS后面换行的情况。
 */
public class VMetricsDslProcessor implements DslPreProcessor {

	public VMetricsDslProcessor() {

	}

	@Override
	public ChatDslDetail process(DslPreProcessingContext context) {
		ChatDslDetail chatDslDetail = context.getChatDslDetail();
		if (chatDslDetail != null) {
			try {
				// 虚拟指标处理
				updateVMetrics(chatDslDetail);
				LogDebug.info(String.format("DSL前处理,虚拟指标前处理结果: DSL: %s , VMetrics : %s",chatDslDetail.getMainDsl(),
						chatDslDetail.getVMetrics() != null ? JSON.toJSONString(chatDslDetail.getVMetrics()) : " "));

			} catch (Exception e) {

				throw new KDException(new ErrorCode(ErrorCodeEnum.DSLPREPROCESS_VMETRICS_ERROR.getErrorCode(),
						"虚拟指标前处理异常：" + e.getMessage()));
			}
		}
		return chatDslDetail;
	}

	/**
	 * 更新ChatDslDetail中的vMetrics和mainDsl。 仅当mainDsl以VMETRICS开头且包含QUERY时，提取VMETRICS部分和QUERY部分，并更新对象。
	 */
	private void updateVMetrics(ChatDslDetail chatDslDetail) {
		String mainDsl = chatDslDetail.getMainDsl(); // 获取DSL
		// Both tests are case-sensitive and the prefix must come at the very start, so this relies
		// on the keyword step having uppercased it; otherwise vMetrics keeps its earlier value.
		if (mainDsl != null && mainDsl.startsWith("VMETRICS") && mainDsl.contains("QUERY")) {

			// 分割出VMETRICS部分和QUERY部分
			String[] parts = mainDsl.split("QUERY", 2);
			String vmetricsPart = parts[0].trim(); // "VMETRICS ..."
			String queryPart = "QUERY " + parts[1].trim(); // "QUERY ..."

			// 更新mainDsl为QUERY部分
			chatDslDetail.setMainDsl(queryPart);

			// 解析并设置vMetrics列表
			List<VMetric> vMetrics = parseVmetrics(vmetricsPart);
			chatDslDetail.setVMetrics(vMetrics);
		}
	}

	/**
	 * 解析VMETRICS部分为VMetric对象列表。
	 */
	private List<VMetric> parseVmetrics(String vmetricsPart) {
		List<VMetric> vMetrics = new ArrayList<>(4);
		// 分割各个指标块
		String[] vmetricBlocks = vmetricsPart.split("VMETRICS");
		for (String block : vmetricBlocks) {
			String trimmedBlock = block.trim();
			if (!trimmedBlock.isEmpty()) {
				VMetric vMetric = parseVmetricBlock(trimmedBlock);
				if (vMetric != null) {
					vMetrics.add(vMetric);
				}
			}
		}
		return vMetrics;
	}

	/**
	 * 解析单个指标块为VMetric对象。
	 */
	private VMetric parseVmetricBlock(String block) {
		// 拆分指标名称和内容（以第一个冒号分割）
		String[] nameAndContent = block.split(":\\s*", 2);
		if (nameAndContent.length != 2) {
			// A block without a colon is reported on standard error and dropped instead of failing
			// the step.
			System.err.println("无效指标块（缺少冒号）: " + block);
			return null;
		}
		String name = nameAndContent[0].trim();
		String content = nameAndContent[1].trim();

		VMetric vMetric = new VMetric();
		vMetric.setName(name);

		// 拆分A和B部分（以>分割）
		String[] aAndB = content.split(">\\s*", 2);
		if (aAndB.length == 0) {
			System.err.println("无效指标块: " + content);
			return null;
		}

		// 处理A部分（以逗号分割）
		List<String> aList = new ArrayList<>();
		for (String aItem : aAndB[0].split(",")) {
			String trimmedA = aItem.trim();
			if (!trimmedA.isEmpty()) {
				aList.add(trimmedA);
			}
		}
		vMetric.setFirstLevel(aList);

		// 处理B部分（以逗号分割）
		if (aAndB.length == 2) {
			List<String> bList = new ArrayList<>();
			for (String bItem : aAndB[1].split(",")) {
				String trimmedB = bItem.trim();
				if (!trimmedB.isEmpty()) {
					bList.add(trimmedB);
				}
			}
			vMetric.setSecondLevel(bList);
		}

		return vMetric;
	}
}
