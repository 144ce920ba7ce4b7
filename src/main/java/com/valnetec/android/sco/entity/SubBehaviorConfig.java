/*
 * Holds one sub-behavior's configuration. The fields not marked @Transient are its id, name,
 * parent behavior-config id, colour, icon and type; the @Transient fields carry runtime data such
 * as the ordered action list, step sort, app flag, group and dispatch ids. Each lookup method
 * walks the actions list, and each action's steps, in list order and returns the first match, or
 * null when nothing matches. The actions must be filled before any lookup, since an empty list
 * makes every lookup return null.
 */
package com.valnetec.android.sco.entity;

import android.util.Log;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Table(name = "subbehavior_config")
public class SubBehaviorConfig implements Serializable {
	@Id
	private String subBehaviorId;
	private String subBehaviorName;
	private String behaviorConfigId;

	/**
	 * Starts as an empty list, so lookups on a fresh object return null instead of failing.
	 */
	@Transient
	private List<Action> actions = new ArrayList<Action>();

	/**
	 * Stays -1 until setStepSort is called.
	 */
	@Transient
	private int stepSort = -1;

	/**
	 * Stays -1 until setIsApp is called.
	 */
	@Transient
	private Integer isApp = -1;


	private int color;

	private String icon;

	@Transient
	private String behaviorGroupId;
	@Transient
	private String behaviorGroupName;
	@Transient
	private String dispatchId;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getSubBehaviorId() {
		return subBehaviorId;
	}
	public void setSubBehaviorId(String subBehaviorId) {
		this.subBehaviorId = subBehaviorId;
	}
	public String getSubBehaviorName() {
		return subBehaviorName;
	}
	public void setSubBehaviorName(String subBehaviorName) {
		this.subBehaviorName = subBehaviorName;
	}
	public List<Action> getActions() {
		return actions;
	}
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	public String getBehaviorConfigId() {
		return behaviorConfigId;
	}
	public void setBehaviorConfigId(String behaviorConfigId) {
		this.behaviorConfigId = behaviorConfigId;
	}

	/**
	 * Compares only each action's first step id, never its later steps. For example, if the first
	 * steps of two actions are A1 and B1, passing B1 returns the second action, while passing the
	 * id of any later step returns null.
	 */
	public Action getEquActionStepCodeByFirstStep(String actionCode)
	{
		String actionStepCode = actionCode;
		Action action = null;
		for (Action a : this.actions) {
			if(a.getFirstStep().getActionStepId().equals(actionStepCode))
			{
				action = a;
				break;
			}

		}
		return action;
	}

	/**
	 * Searches every step of every action. If two actions share a step id, the step in the earlier
	 * action is returned.
	 */
	public ActionStep getActionStepCodeActionStep(String ActionStepCode) {
		String actionStepCode = ActionStepCode;
		ActionStep actionStep = null;
		for (Action action : this.actions) {
			for (ActionStep as : action.getActionSteps()) {
				if (as.getActionStepId().equals(actionStepCode)) {
					actionStep = as;
					return actionStep;
				}
			}
		}
		return actionStep;
	}


	/**
	 * A step matches only when both its id and its sort equal the current step's, so the same id
	 * at two sort positions is told apart. The owning action then computes the next step, so null
	 * means either no match or that Action.getNextStep returned null.
	 */
	public ActionStep getNextStepByCurrentActionStep(ActionStep currentActionStep)
	{
		ActionStep nextActionStep = null;
		for (Action action : this.actions) {
			for (ActionStep as : action.getActionSteps()) {
				// Writes two log lines on every inner iteration, so a long step list produces many
				// entries.
				Log.i("getNextStep-c",currentActionStep.getActionStepId()+"  "+currentActionStep.getSort());
				Log.i("getNextStep-",as.getActionStepId()+"  "+as.getSort());
				if (as.getActionStepId().equals(currentActionStep.getActionStepId())&&as.getSort()==currentActionStep.getSort()) {
					nextActionStep = action.getNextStep(currentActionStep);
					return nextActionStep;
				}
			}
		}
		return nextActionStep;
	}

	private String type;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public int getStepSort() {
		return stepSort;
	}

	public void setStepSort(int stepSort) {
		this.stepSort = stepSort;
	}

	public String getBehaviorGroupId() {
		return behaviorGroupId;
	}

	public void setBehaviorGroupId(String behaviorGroupId) {
		this.behaviorGroupId = behaviorGroupId;
	}

	public String getBehaviorGroupName() {
		return behaviorGroupName;
	}

	public void setBehaviorGroupName(String behaviorGroupName) {
		this.behaviorGroupName = behaviorGroupName;
	}

	@Transient
	private boolean isEmbed;

	public boolean isEmbed() {
		return isEmbed;
	}

	public void setIsEmbed(boolean isEmbed) {
		this.isEmbed = isEmbed;
	}

	@Transient
	private Date updateTime;

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(String dispatchId) {
		this.dispatchId = dispatchId;
	}

	public Integer getIsApp() {
		return isApp;
	}

	public void setIsApp(Integer isApp) {
		this.isApp = isApp;
	}

	/**
	 * Asks each step in order through ActionStep.getSubActionByInputType and returns the first
	 * non-null result, or null if no step has one.
	 */
	public SubAction getSubActionByInputType(String inputType) {
		SubAction subAction=null;
		for (Action action:actions){
			for (ActionStep actionStep:action.getActionSteps()){
				subAction= actionStep.getSubActionByInputType(inputType);
				if (subAction!=null)
					return subAction;
			}
		}
		return subAction;
	}
}
