/*
 * Reads and clears the current user's maintenance-person rows in the local SQLite store. Each
 * query filters on the user id from ScoGlobal.userData, which must be set before any call.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.MaintenanceMan;
import com.valnetec.android.sco.utils.CommonUtils;

import java.util.List;

/*
 * 功 能：维护人在本地sqlite的操作
 */
public class MaintenanceManDao extends BaseDao {
	public MaintenanceManDao(Context context) {
		super(context);
	}
	
	public void delete(){
		MaintenanceMan maintenanceMan = new MaintenanceMan();
		super.delete(maintenanceMan, " user_id='"+ScoGlobal.userData.getUserId()+"'");
	}
	
	public List<MaintenanceMan> getMaintenanceManList(){
		MaintenanceMan maintenanceMan = new MaintenanceMan();
		List<MaintenanceMan> maintenanceManList = super.loadAllByWhere(maintenanceMan, " user_id='"+ScoGlobal.userData.getUserId()+"'");
		// The sort's return value is not used, and the same list object is returned.
		CommonUtils.sortMaintenanceManList(maintenanceManList);
		return maintenanceManList;
	}
}
