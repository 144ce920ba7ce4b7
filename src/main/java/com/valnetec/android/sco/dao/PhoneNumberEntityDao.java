/*
 * Stores phone-number entries per user and operation type, replacing a whole set at once and
 * reading one entry back by its type.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.PhoneNumberEntity;

import java.util.List;

/*
 * 功    能：列表电话号码处理
 */
public class PhoneNumberEntityDao extends BaseDao {
	
	public PhoneNumberEntityDao(Context context) {
		super(context);
	}


	public PhoneNumberEntity insertAll(List<PhoneNumberEntity> list, String optType){
		// Existing rows for this user and optType are deleted first, so the call replaces the set
		// rather than adding to it.
		super.delete(new PhoneNumberEntity(), "userId='"+ScoGlobal.userData.getUserId()+"' and optType='"+optType+"'");
		for (PhoneNumberEntity alarmCall : list) {
			// Each entry is stamped with the current user and optType before the batch insert.
			alarmCall.setUserId(ScoGlobal.userData.getUserId());
			alarmCall.setOptType(optType);
		}
		super.insert(list);
		// Always returns null.
		return null;
	}
	
	public PhoneNumberEntity getPhoneNumberEntity(String optType, String type){
		List<PhoneNumberEntity> alarmCall = super.loadAllByWhere(new PhoneNumberEntity(), " userId='"+ScoGlobal.userData.getUserId()+"' and optType='"+optType+"' and type='"+type+"'");
		if(alarmCall!= null && !alarmCall.isEmpty()){
			// Returns the first entry when several match.
			return alarmCall.get(0);
		}
		return null;
	}
}
