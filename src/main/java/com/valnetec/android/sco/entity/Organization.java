/*
 * Table-mapped organization node with id, name, parent id, parent name and an owning user id.
 * subItem is marked transient, so the child tree is kept in memory only and is not part of the
 * table row.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = "organization")
public class Organization {
	private String _id;
	private String name;
	private String parentid;
	private String parentOrganizationName;
	private String userId;
	@Transient
	private List<Organization> subItem = new ArrayList<Organization>();

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getParentOrganizationName() {
		return parentOrganizationName;
	}

	public void setParentOrganizationName(String parentOrganizationName) {
		this.parentOrganizationName = parentOrganizationName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<Organization> getSubItem() {
		return subItem;
	}

	/**
	 * Appends without checking for duplicates or for the node itself. Adding the same child twice,
	 * or a node to its own descendants, is accepted and later shows up as repeated or looping
	 * children.
	 */
	public void addSubItem(Organization organization) {
		subItem.add(organization);
	}
}
