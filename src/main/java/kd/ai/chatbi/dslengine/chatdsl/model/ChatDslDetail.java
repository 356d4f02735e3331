/*
 * Holds a DSL split into its main statement and an optional list of virtual-metric descriptions.
 * The preprocessing steps read and replace both through the setters, and the one-argument
 * constructor starts with an empty, mutable list.
 */
package kd.ai.chatbi.dslengine.chatdsl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DSL 描述：主体部分 DSL 以及 VMETRICS 部分。
 * VMetric 中存储的是虚拟指标描述的信息。
 */
public class ChatDslDetail {

	/**
	 * 主体部分 DSL
	 */
	private String mainDsl;

	/**
	 * VMETRICS 部分
	 */
	private List<VMetric> vMetrics;


	public ChatDslDetail(String mainDsl) {
		this(mainDsl, new ArrayList<>());
	}

	public ChatDslDetail(String mainDsl, List<VMetric> vMetrics) {
		this.mainDsl = mainDsl;
		this.vMetrics = vMetrics;
	}

	public String getMainDsl() {
		return mainDsl;
	}

	public void setMainDsl(String mainDsl) {
		this.mainDsl = mainDsl;
	}

	public List<VMetric> getVMetrics() {
		return vMetrics;
	}

	public void setVMetrics(List<VMetric> vMetrics) {
		this.vMetrics = vMetrics;
	}
}
