/*
 * Stores a work order in the task_info table, keyed by the @Id field _id, with @Transient fields
 * kept out of storage. getPlans and getPlanStr keep plans and planStr in step lazily: getPlans
 * parses planStr when the list is null or empty, and getPlanStr serializes the list when the text
 * is blank. Each getter derives its side only when that side is missing, so once both hold values,
 * editing one is not carried over to the other. The other fields are plain strings and counters
 * with getters and setters.
 */
package com.valnetec.android.sco.entity;

import com.google.gson.reflect.TypeToken;
import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;
import com.valnetec.android.sco.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 工单。plans不是数据库字段，以JSON文本保存在planStr中，从数据库读出后由planStr还原
 */
@Table(name = "task_info")
public class TaskInfo implements Serializable {
	/**
	 * Primary key; starts null until set_id assigns it.
	 */
	@Id
	private String _id;
	private String name;
	private String type; // patrol, dispatch, auto
	private String taskType;
	private String status;
	private String startDate;
	private String stopDate; // yyyy-MM-dd HH:mm:ss
	private String finishedDate;
	private String createDate;
	private String creater;
	private String createrName;
	private String executor;
	private String executorName;
	private int total;
	private int complete;
	/**
	 * Only the text form of plans is stored; setPlanStr replaces this text but leaves an
	 * already-parsed non-empty plans list in place, and getPlans keeps returning that list.
	 */
	private String planStr;
	/**
	 * Starts empty, so the first getPlans call after loading parses planStr.
	 */
	@Transient
	private List<Information> plans = new ArrayList<Information>();
	/**
	 * taskName and taskTypeName have getters but no setters, so they stay null unless filled
	 * reflectively.
	 */
	@Transient
	private String taskName;
	@Transient
	private String taskTypeName;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStopDate() {
		return stopDate;
	}

	public void setStopDate(String stopDate) {
		this.stopDate = stopDate;
	}

	public String getFinishedDate() {
		return finishedDate;
	}

	public void setFinishedDate(String finishedDate) {
		this.finishedDate = finishedDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public void setPlanStr(String planStr) {
		this.planStr = planStr;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskTypeName() {
		return taskTypeName;
	}

	public List<Information> getPlans() {
		// An empty list counts as unfilled, so a non-blank planStr takes over; for example, a
		// planStr holding a two-element JSON array replaces an empty list with two Information
		// items.
		if ((plans == null || plans.isEmpty()) && StringUtils.isNotBlank(planStr)) {
			plans = GsonUtil.fromJson(planStr, new TypeToken<List<Information>>() {}.getType());
		}
		// plans can still be null here, for example after reflective filling with a blank planStr;
		// this guarantees callers a non-null list, which is also stored back into the field.
		if (plans == null) {
			plans = new ArrayList<Information>();
		}
		return plans;
	}

	public String getPlanStr() {
		// Serializes only when no text exists yet and plans has items; a planStr loaded from
		// storage is returned unchanged even if plans was edited afterwards.
		if (StringUtils.isBlank(planStr) && plans != null && !plans.isEmpty()) {
			planStr = GsonUtil.toJson(plans);
		}
		return planStr;
	}
}
