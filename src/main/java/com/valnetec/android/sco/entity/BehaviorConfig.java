/*
 * Holds a behavior's configuration. Its sub behavior configs come from the JSON text in config,
 * parsed lazily into a list whenever that list is null or empty. Lookup methods search that list
 * through getSubBehaviorConfigs, so each lookup triggers the parse when needed. isApp decides
 * whether the behavior counts as a maintenance behavior, a manager behavior, or both.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Table(name="behavior_config")
public class BehaviorConfig implements Serializable {
	@Id
	private String behaviorId;
	private String behaviorName;
	private String resType;
	private String resTypeName;
	private String config;
	private String icon;
	private String userId;
	@Transient
	private List<SubBehaviorConfig> subBehaviorConfigs = new ArrayList<SubBehaviorConfig>();
	
	private String taskId;
	/**
	 * The step sort defaults to -1 when unset.
	 */
	private int stepSort = -1;
	private String behaviorGroupId; 
	private String behaviorGroupName; 
	private boolean isEmbed;
	private Date updateTime;
    private String dispatchId;
    
    /**
     * isApp defaults to -1, which makes both isMaintenanceBehavior and isManagerBehavior true
     * until another value is set.
     */
    private Integer isApp = -1;
    
    private String type;
    
	public String getBehaviorId() {
		return behaviorId;
	}
	public void setBehaviorId(String behaviorId) {
		this.behaviorId = behaviorId;
	}
	public String getBehaviorName() {
		return behaviorName;
	}
	public void setBehaviorName(String behaviorName) {
		this.behaviorName = behaviorName;
	}
	public String getResType() {
		return resType;
	}
	public void setResType(String resType) {
		this.resType = resType;
	}
	public String getResTypeName() {
		return resTypeName;
	}
	public void setResTypeName(String resTypeName) {
		this.resTypeName = resTypeName;
	}
	public String getConfig() {
		return config;
	}
	/**
	 * The raw text is always stored, but it is parsed only when the list is null or empty and the
	 * text is not blank. Because the list starts as an empty ArrayList, the first call parses. A
	 * later call with new text leaves an already filled list unchanged.
	 */
	public void setConfig(String config) {
		this.config = config;
		if (subBehaviorConfigs == null || subBehaviorConfigs.isEmpty()) {
			if (StringUtils.isNotBlank(config)) {
				Type type = new TypeToken<List<SubBehaviorConfig>>(){}.getType();
				this.subBehaviorConfigs = (List<SubBehaviorConfig>) GsonUtil.fromJson(config, type);
			}
		}
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public List<SubBehaviorConfig> getSubBehaviorConfigs() {
		// Lazy parse on read, using the same rule as setConfig. If config is blank and the list
		// was set to null, this returns null.
		if (subBehaviorConfigs == null || subBehaviorConfigs.isEmpty()) {
			if (StringUtils.isNotBlank(config)) {
				Type type = new TypeToken<List<SubBehaviorConfig>>(){}.getType();
				this.subBehaviorConfigs = (List<SubBehaviorConfig>) GsonUtil.fromJson(config, type);
			}
		}
		return subBehaviorConfigs;
	}
	public void setSubBehaviorConfigs(List<SubBehaviorConfig> subBehaviorConfigs) {
		this.subBehaviorConfigs = subBehaviorConfigs;
	}
	/**
	 * 按名称查找子行为，优先返回行为id为空的子行为
	 * @param subBehaviorConfigName
	 */
	public SubBehaviorConfig getSubBehaviorConfigByName(String subBehaviorConfigName) {
		// The first pass returns a name match only if its behavior config id is blank. The second
		// pass takes any name match. With A (name x, id b1) listed before B (name x, id empty),
		// the result is B. A null name on a sub config throws NullPointerException.
		for (SubBehaviorConfig subBehaviorConfig : getSubBehaviorConfigs()) {
			if (subBehaviorConfig.getSubBehaviorName().equals(subBehaviorConfigName)) {
				if (StringUtils.isBlank(subBehaviorConfig.getBehaviorConfigId())) {
					return subBehaviorConfig;
				}
			}
		}
		for (SubBehaviorConfig subBehaviorConfig : getSubBehaviorConfigs()) {
			if (subBehaviorConfig.getSubBehaviorName().equals(subBehaviorConfigName)) {
				return subBehaviorConfig;
			}
		}
		return null;
	}
	
	public ActionStep getActionStepByBehaviorAndCode(String actionCode) {
		// Searches depth first, through sub configs, their actions, each action's steps, and each
		// step's sub actions. It returns the step that holds the first sub action whose input type
		// equals actionCode, or null if none does.
		for (SubBehaviorConfig subBehaviorConfig : getSubBehaviorConfigs()) {
			List<Action> actions = subBehaviorConfig.getActions();
			for (Action action : actions) {
				List<ActionStep> actionSteps = action.getActionSteps();
				for (ActionStep actionStep : actionSteps) {
					List<SubAction> subActions = actionStep.getSubActions();
					for (SubAction subAction : subActions) {
						if (subAction.getInputType().equals(actionCode)) {
							return actionStep;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the first sub config in list order whose behavior config id is not blank, or null.
	 */
	public SubBehaviorConfig getNotNullBehaviorConfigId() {
		for (SubBehaviorConfig subBehaviorConfig : getSubBehaviorConfigs()) {
			if (StringUtils.isNotBlank(subBehaviorConfig.getBehaviorConfigId())) {
				return subBehaviorConfig;
			}
		}
		return null;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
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

	/**
	 * True when isApp is null, -1 or 1. For example, 1 gives true, 0 gives false, and 2 gives
	 * false.
	 */
	public boolean isMaintenanceBehavior() {
		return	((isApp != null) && (isApp == -1 || isApp == 1)) || (isApp == null);
	}
	
	/**
	 * True only for 0 or -1; null gives false here, unlike the method above. So -1 is both kinds,
	 * 1 is maintenance only, and 0 is manager only.
	 */
	public boolean isManagerBehavior() {
		return	(isApp != null) && (isApp == 0 || isApp == -1);
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
