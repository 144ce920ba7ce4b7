/*
 * Holds a user's profile as strings: login and display names, contact details, password, user
 * type, roles, company and organization, avatar reference, download root, app short name, group
 * id, messaging token, remarks and working-hours values. It is Serializable, so it can travel
 * through Java serialization such as Intent extras. Only some fields have setters; the others keep
 * whatever value they received when the object was filled.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserData implements Serializable {
	private String userId;
	private String userName;
	private String name;
	private String email;
	private String password;
	private String phoneNumber;
	private String userType;
	/**
	 * Starts as an empty list, and getRoles returns this live list, so changes made by callers
	 * alter this object.
	 */
	private List<String> roles = new ArrayList<String>();
	private String companyId;
	private String companyName;
	private String organizationId;
	private String organizationName;
	private String headAnnex;
	private String downloadRoot;
	private String appShortName;
	private String systemGroupId;
	/**
	 * Replaceable through setRongcloudToken, unlike most identity fields, which have getters only.
	 */
	private String rongcloudToken;
	private String remarks;
	/**
	 * dutyDuration, onWorkDate and offWorkDate are strings that are never parsed here; their
	 * format is whatever the filler supplies.
	 */
	private String dutyDuration;
	private String onWorkDate;
	private String offWorkDate;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getUserType() {
		return userType;
	}

	public List<String> getRoles() {
		return roles;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getHeadAnnex() {
		return headAnnex;
	}

	public void setHeadAnnex(String headAnnex) {
		this.headAnnex = headAnnex;
	}

	public String getDownloadRoot() {
		return downloadRoot;
	}

	public String getAppShortName() {
		return appShortName;
	}

	public String getSystemGroupId() {
		return systemGroupId;
	}

	public String getRongcloudToken() {
		return rongcloudToken;
	}

	public void setRongcloudToken(String rongcloudToken) {
		this.rongcloudToken = rongcloudToken;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getDutyDuration() {
		return dutyDuration;
	}

	public void setDutyDuration(String dutyDuration) {
		this.dutyDuration = dutyDuration;
	}

	public String getOnWorkDate() {
		return onWorkDate;
	}

	public void setOnWorkDate(String onWorkDate) {
		this.onWorkDate = onWorkDate;
	}

	public String getOffWorkDate() {
		return offWorkDate;
	}

	public void setOffWorkDate(String offWorkDate) {
		this.offWorkDate = offWorkDate;
	}
}
