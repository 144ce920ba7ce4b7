/*
 * Reads and writes BehaviorConfig rows for the user in ScoGlobal.userData, either through BaseDao
 * helpers or through a database taken from DataBaseManager and released with closeDatabase. Rows
 * whose behaviorId or behaviorName is 'XX' act as marker rows: the name queries skip them, the
 * validate methods look for them and clearOffLineData deletes them. Step navigation loads one
 * behavior by id, then searches rows that share its user, resType and behaviorGroupId by stepSort.
 * Batch insert chooses between update and insert for each row inside one transaction.
 */
package com.valnetec.android.sco.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.annotation.Table;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.BehaviorConfig;
import com.valnetec.android.sco.entity.UserData;
import com.valnetec.android.sco.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BehaviorConfigDao extends BaseDao {

	public BehaviorConfigDao(Context context) {
		super(context);
	}

	/**
	 * Turns any value into a single-quoted SQL literal with embedded quotes doubled, for where
	 * clauses built as text; a null value becomes the literal 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Returns distinct name and icon pairs for non-embedded behaviors whose isApp is -1, 1 or
	 * null; with no logged-in user it returns an empty list without opening the database.
	 */
	public List<BehaviorConfig> getAllBehaviorNameAndIcon(){

		List<BehaviorConfig> behaviorConfigs = new ArrayList<BehaviorConfig>();

		if(ScoGlobal.userData != null){
			SQLiteDatabase mSQLiteDatabase = DataBaseManager.openDatabase(this.scoSqlData);

			String [] columns = {"behaviorname", "icon"};
			Cursor cursor = mSQLiteDatabase.query(true, BehaviorConfig.class.getAnnotation(Table.class).name(), columns
					
					, " userId=? and (isApp=-1 or isApp=1 or isApp is null) and isEmbed=0 " 
					, new String[]{String.valueOf(ScoGlobal.userData.getUserId())}, null, null, null, null);

			if(cursor != null){
				try {
					while(cursor.moveToNext()) {

						// Skips marker rows; a null name throws here, and the catch logs it and
						// keeps the rows read so far.
						if(cursor.getString(0).equals("XX")){
							continue;
						}
						
						BehaviorConfig config = new BehaviorConfig();
						config.setBehaviorName(cursor.getString(0));
						config.setIcon(cursor.getString(1));

						behaviorConfigs.add(config);
					}
				} catch(Exception e){
					Log.e("TAG", ""+e, e);
				} finally {
					cursor.close();
				}
			}
			DataBaseManager.closeDatabase();
		}

		return behaviorConfigs ;
	}
	
	/**
	 * Like getAllBehaviorNameAndIcon but returns distinct names only, with no isApp or isEmbed
	 * filter.
	 */
	public List<BehaviorConfig> getAllBehaviorName(){
		List<BehaviorConfig> behaviorConfigs = new ArrayList<BehaviorConfig>();
		if(ScoGlobal.userData != null){
			SQLiteDatabase mSQLiteDatabase = DataBaseManager.openDatabase(this.scoSqlData);

			String [] columns = {"behaviorname"};
			Cursor cursor = mSQLiteDatabase.query(true, BehaviorConfig.class.getAnnotation(Table.class).name(), columns
					, " userId=? " 
					, new String[]{String.valueOf(ScoGlobal.userData.getUserId())}, null, null, null, null);
			if(cursor != null) {
				try {
					while(cursor.moveToNext()) {
						if(cursor.getString(0).equals("XX")){
							continue;
						}
						BehaviorConfig config = new BehaviorConfig();
						config.setBehaviorName(cursor.getString(0));
						behaviorConfigs.add(config);
					}
				} catch(Exception e){
					Log.e("TAG", ""+e, e);
				} finally {
					cursor.close();
				}
			}
			DataBaseManager.closeDatabase();
		}
		return behaviorConfigs;
	}
	
	/**
	 * Returns the behaviors among the given ids whose config column is null; an empty id list
	 * returns an empty list without querying.
	 */
	public List<BehaviorConfig> getNoConfigids(List<String> configIds){
		List<BehaviorConfig> behaviorConfigs = new ArrayList<BehaviorConfig>();
		
		String configIdStr = "";
		// Builds a comma list of quoted ids, e.g. [a, b] gives 'a','b' once the trailing comma is
		// cut below.
		for(String str : configIds){
			configIdStr += (quote(str) + ",");
		}
		if(!StringUtils.isBlank(configIdStr)){
			configIdStr = configIdStr.substring(0, configIdStr.length() - 1);
			behaviorConfigs = super.loadAllByWhere(new BehaviorConfig() ,  "behaviorid in (" + configIdStr + ") and config is null");
		}

		return behaviorConfigs ;
	}

	/**
	 * 查看用户的离线数据中是否今日有最新数据
	 * @return
	 */
	public boolean validateIsNull(){

		// True when no marker row has a createdate on or after today's UTC date; without a
		// logged-in user the check spans all users.
		String whereStr = " behaviorId='XX' and behaviorName='XX' and createdate>=date('now') ";
		UserData userData = ScoGlobal.userData;
		if(userData != null){
			whereStr += "and userId=" + quote(userData.getUserId());
		}


		List<BehaviorConfig> behaviorConfigs = super.loadAllByWhere(new BehaviorConfig(), whereStr);
		return (behaviorConfigs == null || behaviorConfigs.size() <= 0) ? true : false;
	}

	/**
	 * Like validateIsNull with no date limit: true when the user has no marker row at all.
	 */
	public boolean validateBehaviorAllIsNull(){

		String whereStr = " behaviorId='XX' and behaviorName='XX'";
		UserData userData = ScoGlobal.userData;
		if(userData != null){
			whereStr += "and userId=" + quote(userData.getUserId());
		}

		List<BehaviorConfig> behaviorConfigs = super.loadAllByWhere(new BehaviorConfig(), whereStr);
		return (behaviorConfigs == null || behaviorConfigs.size() <= 0) ? true : false;
	}

	/**
	 * 清除离线数据标志
	 */
	public void clearOffLineData(){
		BehaviorConfig behaviorConfig = new BehaviorConfig();
		behaviorConfig.setBehaviorId("XX");
		super.delete(behaviorConfig);
	}
	
	public void clearByTaskId(BehaviorConfig behaviorConfig,String taskId) {
		super.delete(behaviorConfig," taskId="+quote(taskId));
	}
    
	/**
	 * 
	 * 批量插入或更新
	 * @param objectList
	 * @return
	 */
	@Override
	public <T> T insert(List<T> objectList) {
		
		// Each element is cast to BehaviorConfig and looked up on the same db by behaviorId, and
		// by taskId when that is not blank. A match is updated in place; otherwise the row is
		// inserted. The logged count covers inserts only, and the method always returns null.
		Log.i("insert_size", "" + objectList.size());
    	SQLiteDatabase db = DataBaseManager.openDatabase(this.scoSqlData);
    	
		int i = 0;
		
		// Commits only if setTransactionSuccessful is reached; an exception in the loop rolls back
		// every row, while the finally block still ends the transaction and balances the open
		// count.
		db.beginTransaction();
		try {
		for (T t : objectList) {
			// Built for every element but used only for inserts; the update path builds its own
			// values.
			ContentValues values = getContentValues(t,false);
			
			if(valiateIsExist((BehaviorConfig)t,db)){
				// Uses the two-argument overload so the update joins this transaction instead of
				// opening and closing the database again.
				this.updateByPrimaryKey((BehaviorConfig)t, db);
        		continue;
        	}
            db.insert(getTableName(t), null, values);
            i++;
        }
        Log.i("insert", "" + i);
        db.setTransactionSuccessful();
		} finally {
        db.endTransaction();
        DataBaseManager.closeDatabase();
		}
        return null;
	}
	
	/**
	 * Updates by behaviorId, narrowed by taskId when that is not blank. For example, b1 with t9
	 * gives behaviorId=? and taskId=? with args [b1, t9], while a blank taskId updates every row
	 * of b1. Returns the number of rows changed.
	 */
	public int updateByPrimaryKey(BehaviorConfig t) {
		ContentValues contentValues = getContentValues(t, false);
		SQLiteDatabase db = DataBaseManager.openDatabase(this.scoSqlData);

		// 主键字段作where用
		String where = "behaviorId=?";
		String[] whereArgs = {String.valueOf(t.getBehaviorId())};
		if(org.apache.commons.lang3.StringUtils.isNotBlank(t.getTaskId()) ){
			where += " and taskId=?";
			whereArgs = new String[]{String.valueOf(t.getBehaviorId()), t.getTaskId()};
		}
		int r = db.update(getTableName(t), contentValues, where, whereArgs);
		DataBaseManager.closeDatabase();
		return r;
	}
	
	/**
	 * Same where clause as the overload above, but runs on the caller's database and leaves
	 * opening, closing and transactions to the caller.
	 */
	public int updateByPrimaryKey(BehaviorConfig t, SQLiteDatabase db) {
		ContentValues contentValues = getContentValues(t, false);

		// 主键字段作where用
		String where = "behaviorId=?";
		String[] whereArgs = {String.valueOf(t.getBehaviorId())};
		if(org.apache.commons.lang3.StringUtils.isNotBlank(t.getTaskId()) ){
			where += " and taskId=?";
			whereArgs = new String[]{String.valueOf(t.getBehaviorId()), t.getTaskId()};
		}
		int r = db.update(getTableName(t), contentValues, where, whereArgs);
		return r;
	}
	
	/**
     * 判断是否存在
     * 
     * @param t
     * @return
     */
    public boolean valiateIsExist(BehaviorConfig t, SQLiteDatabase db) {
    	String where = " behaviorId=?" ;
    	String[] whereArgs = {String.valueOf(t.getBehaviorId())};
    	// Blank taskIds are ignored here, as in updateByPrimaryKey.
    	if(StringUtils.isNotBlank(t.getTaskId())){
    		where += " and taskId=?";
    		whereArgs = new String[]{String.valueOf(t.getBehaviorId()), t.getTaskId()};
    	}
    	// Any returned row counts as a match, so the loop returns on its first pass; a cursor
    	// error is logged and reported as false.
    	Cursor cursor = db.query(getTableName(t), null, where, whereArgs, null, null, null);
		if(cursor != null) {
			try {
				while(cursor.moveToNext()) {
					return true;
				}
			} catch(Exception e){
				Log.e("TAG", ""+e, e);
			} finally {
				cursor.close();
			}
		}
		return false;
    }
    
	/**
	 * 获取运维较验行为
	 * @return
	 */
	public List<BehaviorConfig> getMaintenacneBehavior(){
		// Needs a logged-in user, since userData is dereferenced without a check; excludes marker
		// rows and keeps isApp -1, 1 or null.
		String whereSql = " userId=" + quote(ScoGlobal.userData.getUserId()) + " and behaviorId<>'XX'" + " and behaviorName<>'XX'" 
				+ " and (isApp=-1 or isApp=1 or isApp is null) ";
		Log.i("behaviorConfigDao", "getMaintenacneBehavior:" + whereSql);
		return loadAllByWhere(new BehaviorConfig() , whereSql);
	}
	
	/**
	 * 根据behaviorId获取行为下的group数据
	 * 这里获取的是步骤
	 * 查询下一条数据
	 * @param behaviorId
	 * @return
	 */
	public BehaviorConfig getNextGroupConfig(String behaviorId){
		
		// Loads the behavior itself to get its resType, behaviorGroupId and stepSort; an unknown
		// id returns null.
		BehaviorConfig config = new BehaviorConfig();
		config.setBehaviorId(behaviorId);
		config = loadByPrimaryKey(config);
		if(config == null){
			return null;
		}
		
		Log.i("BehaviorConfigDao", "getNextGroupConfig:" + GsonUtil.toJson(config));
		// Looks for the following step in the same group, e.g. a behavior at stepSort 2 searches
		// for stepSort 3.
		List<BehaviorConfig> configs = loadAllByWhere(new BehaviorConfig(), 
				" userId=" + quote(ScoGlobal.userData.getUserId()) + " and resType=" + quote(config.getResType())
				+ " and behaviorGroupId=" + quote(config.getBehaviorGroupId()) + " and stepSort=" + (config.getStepSort() + 1));

		if(configs == null || configs.size() <= 0){
			return null;
		}

		for(BehaviorConfig config1 : configs){
			//如果在运维模式下查找的为巡检行为，则不返回，因为有可能找不到被过滤的数据会返回空
			if(ScoGlobal.isManageModel == config1.isManagerBehavior() || 
					!(ScoGlobal.isManageModel == config1.isMaintenanceBehavior()) ){
				return config1;
			}
		}
		return null;
	}
	/**
	 * 获取第一条数据
	 * @param behaviorId
	 * @return
	 */
	public BehaviorConfig getFirstGroupConfig(String behaviorId){
		
		BehaviorConfig config = new BehaviorConfig();
		config.setBehaviorId(behaviorId);
		config = loadByPrimaryKey(config);
		if(config == null){
			return null;
		}
		
		Log.i("BehaviorConfigDao", "getNextGroupConfig:" + GsonUtil.toJson(config));
		// Same lookup as getNextGroupConfig but for stepSort 1 of the group, with the same mode
		// filter below.
		List<BehaviorConfig> configs = loadAllByWhere(new BehaviorConfig(), 
				" userId=" + quote(ScoGlobal.userData.getUserId()) + " and resType=" + quote(config.getResType())
				+ " and behaviorGroupId=" + quote(config.getBehaviorGroupId()) + " and stepSort=1");

		if(configs == null || configs.size() <= 0){
			return null;
		}

		for(BehaviorConfig config1 : configs){
			//如果在运维模式下查找的为巡检行为，则不返回，因为有可能找不到被过滤的数据会返回空
			if(ScoGlobal.isManageModel == config1.isManagerBehavior() || 
					!(ScoGlobal.isManageModel == config1.isMaintenanceBehavior()) ){
				return config1;
			}
		}
		return null;
	}
	
	/**
	 * 获取最后一个数据的STEPSORT
	 * @param behaviorId
	 * @return
	 */
	public int getLastStepSort(String behaviorId){

		BehaviorConfig config = new BehaviorConfig();
		config.setBehaviorId(behaviorId);
		config = loadByPrimaryKey(config);
		if(config == null){
			return -1;
		}

		Log.i("BehaviorConfigDao", "getNextGroupConfig:" + GsonUtil.toJson(config));
		// The order clause is appended to the where text, so the first row holds the highest
		// stepSort; e.g. steps 1, 2, 3 give 3. Returns -1 when the behavior or its group rows are
		// missing.
		List<BehaviorConfig> configs = loadAllByWhere(new BehaviorConfig(), 
				" userId=" + quote(ScoGlobal.userData.getUserId()) + " and resType=" + quote(config.getResType())
				+ " and behaviorGroupId=" + quote(config.getBehaviorGroupId()) + " order by stepSort desc");

		if(configs != null && configs.size() > 0){
			return configs.get(0).getStepSort();
		}
		return -1;
	}
	
	public int getFirstStepSort(String behaviorId){
		BehaviorConfig config = new BehaviorConfig();
		config.setBehaviorId(behaviorId);
		config = loadByPrimaryKey(config);
		if(config == null){
			return -1;
		}

		Log.i("BehaviorConfigDao", "getNextGroupConfig:" + GsonUtil.toJson(config));
		// Ascending order, so the first row holds the lowest stepSort, or -1 when nothing is
		// found; unlike getFirstGroupConfig, no mode filter applies.
		List<BehaviorConfig> configs = loadAllByWhere(new BehaviorConfig(), 
				" userId=" + quote(ScoGlobal.userData.getUserId()) + " and resType=" + quote(config.getResType())
				+ " and behaviorGroupId=" + quote(config.getBehaviorGroupId()) + " order by stepSort");

		if(configs != null && configs.size() > 0){
			return configs.get(0).getStepSort();
		}
		return -1;
	}
	

}
