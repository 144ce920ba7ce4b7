/*
 * Read-only description of a scheduling rule: its name, cycle, role, behavior name and resource
 * types, start and end dates, and creator details, all held as strings, plus an int status. The
 * dates are raw strings, so any parsing or date comparison is left to the code that reads them.
 */
package com.valnetec.android.sco.entity;

public class AutoPlanRule {
	private String _id;
	private String name;
	private String cycle;
	private String maintenanceRole;
	private String behaviorName;
	private String resourceTypes;
	private String startDate;
	private String endDate;
	private String createUserName;
	private String createDate;
	private int status; // 1启用 0禁用

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getCycle() {
		return cycle;
	}

	public String getMaintenanceRole() {
		return maintenanceRole;
	}

	public String getBehaviorName() {
		return behaviorName;
	}

	public String getResourceTypes() {
		return resourceTypes;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getStatus() {
		return status;
	}
}
