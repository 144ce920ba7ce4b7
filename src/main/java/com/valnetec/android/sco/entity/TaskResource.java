/*
 * Read-only record of a resource's name, type code, type display name and creation time, all
 * strings filled reflectively.
 */
package com.valnetec.android.sco.entity;

public class TaskResource {
	private String resourceName;
	private String resourceType;
	private String resourceTypeName;
	private String createTime;

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceTypeName() {
		return resourceTypeName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
