/*
 * Serializable tree node holding a string value and a list of children of the same type. The list
 * starts empty, and the tree can nest to any depth.
 */
package com.valnetec.android.sco.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultipleEntity implements Serializable {
	private String value;
	private List<MultipleEntity> children = new ArrayList<MultipleEntity>();

	public String getValue() {
		return value;
	}

	public List<MultipleEntity> getChildren() {
		return children;
	}
}
