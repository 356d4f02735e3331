/*
 * Plain holder for one virtual metric. The setters store the given lists as they are, without
 * copying or checks. secondLevel stays null unless a second-level part is set.
 */
package kd.ai.chatbi.dslengine.chatdsl.model;

import java.util.List;

/**
 * 虚拟指标：VMETRICS 名称: 一级指标, ... > 二级指标, ...
 */
public class VMetric {

	private String name;

	/**
	 * Metrics listed before ">".
	 */
	private List<String> firstLevel;

	/**
	 * 没有 “>” 部分时为 null
	 */
	private List<String> secondLevel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getFirstLevel() {
		return firstLevel;
	}

	public void setFirstLevel(List<String> firstLevel) {
		this.firstLevel = firstLevel;
	}

	public List<String> getSecondLevel() {
		return secondLevel;
	}

	public void setSecondLevel(List<String> secondLevel) {
		this.secondLevel = secondLevel;
	}
}
