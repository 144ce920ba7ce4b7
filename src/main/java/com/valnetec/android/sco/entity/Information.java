/*
 * Read-only, serializable record that links a resource (id, name, type and type name) to a
 * behavior. It also holds a display name, a coords string, a geometry value, a creation time
 * string and an int execution count.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class Information implements Serializable {
	private String resourceId;
	private String resourceName;
	private String resourceType;
	private String resourceTypeName;
	private String name;
	private String behaviorId;
	private String coords; // "lng,lat"
	/**
	 * geometry is typed Object, so its runtime class depends on how the object was filled, and
	 * callers must check or cast it before use.
	 */
	private Object geometry;
	private String createTime;
	private int executedCount;

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceTypeName() {
		return resourceTypeName;
	}

	public String getName() {
		return name;
	}

	public String getBehaviorId() {
		return behaviorId;
	}

	public String getCoords() {
		return coords;
	}

	public Object getGeometry() {
		return geometry;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getExecutedCount() {
		return executedCount;
	}
}
