/*
 * Table-mapped subclass of Resource that adds the owning user id, an organization string and an
 * organization name. It is stored in its own offline_all_resource table, and the Resource fields
 * are inherited.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "offline_all_resource")
public class OffLineAllResource extends Resource {
	private String userId;
	private String organization;
	private String organizationName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
}
