/*
 * Lists line entities for the logged-in user with a direct distinct query on the shared
 * connection, mapping each row to a new entity.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.LineEntity;

import java.util.ArrayList;
import java.util.List;

public class LineEntityDao extends BaseDao {

	public LineEntityDao(Context context) {
		super(context);
	}
	
	//仅查询id和name
	public List<LineEntity> getAllLineEntityOnlyIdName(){
		
		List<LineEntity> lineEntities = new ArrayList<LineEntity>();

		// With no logged-in user it returns an empty list without opening the database.
		if(ScoGlobal.userData != null){
			SQLiteDatabase mSQLiteDatabase = DataBaseManager.openDatabase(this.scoSqlData);

			String [] columns = {"_id", "name"};
			// The first argument, true, makes the query distinct, so duplicate (_id, name) pairs
			// for the user appear once.
			Cursor cursor = mSQLiteDatabase.query(true, LineEntity.class.getAnnotation(Table.class).name(), columns, " userId=?", new String[]{String.valueOf(ScoGlobal.userData.getUserId())}, null, null, null, null);
			if(cursor != null){
				try {
					while(cursor.moveToNext()) {
						LineEntity line = new LineEntity();
						line.set_id(cursor.getString(0));
						line.setName(cursor.getString(1));
						lineEntities.add(line);
					}
				} catch(Exception e){
					Log.e("TAG", ""+e, e);
				} finally {
					cursor.close();
				}
			}
		}

		return lineEntities ;
	}

}
