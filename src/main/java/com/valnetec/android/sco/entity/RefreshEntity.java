/*
 * Pairs a from-page name with a to-page name, both set together by the constructor and changeable
 * one at a time through setters. Neither value is checked, so either may be null.
 */
package com.valnetec.android.sco.entity;

/**
 * <p>
 * <b>更新页面</b>
 * </p>
 *
 */
public class RefreshEntity {
	private String fromActitivy;//发送信息的页面
	private String toActitivy;//需要刷新的页面
	

	public RefreshEntity(String fromActitivy, String toActitivy) {
		super();
		this.fromActitivy = fromActitivy;
		this.toActitivy = toActitivy;
	}

	public String getFromActitivy() {
		return fromActitivy;
	}

	public void setFromActitivy(String fromActitivy) {
		this.fromActitivy = fromActitivy;
	}

	public String getToActitivy() {
		return toActitivy;
	}

	public void setToActitivy(String toActitivy) {
		this.toActitivy = toActitivy;
	}
	
	
}
