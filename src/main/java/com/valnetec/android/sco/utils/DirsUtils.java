/*
 * Builds absolute paths under an app folder on external storage and creates the folders on demand.
 * Each subfolder getter first calls getApplicationRootPath, which creates the root with mkdirs.
 * ensureDirExist then creates only the last level with mkdir, which relies on that parent already
 * existing. The results of mkdirs and mkdir are not checked.
 */
package com.valnetec.android.sco.utils;

import android.os.Environment;

import java.io.File;

/******************************************************************************
 * Description: app directories
 ******************************************************************************/

public final class DirsUtils {

	// app inside directory
	private static final String APP_ROOT = "/valnetec_cso";// app sdcard root

	/**
	 * Throwing here blocks instantiation even through reflection, so the class can only be used
	 * through its static methods.
	 */
	private DirsUtils() {
		super();
		throw new RuntimeException("Don't instantiate this class");
	}

	/**
	 * Gets absolute path of sdcard
	 * 
	 * @return the absolute path
	 */
	public static String getSdcardRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Gets the absolute path of app.
	 * 
	 * @return the absolute path
	 */
	public static String getApplicationRootPath() {
		String path = getSdcardRootPath() + APP_ROOT;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return path;
	}

	public static String getApplicationPicturePath() {
		String path = getApplicationRootPath() + "/picture";
		ensureDirExist(path);
		return path;
	}

	public static String getApplicationRecorderPath() {
		String path = getApplicationRootPath() + "/recorder";
		ensureDirExist(path);
		return path;
	}

	public static String getApplicationVideoPath() {
		String path = getApplicationRootPath() + "/video";
		ensureDirExist(path);
		return path;
	}
	/**
	 * 缓存路径
	 */
	public static String getApplicationCachePath() {
		String path = getApplicationRootPath() + "/cache";
		ensureDirExist(path);
		return path;
	}
	/**
	 * Gets application log path.
	 * 
	 * @return the Log path
	 */
	public static String getApplicationLogPath(){
		String path = getApplicationRootPath() + "/log";
		ensureDirExist(path);
		return path;
	}

	public static void ensureDirExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Returns the text after the last "/", for example "a/b/c.jpg" gives "c.jpg". A path with no
	 * slash is returned whole. String.split drops trailing empty parts, so "a/b/" gives "b".
	 */
	public static String getFileNameByPath(String filePath) {
		String[] temp = filePath.split("/");
		return temp[temp.length - 1];
	}

}
