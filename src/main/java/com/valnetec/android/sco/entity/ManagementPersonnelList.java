/*
 * Read-only id and name pair with no setters or constructor.
 */
package com.valnetec.android.sco.entity;

public class ManagementPersonnelList {
	private String _id;
	private String name;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}
}
