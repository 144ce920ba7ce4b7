/*
 * Read-only holder of one string _id, with no setter or constructor to fill it.
 */
package com.valnetec.android.sco.entity;

public class AddGroupItems {
	private String _id;

	public String get_id() {
		return _id;
	}
}
