/*
 * Read-only notice list entry with its own _id, a separate noticeId, type, content, alias,
 * creation date and creator. isRead is a string, so checks on it must use string equality rather
 * than a boolean test.
 */
package com.valnetec.android.sco.entity;

public class NoticeItem {
	private String _id;
	private String noticeId;
	private String type;
	private String content;
	private String alias;
	private String createDate;
	private String createUser;
	private String isRead; // "1"已读 "0"未读

	public String get_id() {
		return _id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getAlias() {
		return alias;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getIsRead() {
		return isRead;
	}
}
