/*
 * Read-only warning record holding a user id and name, warning time, address, message content and
 * a coordinate string; it is Serializable for passing between components.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class WarningEntity implements Serializable {
	private String userId;
	private String userName;
	private String warningTime;
	private String address;
	private String content;
	private String coords; // "lng,lat"

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getWarningTime() {
		return warningTime;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public String getCoords() {
		return coords;
	}
}
