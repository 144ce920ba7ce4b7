/*
 * Wraps one boolean, netType, set by the constructor and changeable later through setNetType.
 */
package com.valnetec.android.sco.entity;

public class NetType {
	private boolean netType;

	public NetType(boolean netType) {
		super();
		this.netType = netType;
	}

	public boolean isNetType() {
		return netType;
	}

	public void setNetType(boolean netType) {
		this.netType = netType;
	}
	
}
