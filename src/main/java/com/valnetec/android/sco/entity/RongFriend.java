/*
 * Mutable holder for a user id, a display name and a portrait URI, all fixed by the constructor
 * and replaceable later through setters.
 */
package com.valnetec.android.sco.entity;

public class RongFriend {
	private String userId;
	private String userName;
	private String portraitUri;

	/**
	 * All three values may be null; nothing is checked or copied here.
	 */
	public RongFriend(String userId, String userName, String portraitUri) {
		this.userId = userId;
		this.userName = userName;
		this.portraitUri = portraitUri;
	}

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

	public String getPortraitUri() {
		return portraitUri;
	}

	public void setPortraitUri(String portraitUri) {
		this.portraitUri = portraitUri;
	}
}
