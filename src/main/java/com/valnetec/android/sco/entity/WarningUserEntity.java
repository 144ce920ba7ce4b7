/*
 * Read-only record of a user's id, name and phone number plus an int total, filled reflectively.
 */
package com.valnetec.android.sco.entity;

public class WarningUserEntity {
	private String userId;
	private String userName;
	private String phoneNumber;
	private int total;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getTotal() {
		return total;
	}
}
