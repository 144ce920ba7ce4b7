/*
 * Member row whose id, names, phone, image, organization id and online flag have getters only,
 * plus a settable check string for selection state. check is null unless it was supplied when the
 * object was built or set later, so comparisons on it must allow for null.
 */
package com.valnetec.android.sco.entity;

public class CompanyMemberItem {
	private String _id;
	private String name;
	private String userName;
	private String phoneNumber;
	private String image;
	private String orgId;
	private boolean online;
	private String check;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getImage() {
		return image;
	}

	public String getOrgId() {
		return orgId;
	}

	public boolean isOnline() {
		return online;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}
}
