/*
 * Message object carrying an int activity-type code, fixed at construction, and an optional
 * activity name that can be set afterwards.
 */
package com.valnetec.android.sco.entity;

public class CloseActivityEntity {
	/**
	 * The constructor accepts any int without checking its range, so values other than 0, 1, 2 and
	 * 4 pass through unchanged.
	 */
	public static final int MAINACTIVITY = 0;
	public static final int OTHERACTIVITY = 1;
	public static final int TABACTIVITY = 2;
	// 3 is posted as a literal by AttendanceApproveActivity (leave list refresh)
	public static final int GRIDLAYOUTACTIVITY = 4;

	private int activityType;
	private String activityName;

	public CloseActivityEntity(int activityType) {
		this.activityType = activityType;
	}

	public int getActivityType() {
		return activityType;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
