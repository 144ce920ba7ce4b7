/*
 * Enumeration of event kinds; its single constant is defined below.
 */
package com.valnetec.android.sco.entity;

public enum EventBusEnum {
	/**弹出对话框，点击取消按钮*/
	DIALOGCANCEL;
}
