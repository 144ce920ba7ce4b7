/*
 * Mutable bean for one reading: dis_temp is held as a String while dis_humi and dis_pm25in are
 * ints, alongside a mac string and an online flag, and every accessor passes its field through
 * unchanged.
 */
package com.valnetec.android.sco.entity;

public class HaiLinDataEntity {
	
	private String dis_temp;
	/**
	 * As a primitive this reads 0 when never set, so an unset value looks the same as a real zero.
	 */
	private int  dis_humi;
	private int dis_pm25in;
	private String mac;
	private boolean online;
	
	public String getDis_temp() {
		return dis_temp;
	}
	public void setDis_temp(String dis_temp) {
		this.dis_temp = dis_temp;
	}
	public int getDis_humi() {
		return dis_humi;
	}
	public void setDis_humi(int dis_humi) {
		this.dis_humi = dis_humi;
	}
	public int getDis_pm25in() {
		return dis_pm25in;
	}
	public void setDis_pm25in(int dis_pm25in) {
		this.dis_pm25in = dis_pm25in;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	
}
