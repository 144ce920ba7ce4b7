package com.valnetec.android.sco.entity;

public enum FileType {
	/** 拍照 */
	PHOTO,
	/** 录音 */
	RECORDER,
	/** 摄像 */
	VIDEO,
	/** 未知文件类型*/
	UNKNOW,
	/** office 文件 */
	WORD,
	/**
	 * Adding constants before existing ones changes their ordinal() values.
	 */
	TXT,
	PPT,
	PDF,
	EXCEL;
	
}
