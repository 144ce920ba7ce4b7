/*
 * Queues commands made offline for later submission. insertWaitSubmitData stores each command as
 * JSON with a random uuid and isSubmit 0. getAllWaitSubmitData fetches up to 300 unsent rows for
 * the current user, and updateDataSubmit sets isSubmit to 1 once a row has been sent.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.entity.NetCommand;
import com.valnetec.android.sco.entity.WaitSubmitData;
import com.valnetec.android.sco.utils.GsonUtil;

import java.util.List;
import java.util.UUID;

public class WaitSubmitDataDao extends BaseDao {

	public WaitSubmitDataDao(Context context) {
		super(context);
	}
	
	/**
	 * 把单条数据标记为已提交
	 * @param waitSubmitData
	 */
	public void updateDataSubmit(WaitSubmitData waitSubmitData)
	{
		// The entity is changed in place before its row is rewritten by primary key.
		waitSubmitData.setIsSubmit(1);
		super.updateByPrimaryKey(waitSubmitData);
	}
	
	
	/**
	 * 获取全部的待提交数据
	 * @return
	 */
	public List<WaitSubmitData> getAllWaitSubmitData()
	{
		// The limit is appended to the where text, so BaseDao's query ends with it. With no ORDER
		// BY, which 300 rows come back is left to SQLite.
		String where = " isSubmit="+0+" and userId='"+ScoGlobal.userData.getUserId()+"' limit 300";
		return super.loadAllByWhere(new WaitSubmitData(), where) ;
	}
	
	
	/**
	 * 保存离线提交的数据
	 * @param netCommand
	 */
	public void insertWaitSubmitData(NetCommand netCommand)
	{
		WaitSubmitData waitSubmitData = new WaitSubmitData();
		waitSubmitData.setUuid(UUID.randomUUID().toString());
		waitSubmitData.setUserId(ScoGlobal.userData.getUserId());
		waitSubmitData.setIsSubmit(0);
		// The whole command is kept as one JSON string, so it must round-trip through GsonUtil
		// when read back.
		waitSubmitData.setDataNetCommandStr(GsonUtil.toJson(netCommand));
		super.insert(waitSubmitData);
	}
	
}
