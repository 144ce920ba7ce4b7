/*
 * Notice record whose title, content, author name, int type and release Date have getters only.
 * The check field is the one value that can be changed after the object is built, which lets a
 * list mark entries selected or cleared.
 */
package com.valnetec.android.sco.entity;

import java.util.Date;

public class AlreadyNoticeItem {
	private String _id;
	private String title;
	private String content;
	private String userName;
	private int type;
	private Date releaseTime;
	private String check; // 勾选时为本条_id，未勾选为""

	public String get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public int getType() {
		return type;
	}

	public Date getReleaseTime() {
		return releaseTime;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}
}
