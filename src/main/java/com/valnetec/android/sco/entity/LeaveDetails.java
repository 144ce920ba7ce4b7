/*
 * Read-only, serializable detail of one leave request: the applicant and organization, type, start
 * and end times, length and duration, weather and remark. It also holds the current approval state
 * with approver and remark, the creation time, and the list of ApproveRecord entries.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeaveDetails implements Serializable {
	private String _id;
	private String leaveUserName;
	private String orgName;
	private String type;
	private String startTime;
	private String endTime;
	private String leaveLong;
	private String duration;
	private String weather;
	private String remark;
	/**
	 * approveState is a String here, while ApproveRecord.result is an int, so comparing the two
	 * requires a conversion.
	 */
	private String approveState; // 1批准 2待审批 3不批准
	private String approveRemark;
	private String approveUserId;
	private String approveUserName;
	private String createTime;
	/**
	 * Starts empty, has no setter and is returned live. Because ApproveRecord is Serializable, the
	 * whole detail, list included, can pass through Java serialization.
	 */
	private List<ApproveRecord> approveRecords = new ArrayList<ApproveRecord>();

	public String get_id() {
		return _id;
	}

	public String getLeaveUserName() {
		return leaveUserName;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getType() {
		return type;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getLeaveLong() {
		return leaveLong;
	}

	public String getDuration() {
		return duration;
	}

	public String getWeather() {
		return weather;
	}

	public String getRemark() {
		return remark;
	}

	public String getApproveState() {
		return approveState;
	}

	public String getApproveRemark() {
		return approveRemark;
	}

	public String getApproveUserId() {
		return approveUserId;
	}

	public String getApproveUserName() {
		return approveUserName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public List<ApproveRecord> getApproveRecords() {
		return approveRecords;
	}
}
