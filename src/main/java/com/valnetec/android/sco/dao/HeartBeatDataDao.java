/*
 * Tracks heart_beat_data rows through a state column, with '0' for waiting and '1' for submitted.
 * Pending rows are read, then marked submitted either in bulk or by _id, and submitted rows older
 * than ten days are purged.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.HeartBeatData;

import java.util.List;

/**
 * 单位投入记录处理DAO
 */
public class HeartBeatDataDao extends BaseDao {

	public HeartBeatDataDao(Context context) {
		super(context);
	}
	
	//删除10天以前已提交服务器的数据
	public void deleteOldData() {
		// Compares createdate as text against a UTC timestamp ten days back, formatted as
		// YYYY-MM-DD HH:MM:SS.SSS.
		String whereStr = " createdate<strftime('%Y-%m-%d %H:%M:%f','now', '-10 day') and state='1'";
		delete(new HeartBeatData(),whereStr);
	}
	
	//查询所有未提交的单位投入数据
	public List<HeartBeatData> getAllWaitSubmitData() {
		String whereStr = " state='0'";
		return loadAllByWhere(new HeartBeatData(),whereStr);
	}
	
	//跟新数据的状态为已提交
	public void updateStateAll() {
		SQLiteDatabase db = DataBaseManager.openDatabase(this.scoSqlData);
		// Marks every pending row, including rows added after getAllWaitSubmitData was read;
		// updateState limits the change to the given ids.
		db.execSQL("update heart_beat_data set state='1' where state='0'"); 
		DataBaseManager.closeDatabase();  
	}

	//更新给定数据的状态为已提交
	public void updateState(List<HeartBeatData> datas) {
		SQLiteDatabase db = DataBaseManager.openDatabase(this.scoSqlData);
		for (HeartBeatData data : datas) {
			db.execSQL("update heart_beat_data set state='1' where _id=?", new Object[]{data.get_id()});
		}
		DataBaseManager.closeDatabase();
	}

	

}
