/*
 * Read-only notice detail with title, content, release time and type as strings. Its attachments
 * are kept as a raw Gson JsonArray that starts empty.
 */
package com.valnetec.android.sco.entity;

import com.google.gson.JsonArray;

public class NoticeDetailItem {
	private String title;
	private String content;
	private String releaseTime;
	private String type;
	private JsonArray attachments = new JsonArray();

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public String getType() {
		return type;
	}

	public JsonArray getAttachments() {
		return attachments;
	}
}
