/*
 * Describes one behavior: its resource type, display data, and sub actions. It also holds the ids
 * of related behaviors and its link to a task step, group and dispatch. Apart from one lookup by
 * input type, it only stores values set from outside.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Behavior implements Serializable {

	private String _id;
	private String name;
	private String resourceType;
	private String resourceTypeName;
	private String type;
	private String icon;
	/**
	 * The two lists start empty rather than null, but their setters can replace them with null,
	 * which the lookup below does not handle.
	 */
	private List<SubAction> actions = new ArrayList<SubAction>();
	private List<String> relatedBehavior = new ArrayList<String>();

	private String taskId;
	/**
	 * The step sort defaults to 0 when unset, unlike BehaviorConfig, whose default is -1.
	 */
	private int stepSort;
	private String behaviorGroupId; // 行为组id
	private String behaviorGroupName; // 行为组名称
	
	private boolean isEmbed;
    
    private Date updateTime;
    
    private String dispatchId;
    
    /**
     * isApp is boxed and stays null until set; BehaviorConfig's matching field defaults to -1
     * instead.
     */
    private Integer isApp; 
    
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceTypeName() {
		return resourceTypeName;
	}

	public void setResourceTypeName(String resourceTypeName) {
		this.resourceTypeName = resourceTypeName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<SubAction> getActions() {
		return actions;
	}

	public void setActions(List<SubAction> actions) {
		this.actions = actions;
	}

	public List<String> getRelatedBehavior() {
		return relatedBehavior;
	}

	public void setRelatedBehavior(List<String> relatedBehavior) {
		this.relatedBehavior = relatedBehavior;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public SubAction getSubActionByInputType(String inputType) {
		// Returns the first sub action whose input type equals the argument, or null. The argument
		// must not be null, because equals is called on it first; a sub action with a null input
		// type also throws.
		for (SubAction subAction : actions) {
			String itt = subAction.getInputType();
			inputType.equals(itt);
			if (subAction.getInputType().equals(inputType)) {
				return subAction;
			}
		}
		return null;
	}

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

	public boolean isEmbed() {
		return isEmbed;
	}

	public void setIsEmbed(boolean isEmbed) {
		this.isEmbed = isEmbed;
	}

	/**
	 * Reads the same field as isEmbed(). Both accessor names return one value, and setIsEmbed is
	 * the only setter for it.
	 */
	public boolean getIsEmbed() {
		return isEmbed;
	}
	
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

}
