/*
 * Table-mapped subclass of Resource that adds a behavior id and a user id. It is stored in
 * offline_resource, apart from the all-resources table.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "offline_resource")
public class OffLineResource extends Resource {
	private String behaviorId;
	private String userId;

	public String getBehaviorId() {
		return behaviorId;
	}

	public void setBehaviorId(String behaviorId) {
		this.behaviorId = behaviorId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
