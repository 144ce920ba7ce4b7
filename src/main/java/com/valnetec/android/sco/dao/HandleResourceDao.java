/*
 * Queries Resource rows created after the start of the current local day. They are filtered by a
 * list of handleBehaviorId values and, when ScoGlobal.currentTaskInfo has a non-blank id, by that
 * taskId. The rows are then reshaped as a map, an id list, a name list or a boolean. Values enter
 * the where text through quote, while updateResourceHandleState writes maintenanceType '1' with
 * bound arguments on a database from DataBaseManager.
 */
package com.valnetec.android.sco.dao;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valnetec.android.sco.ScoGlobal;
import com.valnetec.android.sco.common.dao.BaseDao;
import com.valnetec.android.sco.common.db.DataBaseManager;
import com.valnetec.android.sco.entity.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HandleResourceDao extends BaseDao {

	public HandleResourceDao(Context context){
		super(context);
	}

	/**
	 * Single-quotes a value as an SQL literal, doubling any embedded quotes.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public Map<String, List<Resource>> getAllHandleResourceByBehaviorId(List<String> behaviorIds){
		
		// Comma list of quoted ids. An empty list leaves it blank, so the handleBehaviorId filter
		// is dropped and today's rows for every behavior match.
		String behaviorIdStr = "";
		for(String behaviorId : behaviorIds)
			behaviorIdStr += quote(behaviorId) + ",";
		
		String whereStr = "";
		if(StringUtils.isNotBlank(behaviorIdStr)){
			behaviorIdStr = behaviorIdStr.substring(0,behaviorIdStr.length()-1);
			whereStr += " handleBehaviorId in (" + behaviorIdStr + ") and";
		}
		
		// datetime('now', 'localtime', 'start of day') is local midnight today, so only rows
		// created later the same day count.
		whereStr += " createdate>datetime('now', 'localtime', 'start of day')";
		if(ScoGlobal.currentTaskInfo != null && StringUtils.isNotBlank(ScoGlobal.currentTaskInfo.get_id())){
			whereStr += " and taskId=" + quote(ScoGlobal.currentTaskInfo.get_id());
		}
		
		List<Resource> resources = loadAllByWhere(new Resource(), whereStr);
		
		// Groups rows by resource _id, e.g. rows (r1, b1), (r1, b2), (r2, b1) give r1 with two
		// rows and r2 with one.
		Map<String, List<Resource>> mapResource = new HashMap<String, List<Resource>>();
		for(Resource resource : resources){
			if(!mapResource.containsKey(resource.get_id())){
				mapResource.put(resource.get_id(), new ArrayList<Resource>());
			}
			mapResource.get(resource.get_id()).add(resource);
		}

		return mapResource;
	}
	
	/**
	 * 根据行为ID列表和子行为名称获取已处理的资源ID列表
	 * @param behaviorIds
	 * @return
	 */
	public List<String> getHandleResByBehavIdsAndSubBavName(List<String> behaviorIds, String subBehaviorName){
		
		String behaviorIdStr = "";
		for(String behaviorId : behaviorIds)
			behaviorIdStr += quote(behaviorId) + ",";
		
		String whereStr = "";
		if(StringUtils.isNotBlank(behaviorIdStr)){
			behaviorIdStr = behaviorIdStr.substring(0,behaviorIdStr.length()-1);
			whereStr += " handleBehaviorId in (" + behaviorIdStr + ") and";
		}
		
		whereStr += " createdate>datetime('now', 'localtime', 'start of day') and handleSubBehaviorName=" + quote(subBehaviorName);
		if(ScoGlobal.currentTaskInfo != null && StringUtils.isNotBlank(ScoGlobal.currentTaskInfo.get_id())){
			whereStr += " and taskId=" + quote(ScoGlobal.currentTaskInfo.get_id());
		}
		
		List<Resource> resources = loadAllByWhere(new Resource(), whereStr);
		
		List<String> resIds = new ArrayList<String>();
		for(Resource resource : resources){
			// One id per matching row, so a resource handled several times appears more than once.
			resIds.add(resource.get_id());
		}

		return resIds;
	}
	
	/**
	 * 资源已被处理的行为
	 * @param behaviorIds
	 * @return
	 */
	public List<String> getHandleBehavNameByBehavIdsAndResId(List<String> behaviorIds, String resId){
		
		String behaviorIdStr = "";
		for(String behaviorId : behaviorIds){
			behaviorIdStr += quote(behaviorId) + ",";
		}
		
		String whereStr = "";
		if(StringUtils.isNotBlank(behaviorIdStr)){
			behaviorIdStr = behaviorIdStr.substring(0,behaviorIdStr.length()-1);
			whereStr += " handleBehaviorId in (" + behaviorIdStr + ") and";
		}

		// Restricts to one resource, so the result is the handleSubBehaviorName of each of its
		// rows from today among the given behaviors.
		whereStr += " createdate>datetime('now', 'localtime', 'start of day') and _id=" + quote(resId);
		// A task with a blank id adds no taskId condition.
		if(ScoGlobal.currentTaskInfo != null && StringUtils.isNotBlank(ScoGlobal.currentTaskInfo.get_id())){
			whereStr += " and taskId=" + quote(ScoGlobal.currentTaskInfo.get_id());
		}
		
		List<Resource> resources = loadAllByWhere(new Resource(), whereStr);
		
		List<String> behaviorName = new ArrayList<String>();
		for(Resource resource : resources){
			behaviorName.add(resource.getHandleSubBehaviorName());
		}
		
		return behaviorName;
	}
	
	public boolean validateResourceHandleByBehaviorId(Resource resource, String behavaiorId){
		
		String whereStr = "";
		// Same filter with a single behavior id in the IN list; any matching row makes the result
		// true.
		whereStr += " handleBehaviorId in (" + quote(behavaiorId) + ") and";

		whereStr += " createdate>datetime('now', 'localtime', 'start of day') and _id=" + quote(resource.get_id()) ; 
		
		if(ScoGlobal.currentTaskInfo != null && StringUtils.isNotBlank(ScoGlobal.currentTaskInfo.get_id())){
			whereStr += " and taskId=" + quote(ScoGlobal.currentTaskInfo.get_id());
		}
		
		List<Resource> resources = loadAllByWhere(new Resource(), whereStr);
		
		if(resources.isEmpty()){
			return false;
		} else{
			return true;
		}
	}
	
	/**
	 * 更新资源处理状态为已被处理
	 * @param id
	 * @param behavaiorId
	 * @param taskId
	 */
	public void updateResourceHandleState(String id, String behavaiorId, String taskId) {
		// Any blank argument makes the call a no-op that never opens the database.
		if (StringUtils.isBlank(id) || StringUtils.isBlank(behavaiorId) || StringUtils.isBlank(taskId)){
			return;
		}
		SQLiteDatabase db = DataBaseManager.openDatabase(this.scoSqlData);
		// Values are bound as ? arguments, so no quoting is needed; only the table name is
		// concatenated.
		db.execSQL("update " + getTableName(new Resource()) + " set maintenanceType='1' where _id=?"
				+ " and behaviorId=? and taskId=?", new Object[]{id, behavaiorId, taskId});
		DataBaseManager.closeDatabase();
	}
	

}
