/*
 * Reports whether the current user's offline resource cache is empty by looking for that user's
 * marker row, whose _id is 'XX'.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.OffLineAllResource;

import java.util.List;

public class OffLineAllResourceDao extends BaseDao{

	public OffLineAllResourceDao(Context context) {
		super(context);
	}
	
	/**
	 * 检测当前登录的用户数据是否已经缓存
	 * @return
	 */
	public boolean validateIsNull(){
		// Only the marker row counts; other rows for the user do not make this return false.
		List<OffLineAllResource> offLineResources = super.loadAllByWhere(new OffLineAllResource(), " _id='XX' and userId='"+ScoGlobal.userData.getUserId()+"'");
		if(offLineResources != null && offLineResources.size()>0){
			return false;
		}
		return true;
		
	}

}
