/*
 * Holds one action and its ordered steps. Steps are found by their sort number, not by list
 * position: a caller starts with getFirstStep and keeps calling getNextStep on the step it has
 * until it gets null.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name="actions")
public class Action implements Serializable {
	@Id
	private String actionId;
	private String actionName;
	/**
	 * The step list starts empty, but setActionSteps can replace it with null. The lookups below
	 * then throw.
	 */
	@Transient
	private List<ActionStep> actionSteps = new ArrayList<ActionStep>();
	private String subBehaviorConfigId;
	
	public String getActionId() {
		return actionId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public List<ActionStep> getActionSteps() {
		return actionSteps;
	}
	public void setActionSteps(List<ActionStep> actionSteps) {
		this.actionSteps = actionSteps;
	}
	/**
	 * 查找出sort为1的ActionStep
	 */
	public ActionStep getFirstStep() {
		// Returns the first step in list order whose sort is exactly 1. If no step has sort 1,
		// including when the list is empty, it returns null.
		for (ActionStep actionStep : actionSteps) {
			if (actionStep.getSort() == 1) {
				return actionStep;
			}
		}
		return null;
	}
	
	/**
	 * 根据当前actionStep，查找下一个actionstep
	 * 
	 * @param actionStep
	 */
	public ActionStep getNextStep(ActionStep actionStep) {
		// Looks for the step whose sort is one more than the given one, so a gap ends the walk.
		// With sorts 1, 2, 4, the step after 2 is null, and step 4 is never reached.
		int sort = actionStep.getSort();
		for (ActionStep step : actionSteps) {
			if (step.getSort() == sort + 1) {
				return step;
			}
		}
		return null;
	}
	
	/**
	 * Appends without checking for a duplicate sort; the lookups above then return whichever
	 * matching step comes first in the list.
	 */
	public void addActionStep(ActionStep actionStep) {
		actionSteps.add(actionStep);
	}
	
}
