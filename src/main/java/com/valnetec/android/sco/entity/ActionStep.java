/*
 * Holds one action step with its sort position and its sub actions. The lookup methods scan the
 * sub actions in list order and match on input type, returning the first match or null.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name="action_step")
public class ActionStep implements Serializable {
	@Id
	private String actionStepId;
	private String actionStepName;
	private int sort;
	
	@Transient
	private List<SubAction> subActions = new ArrayList<SubAction>();
	
	public String getActionStepId() {
		return actionStepId;
	}
	public void setActionStepId(String actionStepId) {
		this.actionStepId = actionStepId;
	}
	public String getActionStepName() {
		return actionStepName;
	}
	public void setActionStepName(String actionStepName) {
		this.actionStepName = actionStepName;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public List<SubAction> getSubActions() {
		return subActions;
	}
	public void setSubActions(List<SubAction> subActions) {
		this.subActions = subActions;
	}
	
	/**
	 * Builds a new list with one entry per sub action, in list order. Duplicates and null input
	 * types are kept; an empty sub action list gives an empty result.
	 */
	public List<String> getAllSubActionInputType() {
		List<String> subActionInputTypes = new ArrayList<String>();
		for (SubAction subAction : subActions) {
			subActionInputTypes.add(subAction.getInputType());
		}
		return subActionInputTypes;
	}
	/**
	 * 根据给定的input type，给定该input type 的 配置数据
	 */
	public List<SubActionConfig> getSubActionConfigsByInputType(String inputType) {
		// Returns the config list of the first sub action whose input type equals the argument, or
		// null if none matches. A sub action with a null input type makes this throw
		// NullPointerException.
		for (SubAction subAction : subActions) {
			if (subAction.getInputType().equals(inputType)) {
				return subAction.getConfigParams();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same first-match rule as the method above, but returns the whole sub action.
	 */
	public SubAction getSubActionByInputType(String inputType) {
		for (SubAction subAction : subActions) {
			if (subAction.getInputType().equals(inputType)) {
				return subAction;
			}
		}
		return null;
	}
	
	
	
	
}
