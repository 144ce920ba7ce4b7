/*
 * Shares one writable SQLiteDatabase among callers through a static singleton and a reference
 * count. openDatabase raises the count and opens the database on the first call. closeDatabase
 * lowers it and closes the database at zero, so each openDatabase must be paired with exactly one
 * closeDatabase.
 */
package com.valnetec.android.sco.common.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DataBaseManager {
	
	private static AtomicInteger mOpenCounter = new AtomicInteger();
	
	private static DataBaseManager instance;
	private SQLiteDatabase mDatabase;
	private ScoSqlData mDatabaseHelper;
	
	/**
	 * The helper is stored only when the instance is first created; helpers passed on later calls
	 * are ignored.
	 */
	public static DataBaseManager getInstance(ScoSqlData helper){
		if (instance == null) {
            instance = new DataBaseManager();
            instance.mDatabaseHelper = helper;
            mOpenCounter.set(0);
        }
		return instance;
	}
	
	private DataBaseManager(){}
	
	public static synchronized SQLiteDatabase openDatabase(ScoSqlData helper) {
		
		getInstance(helper);
	
		//100毫秒检查一次，知道mDatabase被其他的线程释放掉
		while(instance.mDatabase != null && instance.mDatabase.isOpen() && 
			instance.mDatabase.isDbLockedByOtherThreads()){
			try{
				// wait releases the DataBaseManager.class monitor held by this static synchronized
				// method, so closeDatabase can run during each 100 ms pause.
				DataBaseManager.class.wait(100);
			}catch(Exception e){
			}
		}
		
		// Also reopens when an earlier open failed and left mDatabase null.
		if (mOpenCounter.incrementAndGet() == 1 || instance.mDatabase == null) {
			try{
				// Opening new database
				instance.mDatabase = instance.mDatabaseHelper.getWritableDatabase();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return instance.mDatabase;
	}

	public static synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			if(instance != null && instance.mDatabase != null){
				instance.mDatabase.close();
			}

		}
	}
	
}
