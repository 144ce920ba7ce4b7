/*
 * Creates and migrates the app's local SQLite database, whose schema is held as DDL string
 * constants for configuration, resource, task, submission and reference tables. Android's
 * SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when the stored
 * version is below DATABASE_VERSION. onCreate first makes the tables no upgrade case creates, then
 * runs the same statements as onUpgrade cases 1 to 17 in case order, so a fresh install and an
 * upgraded file end with the same tables and columns. Each schema change therefore needs a new
 * case, the same statements appended to onCreate, and DATABASE_VERSION raised by one.
 */
package com.valnetec.android.sco.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The helper opens nothing in its constructor; the first getReadableDatabase or
 * getWritableDatabase call on it triggers onCreate or onUpgrade.
 */
public class ScoSqlData extends SQLiteOpenHelper {

	private static final String TAG = ScoSqlData.class.getSimpleName();
	/**
	 * SQLiteOpenHelper uses this as the database file name; a different name would open a new,
	 * empty file and run onCreate on it.
	 */
	private static final String DATABASE_NAME = "SCO_DATABASE";
	
	/**
	 * Has no IF EXISTS, so it throws unless offline_resource already exists; at each use the table
	 * was made earlier, by case 2 on upgrade or by the create in onCreate.
	 */
	private static final String DATABASE_DROP_OFFLINE_RESOURCE = "drop table offline_resource";
    /**
     * Also has no IF EXISTS; behavior_config always exists at its two uses because it is part of
     * the tables made before any upgrade case.
     */
    private static final String DATABASE_DROP_BEHAVIORCONFIG = "drop table behavior_config";
	//严格按照数字递增来写 不能跳
    private static final int DATABASE_VERSION = 18;
    
    /**
     * Rows are keyed by the md5 value itself, so a plain insert of an md5 already stored fails;
     * path and date must be non-null.
     */
    private static final String DATABASE_CREATE_MD5 = "CREATE TABLE IF NOT EXISTS md5(md5 VARCHAR(16) PRIMARY KEY,"
		    +"path VARCHAR(512) NOT NULL,uuid VARCHAR(50),isUpLoad VARCHAR(5),date VARCHAR(20) NOT NULL);";
    
    /**
     * First form of behavior_config, keyed by behaviorId alone; onCreate still creates it, alters
     * it, then drops it and builds DATABASE_CREATE_BEHAVIOR_CONFIG_NEW in its place.
     */
    private static final String DATABASE_CREATE_BEHAVIOR_CONFIG = "CREATE TABLE IF NOT EXISTS behavior_config" +
    		"(behaviorId VARCHAR(100) PRIMARY KEY," +
    		"resType VARCHAR(300)," +
    		"behaviorName VARCHAR(300)," +
    		"resTypeName VARCHAR(300)," +
    		"icon VARCHAR(300)," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
    		"config varchar(5000)" +
    		");";
    
    /**
     * SQLite rejects ADD COLUMN for a column name the table already has, so each ALTER here must
     * run exactly once per table, or execSQL throws.
     */
    private static final String DATABASE_ALTER_BEHAVIORCONFIG_ADD_USERID = "alter table behavior_config add column userId varchar;";
    private static final String DATABASE_ALTER_RESTYPE_ADD_USERID = "alter table restype add column userId varchar;";
    private static final String DATABASE_ALTER_BEHAVIORCONFIG_ADD_TASKID = "alter table behavior_config add column taskId varchar;";
  
    private static final String DATABASE_ALTER_HANDLE_RESOURCE_ADD_TASKID = "alter table handle_resource add column taskId varchar;";
    private static final String DATABASE_ALTER_OFFLINE_RESOURCE_ADD_TASKID = "alter table offline_resource add column taskId varchar;";

    private static final String DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATION ="alter table offline_all_resource add column organization varchar;";
    private static final String DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATIONNAME ="alter table offline_all_resource add column organizationName varchar;";
    
    
    /**
     * Composite key (behaviorId, taskId) lets one behaviorId appear once per task, e.g.
     * ('b1','t1') and ('b1','t2') coexist while a second ('b1','t1') is rejected. It already
     * declares taskId and userId, so the ALTERs adding those columns must not run after this
     * create.
     */
    private static final String DATABASE_CREATE_BEHAVIOR_CONFIG_NEW = "CREATE TABLE IF NOT EXISTS behavior_config" +
		"(behaviorId VARCHAR(100)," +
		"resType VARCHAR(300)," +
		"behaviorName VARCHAR(300)," +
		"resTypeName VARCHAR(300)," +
		"icon VARCHAR(300)," +
		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
		"config varchar(5000)," +
		"taskId varchar," +
		"userId varchar," +
		"constraint pk_t2 primary key (behaviorId,taskId)" +
		");";
    private static final String DATABASE_CREATE_ACTION = "CREATE TABLE IF NOT EXISTS actions(actionId VARCHAR(100) PRIMARY KEY," +
    		"actionName VARCHAR(300)" +
    		");";
    private static final String DATABASE_CREATE_SUBACTION = "CREATE TABLE IF NOT EXISTS subaction(_id VARCHAR(100) PRIMARY KEY," +
    		"inputType VARCHAR(300)" +
    		");";
    private static final String DATABASE_CREATE_SUBBEHAVIOR_CONFIG = "CREATE TABLE IF NOT EXISTS subbehavior_config" +
    		"(subBehaviorId VARCHAR(100) PRIMARY KEY," +
    		"icon VARCHAR(300)," +
    		"color VARCHAR(300)," +
    		"subBehaviorName varchar(5000)" +
    		");";
    private static final String DATABASE_CREATE_ACTION_STEP = "CREATE TABLE IF NOT EXISTS action_step(actionStepId VARCHAR(100) PRIMARY KEY," +
    		"actionStepName VARCHAR(300),sort VARCHAR(300)" +
    		");";
    
    private static final String DATABASE_CREATE_RESTYPE = "CREATE TABLE IF NOT EXISTS restype(_id VARCHAR(100) PRIMARY KEY," +
    		"name VARCHAR(300)," +
    		"parentrestypes VARCHAR(300)," +
    		"iconStr varchar2(100)," +
    		"color VARCHAR(300)," +
    		"geotype varchar2(100)" +
    		");";
    /**
     * No primary key, so the same _id may be stored more than once; taskId is added later by
     * ALTER.
     */
    private static final String DATABASE_CREATE_HANDLE_RESOURCE = "CREATE TABLE IF NOT EXISTS handle_resource(_id VARCHAR(100) ," +
    		"name VARCHAR(300)," +
    		"resourceType VARCHAR(300)," +
    		"resourceTypeName varchar2(100)," +
    		"coords VARCHAR(300)," +
    		"geoType varchar2(100)," +
    		"qdId varchar2(100)," +
    		"zdId varchar2(100)," +
    		"handleState varchar2(100)," +
    		"handleBehaviorId varchar2(100)," +
    		"sn varchar2(100)," +
    		"otherStatus varchar2(100)," +
    		"maintenanceType varchar2(100)," +
    		"handleSubBehaviorName varchar2(100)," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))" +
    		");";
    
    /**
     * No key and no uniqueness, so duplicate uuid rows are possible; createtime is filled with
     * device local time when an insert omits it.
     */
    private static final String DATABASE_CREATE_WAIT_SUBMIT_DATA = "CREATE TABLE IF NOT EXISTS wait_submit_data(uuid varchar2," +
    		"dataNetCommandStr varchar2," +
    		"isSubmit INTEGER," +
    		"userId varchar2," +
    		"createtime TIMESTAMP default (datetime('now', 'localtime'))" +
    		")";
    
    /**
     * First form of offline_resource, without taskId; case 4 adds that column and case 6 replaces
     * the whole table.
     */
    private static final String DATABASE_CREATE_OFFLINE_RESOURCE = "CREATE TABLE IF NOT EXISTS offline_resource(_id VARCHAR(100) ," +
    		"name VARCHAR(300)," +
    		"resourceType VARCHAR(300)," +
    		"resourceTypeName varchar2(100)," +
    		"coords VARCHAR(300)," +
    		"geoType varchar2(100)," +
    		"qdId varchar2(100)," +
    		"zdId varchar2(100)," +
    		"handleState varchar2(100)," +
    		"handleBehaviorId varchar2(100)," +
    		"behaviorId varchar2(100)," +
    		"sn varchar2(100)," +
    		"otherStatus varchar2(100)," +
    		"maintenanceType varchar2(100)," +
    		"handleSubBehaviorName varchar2(100)," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
    		"userId varchar2(100)" +
    		");";
    
    /**
     * Rebuilt offline_resource keyed by (_id, taskId), so one resource id may be stored once per
     * task; rows of the dropped table are not copied into it.
     */
    private static final String DATABASE_CREATE_OFFLINE_RESOURCE_FOR_ADD_PRIMARYKEY = "CREATE TABLE IF NOT EXISTS offline_resource(_id VARCHAR(100) ," +
		"name VARCHAR(300)," +
		"resourceType VARCHAR(300)," +
		"resourceTypeName varchar2(100)," +
		"coords VARCHAR(300)," +
		"geoType varchar2(100)," +
		"qdId varchar2(100)," +
		"zdId varchar2(100)," +
		"handleState varchar2(100)," +
		"handleBehaviorId varchar2(100)," +
		"behaviorId varchar2(100)," +
		"sn varchar2(100)," +
		"otherStatus varchar2(100)," +
		"maintenanceType varchar2(100)," +
		"handleSubBehaviorName varchar2(100)," +
		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
		"userId varchar2(100)," +
		"taskId varchar," +
		"constraint pk_offline_resource primary key (_id,taskId)" +
		");";
    
    /**
     * Keyed by _id alone and declared with taskId from the start; case 11 later adds organization
     * and organizationName.
     */
    private static final String DATABASE_CREATE_OFFLINE_ALL_RESOURCE = "CREATE TABLE IF NOT EXISTS offline_all_resource(_id VARCHAR(100) primary key," +
    		"name VARCHAR(300)," +
    		"resourceType VARCHAR(300)," +
    		"resourceTypeName varchar2(100)," +
    		"coords VARCHAR(300)," +
    		"geoType varchar2(100)," +
    		"qdId varchar2(100)," +
    		"zdId varchar2(100)," +
    		"handleState varchar2(100)," +
    		"handleBehaviorId varchar2(100)," +
    		"behaviorId varchar2(100)," +
    		"sn varchar2(100)," +
    		"otherStatus varchar2(100)," +
    		"maintenanceType varchar2(100)," +
    		"handleSubBehaviorName varchar2(100)," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
    		"userId varchar2(100)," +
    		"taskId varchar" +
    		");";
    
    /**
     * Later cases add total and complete (8), type, finishedDate and planStr (12), and createrName
     * and executorName (14).
     */
    private static final String DATABASE_CREATE_TASKINFO = "CREATE TABLE IF NOT EXISTS task_info(_id VARCHAR(100) PRIMARY KEY," +
    		"name VARCHAR(300)," +
    		"startDate VARCHAR(300)," +
    		"stopDate varchar2(100)," +
    		"taskType VARCHAR(300)," +
    		"executor varchar2(100)," +
    		"creater varchar2(100)," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))," +
    		"status varchar2(100)" +
    		");";
    private static final String DATABASE_ALTER_TASKINFO_ADD_TOTAL = "alter table task_info add column total integer;";
    private static final String DATABASE_ALTER_TASKINFO_ADD_COMPLETE = "alter table task_info add column complete integer;";
  
    private static final String DATABASE_ALTER_TASKINFO_ADD_TYPE = "alter table task_info add column type varchar;";
    private static final String DATABASE_ALTER_TASKINFO_ADD_FINISHEDDATE = "alter table task_info add column finishedDate varchar;";
    private static final String DATABASE_ALTER_TASKINFO_ADD_PLANSTR = "alter table task_info add column planStr varchar;";
    
    
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_STEPSORT = "alter table behavior_config add column stepSort integer;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPID= "alter table behavior_config add column behaviorGroupId varchar;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPNAME = "alter table behavior_config add column behaviorGroupName varchar;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISEMBED = "alter table behavior_config add column isEmbed boolean;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_UPDATETIME ="alter table behavior_config add column updateTime date;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_DISPATCHID ="alter table behavior_config add column dispatchId varchar;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISAPP = "alter table behavior_config add column isApp integer;";
    private static final String DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_TYPE = "alter table behavior_config add column type varchar;";
   
    
    /**
     * state is stored as the text '0' when an insert leaves it out.
     */
    private static final String DATABASE_CREATE_HEART_BEAT_DATA = "CREATE TABLE IF NOT EXISTS heart_beat_data(_id varchar(100) primary key," +
    		"data varchar(500)," +
    		"state varchar(12) default '0'," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))" +
    		");";
    
    /**
     * No primary key, so repeated inserts of one _id produce duplicate rows.
     */
    private static final String DATABASE_CREATE_ORGANIZATION = "CREATE TABLE IF NOT EXISTS organization(_id VARCHAR(300)," +
    		"name VARCHAR(300)," +
    		"parentid VARCHAR," +
    		"parentOrganizationName varchar," +
    		"userId varchar" +
    		");";
    
    private static final String DATABASE_CREATE_PHONE_NUMBER_ENTITY = "CREATE TABLE IF NOT EXISTS phone_number_entity(optType VARCHAR(300)," +
    		"type VARCHAR(300)," +
    		"userId VARCHAR(300)," +
    		"userListStr varchar," +
    		"createdate TIMESTAMP default (datetime('now', 'localtime'))" +
    		");";
    
    private static final String DATABASE_ALTER_TASKINFO_ADD_CREATERNAME = "alter table task_info add column createrName varchar;";
    private static final String DATABASE_ALTER_TASKINFO_ADD_EXECUTORNAME = "alter table task_info add column executorName varchar;";

	private static final String DATABASE_CREATE_MAINTENANCECYCLE = "CREATE TABLE IF NOT EXISTS maintenance_cycle(_id VARCHAR(300)," +
			"name VARCHAR(300)," +
	  		"cycleType VARCHAR," +
	  		"cycleValue double" +
	  		");";
	
	private static final String DATABASE_CREATE_LINE_ENTITY = "CREATE TABLE IF NOT EXISTS line_entity(_id VARCHAR(300)," +
			"name VARCHAR(300)," +
	  		"companyId VARCHAR," +
	  		"companyName VARCHAR," +
	  		"orgId VARCHAR(300)," +
	  		"orgName VARCHAR," +
	  		"createTime VARCHAR," +
	  		"createUserId VARCHAR(300)," +
	  		"createUserName VARCHAR," +
	  		"userId VARCHAR," +
	  		"coordsStr VARCHAR" +
	  		");";
	
	private static final String DATABASE_CREATE_FENCE_ENTITY = "CREATE TABLE IF NOT EXISTS fence_entity(_id VARCHAR," +
			"name VARCHAR," +
	  		"coordsStr VARCHAR," +
	  		"center VARCHAR," +
	  		"radius VARCHAR," +
	  		"userId VARCHAR" +
	  		");";

	private static final String DATABASE_CREATE_MAINTENANCE_MAN = "CREATE TABLE IF NOT EXISTS maintenance_man(userId VARCHAR," +
			"userName VARCHAR," +
	  		"organizationId VARCHAR," +
	  		"organizationName varchar," +
	  		"user_id varchar," +
	  		"roles varchar" +
	  		");";
    
    /**
     * Passes a null CursorFactory so default cursors are used; with version 18 an older file runs
     * onUpgrade up to case 17.
     */
    public ScoSqlData(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	/**
	 * Overrides the helper's close without calling super.close, so closing through this helper
	 * goes only to DataBaseManager.closeDatabase.
	 */
	@Override
    public synchronized void close() {
		DataBaseManager.closeDatabase();
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction for a new file, so any statement that
     * throws rolls back the whole create.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Tables made from here through handle_resource are created by no upgrade case; an
    	// upgraded file is expected to have had them from the start.
    	db.execSQL(DATABASE_CREATE_MD5);
    	db.execSQL(DATABASE_CREATE_BEHAVIOR_CONFIG);
    	db.execSQL(DATABASE_CREATE_ACTION);
    	db.execSQL(DATABASE_CREATE_SUBACTION);
    	db.execSQL(DATABASE_CREATE_SUBBEHAVIOR_CONFIG);
    	db.execSQL(DATABASE_CREATE_ACTION_STEP);
    	db.execSQL(DATABASE_CREATE_RESTYPE);
    	db.execSQL(DATABASE_CREATE_HANDLE_RESOURCE);
    	// From this statement on, each group repeats one onUpgrade case in the same order,
    	// starting with case 1.
    	db.execSQL(DATABASE_CREATE_WAIT_SUBMIT_DATA);
    	db.execSQL(DATABASE_CREATE_OFFLINE_RESOURCE);
    	// Both ALTERs depend on tables made above: behavior_config and restype.
    	db.execSQL(DATABASE_ALTER_BEHAVIORCONFIG_ADD_USERID);
    	db.execSQL(DATABASE_ALTER_RESTYPE_ADD_USERID);
    	db.execSQL(DATABASE_CREATE_TASKINFO);
    	db.execSQL(DATABASE_ALTER_BEHAVIORCONFIG_ADD_TASKID);
    	//handle_resource表添加taskId字段
    	db.execSQL(DATABASE_ALTER_HANDLE_RESOURCE_ADD_TASKID);
    	//离线资源表添加taskId字段
    	db.execSQL(DATABASE_ALTER_OFFLINE_RESOURCE_ADD_TASKID);
    	//删除行为配置表重新创建 将主键修改为behaviorId taskId
    	db.execSQL(DATABASE_DROP_BEHAVIORCONFIG);
    	// The drop just before this must come first; without it CREATE IF NOT EXISTS would do
    	// nothing and the single-column key would remain. The userId and taskId columns added
    	// above go with the dropped table, and this create declares both.
    	db.execSQL(DATABASE_CREATE_BEHAVIOR_CONFIG_NEW);
    	//删除离线表重新创建已适应最新字段
    	db.execSQL(DATABASE_DROP_OFFLINE_RESOURCE);
    	//5 离线表主键名修改为 resId taskId
    	db.execSQL(DATABASE_CREATE_OFFLINE_RESOURCE_FOR_ADD_PRIMARYKEY);
    	//6 离线资源表创建
    	db.execSQL(DATABASE_CREATE_OFFLINE_ALL_RESOURCE);
    	//7 任务信息表添加 完成量 总量字段
    	db.execSQL(DATABASE_ALTER_TASKINFO_ADD_TOTAL);
    	// task_info must already exist from the create further up.
    	db.execSQL(DATABASE_ALTER_TASKINFO_ADD_COMPLETE);
    	//8 心跳数据存储表
    	db.execSQL(DATABASE_CREATE_HEART_BEAT_DATA);
    	//9 电话信息表
    	db.execSQL(DATABASE_CREATE_PHONE_NUMBER_ENTITY);
    	//10 离线资源新加组织列 组织表
    	db.execSQL(DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATION);
    	db.execSQL(DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATIONNAME);
    	// The two ALTERs above need offline_all_resource, which was created a few statements
    	// earlier.
    	db.execSQL(DATABASE_CREATE_ORGANIZATION);
    	//11 行为配置表 任务信息表字段增加
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_STEPSORT);
    	// These behavior_config ALTERs target the table rebuilt at 278; placed before the drop,
    	// their columns would be lost with it.
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPID);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPNAME);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISEMBED);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_UPDATETIME);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_DISPATCHID);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISAPP);
    	db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_TYPE);
    	// These three extend task_info, not behavior_config.
    	db.execSQL(DATABASE_ALTER_TASKINFO_ADD_TYPE);
    	db.execSQL(DATABASE_ALTER_TASKINFO_ADD_FINISHEDDATE);
    	db.execSQL(DATABASE_ALTER_TASKINFO_ADD_PLANSTR);
    	
    	//12保养周期 周期段
		db.execSQL(DATABASE_CREATE_MAINTENANCECYCLE);
		
		//13任务信息增加创建人 执行人姓名
		db.execSQL(DATABASE_ALTER_TASKINFO_ADD_CREATERNAME);
		// Each create below matches one of the last three upgrade cases.
		db.execSQL(DATABASE_ALTER_TASKINFO_ADD_EXECUTORNAME);
		//14 线路表
		db.execSQL(DATABASE_CREATE_LINE_ENTITY);
		//15 电子围栏
		db.execSQL(DATABASE_CREATE_FENCE_ENTITY);
		//16 维护人员表
		db.execSQL(DATABASE_CREATE_MAINTENANCE_MAN);
    }

    /**
     * Applies each step between the stored version and DATABASE_VERSION in ascending order, inside
     * the transaction SQLiteOpenHelper opens, so a failing statement undoes the whole upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// i is the version being left, so case i holds the change from version i to i+1. Example:
		// oldVersion 14, newVersion 18 runs i = 14, 15, 16, 17, adding the creator and executor
		// names, then line_entity, fence_entity and maintenance_man. The helper calls this only
		// when oldVersion is below newVersion, so the loop always runs at least once.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			// 添加离线业务行为项表
			case 1:
				// Version 1 to 2.
				db.execSQL(DATABASE_CREATE_WAIT_SUBMIT_DATA);
				break;
			// 添加离线资源表
			case 2:
				// Creates offline_resource in its first form; case 4 then adds taskId and case 6
				// replaces it.
				db.execSQL(DATABASE_CREATE_OFFLINE_RESOURCE);
				break;
			// 行为 资源类别添加维护人字段
			case 3:
				db.execSQL(DATABASE_ALTER_BEHAVIORCONFIG_ADD_USERID);
				// restype and behavior_config already exist at version 3, as both belong to the
				// tables made before any case.
				db.execSQL(DATABASE_ALTER_RESTYPE_ADD_USERID);
				break;
			// 4 任务、工单信息表 配置信息添加taskId字段 离线资源加字段
			case 4:
				// task_info must be created here before cases 8, 12 and 14 alter it.
				db.execSQL(DATABASE_CREATE_TASKINFO);
				db.execSQL(DATABASE_ALTER_BEHAVIORCONFIG_ADD_TASKID);
				// handle_resource表添加taskId字段
				db.execSQL(DATABASE_ALTER_HANDLE_RESOURCE_ADD_TASKID);
				// 离线资源表添加taskId字段
				db.execSQL(DATABASE_ALTER_OFFLINE_RESOURCE_ADD_TASKID);
				// The handle_resource and offline_resource ALTERs above need those tables, made
				// before version 1 and in case 2.
				break;
			// 5.1 删除行为配置表重新创建 将主键修改为behaviorId taskId
			case 5:
				// Every stored behavior_config row is discarded; the recreated table starts empty.
				db.execSQL(DATABASE_DROP_BEHAVIORCONFIG);
				db.execSQL(DATABASE_CREATE_BEHAVIOR_CONFIG_NEW);
				break;
			// 5.2离线表主键名修改为 resId taskId
			case 6:
				// 删除离线表重新创建已适应最新字段
				db.execSQL(DATABASE_DROP_OFFLINE_RESOURCE);
				// Stored offline_resource rows are discarded, including the taskId column added in
				// case 4, which the new table declares itself.
				db.execSQL(DATABASE_CREATE_OFFLINE_RESOURCE_FOR_ADD_PRIMARYKEY);
				break;
				// 7 离线资源表(所有行为执行后的资源信息表)添加
			case 7:
				// Created with taskId and a single-column key on _id.
				db.execSQL(DATABASE_CREATE_OFFLINE_ALL_RESOURCE);
				break;
				// 8 任务信息表添加 完成量 总量字段
			case 8:
				// task_info exists here because any file at version 8 has already passed case 4.
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_TOTAL);
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_COMPLETE);
				break;
				// 9 心跳数据存储表
			case 9:
				db.execSQL(DATABASE_CREATE_HEART_BEAT_DATA);
				break;
				// 10 电话信息表
			case 10:
				db.execSQL(DATABASE_CREATE_PHONE_NUMBER_ENTITY);
				break;
				// 11 离线资源新加组织列 组织表
			case 11:
				// offline_all_resource exists because case 7 ran before this step.
				db.execSQL(DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATION);
				db.execSQL(DATABASE_ALTER_OFFLINE_ALL_RESOURCE_ADD_ORGANIZATIONNAME);
				db.execSQL(DATABASE_CREATE_ORGANIZATION);
				break;
				// 12 行为配置表 任务信息表字段增加
			case 12:
				// These ALTERs reach the behavior_config rebuilt in case 5, which has no such
				// columns yet.
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_STEPSORT);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPID);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_BEHAVIORGROUPNAME);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISEMBED);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_UPDATETIME);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_DISPATCHID);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_ISAPP);
				db.execSQL(DATABASE_ALTER_BEHAVIOR_CONFIG_ADD_TYPE);
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_TYPE);
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_FINISHEDDATE);
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_PLANSTR);
				break;
				// 13保养周期
			case 13:
				// Version 13 to 14.
				db.execSQL(DATABASE_CREATE_MAINTENANCECYCLE);
				break;
				// 14任务信息增加创建人 执行人姓名
			case 14:
				// Version 14 to 15; task_info gains two text columns.
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_CREATERNAME);
				db.execSQL(DATABASE_ALTER_TASKINFO_ADD_EXECUTORNAME);
				break;
				//15线路表
			case 15:
				// Version 15 to 16.
				db.execSQL(DATABASE_CREATE_LINE_ENTITY);
				break;
				//16电子围栏
			case 16:
				// Version 16 to 17.
				db.execSQL(DATABASE_CREATE_FENCE_ENTITY);
				break;
				//17维护人员
			case 17:
				// Last step, 17 to 18; a further change would go in case 18, with DATABASE_VERSION
				// set to 19 and the statement appended to onCreate.
				db.execSQL(DATABASE_CREATE_MAINTENANCE_MAN);
				break;
			// With versions 1 to 18 every i from 1 to 17 has its own case, so no value reaches
			// this branch; a value without a case runs no statement.
			default:
				break;
			}
		}
    }
}
