/*
 * Message carrying text, a type, an optional code and an optional Android Intent, with no setters
 * after construction.
 */
package com.valnetec.android.sco.entity;

import android.content.Intent;

public class MsgBean {
	private String msg;
	private String type;
	private String code;
	private Intent data;

	/**
	 * This short form leaves code and data null, so receivers must null-check them.
	 */
	public MsgBean(String msg, String type) {
		this.msg = msg;
		this.type = type;
	}

	public MsgBean(String msg, String type, String code, Intent data) {
		this.msg = msg;
		this.type = type;
		this.code = code;
		this.data = data;
	}

	public String getMsg() {
		return msg;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public Intent getData() {
		return data;
	}
}
