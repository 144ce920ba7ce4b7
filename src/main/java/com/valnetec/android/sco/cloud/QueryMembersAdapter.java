/*
 * Fixes the generic member adapter to CompanyMemberItem, so group members get the same read-only
 * rows.
 */
package com.valnetec.android.sco.cloud;

import android.content.Context;

import com.valnetec.android.sco.entity.CompanyMemberItem;

import java.util.List;

/**
 * 群组成员列表（只读），行与通讯录人员列表相同
 */
public class QueryMembersAdapter extends MembersFragmentAdapters<CompanyMemberItem> {

	public QueryMembersAdapter(Context context, List<CompanyMemberItem> list) {
		super(context, list);
	}
}
