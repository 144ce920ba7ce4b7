/*
 * Table-mapped cache row for a maintenance person: the user id and name, organization id and name,
 * and a roles string.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "maintenance_man")
public class MaintenanceMan {
	/**
	 * userId identifies the person described, while user_id, which differs only by an underscore,
	 * is a separate field for the owning login user. Swapping getUserId and getUser_id mixes up
	 * the listed person with the cache owner.
	 */
	private String userId;
	private String userName;
	private String organizationId;
	private String organizationName;
	private String roles;
	private String user_id; // 缓存所属的登录用户

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
