/*
 * Records one file-caching attempt: file id, result code, local path and file type. All four are
 * set in the constructor, and there are no setters.
 */
package com.valnetec.android.sco.entity;

/**
 * 用于记录缓存到本地文件的结果. 
 */
public class FileNetResult {

	/** 0-成功 */
	int resultCode;
	String id; // 文件id
	String path; // 缓存本地文件路径

	FileType mFileType;

	public FileNetResult(String id, int resultCode, String path, FileType mFileType) {
		this.id = id;
		this.resultCode = resultCode;
		this.path = path;
		this.mFileType = mFileType;
	}
	
	public FileType getFileType() {
		return mFileType;
	}

	public String getId() {
		return id;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getPath() {
		// The path may only be read after a successful attempt; any nonzero result code throws
		// IllegalStateException.
		if (resultCode != 0) { throw new IllegalStateException(
				"resultCode != 0, There is no path"); }
		return path;
	}
}
