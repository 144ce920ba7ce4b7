/*
 * Serializable per-person monitoring summary: id, name, phone, a status string, an online flag,
 * coords, an int duration, a double distance, and login and logout times as strings. id, name,
 * status and coords have setters, and the other fields are read-only.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;

public class PersonMonitorStatic implements Serializable {
	private String id;
	private String name;
	private String phoneNumber;
	private String status;
	/**
	 * onLine has only a getter, so code that updates a person locally can change status or coords
	 * but cannot change this flag.
	 */
	private boolean onLine;
	private String coords; // "lng,lat"
	private int duration;
	private double distance;
	private String loginTime;
	private String logoutTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}

	public int getDuration() {
		return duration;
	}

	public double getDistance() {
		return distance;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public String getLogoutTime() {
		return logoutTime;
	}
}
