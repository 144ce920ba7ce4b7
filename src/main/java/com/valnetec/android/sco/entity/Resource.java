/*
 * Bean for table handle_resource describing one resource inside a task: ids, type, name,
 * coordinates as text, handling details and a handled flag. distance, createTime and czdList carry
 * @Transient, while the rest have no annotation. czdList nests further Resource objects, and
 * because the class is Serializable the whole tree serialises together with its parent.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "handle_resource")
public class Resource implements Serializable {

	@Transient
	private String distance;// 距离
	/**
	 * Starts at -1 rather than 0, so an unset geometry type stays distinct from a real type 0.
	 */
	private int geoType = -1;
	/**
	 * 资源表格业务ID
	 */
	private String _id;

	/**
	 * 资源业务类型
	 */
	private String resourceType;

	/**
	 * 资源类型名称
	 */
	private String resourceTypeName;

	/**
	 *
	 * 资源名称
	 */
	private String name;

	/**
	 * All coordinates are one String; any splitting or parsing happens outside this class.
	 */
	private String coords;

	private String handleBehaviorId;
	/**
	 * 当前资源在该任务中的处理状态
	 */
	private boolean handleState = false;

	private String taskId;

	private String maintenanceType;

	private String otherStatus;

	private String qdId;

	private String zdId;
	@Transient
	private String createTime;

	private String handleSubBehaviorName;

	/**
	 * Primitive int, so it reads 0 until set.
	 */
	private int sn;
	/**
	 * Child Resource objects; it starts empty, so getCzdList returns a usable list unless
	 * setCzdList was given null.
	 */
	@Transient
	private List<Resource> czdList = new ArrayList<Resource>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaintenanceType() {
		return maintenanceType;
	}

	public void setMaintenanceType(String maintenanceType) {
		this.maintenanceType = maintenanceType;
	}

	public String getOtherStatus() {
		return otherStatus;
	}

	public void setOtherStatus(String otherStatus) {
		this.otherStatus = otherStatus;
	}

	public String getQdId() {
		return qdId;
	}

	public void setQdId(String qdId) {
		this.qdId = qdId;
	}

	public String getZdId() {
		return zdId;
	}

	public void setZdId(String zdId) {
		this.zdId = zdId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public List<Resource> getCzdList() {
		return czdList;
	}

	public void setCzdList(List<Resource> czdList) {
		this.czdList = czdList;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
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

	public int getGeoType() {
		return geoType;
	}

	public void setGeoType(int geoType) {
		this.geoType = geoType;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	/**
	 * Returns false until setHandleState(true) is called, since the field starts false; the getter
	 * uses the get prefix, not is.
	 */
	public boolean getHandleState() {
		return handleState;
	}

	public void setHandleState(boolean handleState) {
		this.handleState = handleState;
	}

	public String getHandleBehaviorId() {
		return handleBehaviorId;
	}

	public void setHandleBehaviorId(String handleBehaviorId) {
		this.handleBehaviorId = handleBehaviorId;
	}

	public String getHandleSubBehaviorName() {
		return handleSubBehaviorName;
	}

	public void setHandleSubBehaviorName(String handleSubBehaviorName) {
		this.handleSubBehaviorName = handleSubBehaviorName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
