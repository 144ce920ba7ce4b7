/*
 * Loads the organizations stored for the current user and returns them in the order
 * CommonUtils.sortOrganizationList gives. ScoGlobal.userData must be set first.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.Organization;
import com.valnetec.android.sco.utils.CommonUtils;

import java.util.List;

/*
 * 功 能：维护组织在本地sqlite的操作
 */
public class OrganizationDao extends BaseDao {
	public OrganizationDao(Context context) {
		super(context);
	}
	
	public List<Organization> getOrganizationList(){
		Organization organization = new Organization();
		List<Organization> organizationList = super.loadAllByWhere(organization, " userId='"+ScoGlobal.userData.getUserId()+"'");
		// The sort's return value is not used, and the same list is returned.
		CommonUtils.sortOrganizationList(organizationList);
		return organizationList;
	}
}
