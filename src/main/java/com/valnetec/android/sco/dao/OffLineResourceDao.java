/*
 * Adds to BaseDao the queries for offline resource rows. It checks whether the current user's data
 * was cached today, marks a resource done for a task and behavior, lists a task's resources by
 * behavior name, and counts total and completed resources per unexpired task. Most reads use the
 * inherited loadAllByWhere with escaped literals. The update and the aggregate open the database
 * through DataBaseManager with bound parameters and close it afterwards.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.OffLineResource;
import com.valnetec.android.sco.entity.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*
 * 功能：资源操作的业务规则类
 */
public class OffLineResourceDao extends BaseDao{

	public OffLineResourceDao(Context context) {
		super(context);
	}
	
	/**
	 * 检测当前登录的用户当天的数据是否已经缓存
	 * @return
	 */
	public boolean validateIsNull(){
		// A row with _id 'XX' created since the start of today (SQLite date('now') is UTC) marks
		// the cache as filled, so finding one returns false.
		List<OffLineResource> offLineResources = super.loadAllByWhere(new OffLineResource(), " _id='XX' and createdate>=date('now') and userId='"+ScoGlobal.userData.getUserId()+"'");
		if(offLineResources != null && offLineResources.size()>0){
			return false;
		}
		return true;
	}
	
	/**
	 * 离线情况下更新资源的执行状态
	 * @param offLineResource
	 * @param behavaiorId
	 * @param taskId
	 */
	public void updateResourceHandleState(OffLineResource offLineResource, String behavaiorId, String taskId){
		// A blank id, behavior or task leaves the table untouched.
		if(StringUtils.isBlank(offLineResource.get_id())){
			return;
		}
		if(StringUtils.isBlank(behavaiorId)){
			return;
		}
		if(StringUtils.isBlank(taskId)){
			return;
		}
		List<OffLineResource> offLineResources = super.loadAllByWhere(new OffLineResource(), "_id='"+escapeSql(offLineResource.get_id())+"' and behaviorId='"+escapeSql(behavaiorId)+"' and taskId='"+escapeSql(taskId)+"'");
		// The first time, the caller's object is marked "1" and inserted. Later calls update the
		// existing rows in place, so repeats add no duplicates.
		if(offLineResources.isEmpty()){
			offLineResource.setMaintenanceType("1");
			offLineResource.setTaskId(taskId);
			offLineResource.setBehaviorId(behavaiorId);
			super.insert(offLineResource);
		}else{
			SQLiteDatabase dbDatabase = DataBaseManager.openDatabase(scoSqlData);
			dbDatabase.execSQL("update "+getTableName(new OffLineResource())+" set maintenanceType='1' where _id=? and behaviorId=? and taskId=?",
					new Object[]{offLineResource.get_id(), behavaiorId, taskId});
			DataBaseManager.closeDatabase();
		}
	}
	
	/**
	 * 查询某个任务下某个业务名称的资源
	 * @param taskId
	 * @param behaviorName
	 * @return
	 */
	public List<OffLineResource> getOffLineResourceByTaskAndBeName(String taskId, String behaviorName){
		List<OffLineResource> list = new ArrayList<OffLineResource>();
		// Behavior names are resolved to ids through a subquery on behavior_config.
		list = super.loadAllByWhere(new OffLineResource(), " taskId='"+escapeSql(taskId)+"' and behaviorId in(select behaviorid from behavior_config where behaviorname='"+escapeSql(behaviorName)+"')");
		return list;
	}
	
	/**
	 * 统计当前用户未过期任务下的资源总数和已完成数
	 * @return
	 */
	public  List<TaskInfo> getTaskResourceComplete(){
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		SQLiteDatabase dbDatabase = DataBaseManager.openDatabase(scoSqlData);
		// Only the current user's tasks count, excluding the 'XX' marker and tasks whose stopDate
		// has passed in local time. A task with 5 rows, 2 of them marked '1', gives total 5 and
		// complete 2. Tasks without resources do not appear.
		String sql = "select taskid,count(1) as total,sum(case when maintenanceType='1' then 1 else 0 end) as complete " +
				"from  offline_resource where taskid in (select _id  from task_info where " +
				"executor=? and _id<>'XX' and stopDate>datetime('now', 'localtime')) group by taskid";
		Cursor cursor = dbDatabase.rawQuery(sql, new String[]{String.valueOf(ScoGlobal.userData.getUserId())});
		try {
			if(cursor != null){
				while (cursor.moveToNext()) {
					TaskInfo taskInfo = new TaskInfo();
					taskInfo.set_id(cursor.getString(0));
					taskInfo.setTotal(cursor.getInt(1));
					taskInfo.setComplete(cursor.getInt(2));
					list.add(taskInfo);
				}
			}
		} catch (Exception e) {
			Log.e("TAG", ""+ e, e);
		}finally{
			// The cursor and the database are released even when reading throws.
			cursor.close();
			DataBaseManager.closeDatabase();
		}
		return list;
	}
	
	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
