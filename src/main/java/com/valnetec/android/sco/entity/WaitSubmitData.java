/*
 * Row of the wait_submit_data table holding a command string waiting to be submitted, keyed by
 * uuid, with a submit flag and the owning user id.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "wait_submit_data")
public class WaitSubmitData {
	/**
	 * Primary key; starts null, so callers assign it through setUuid before the row is stored.
	 */
	@Id
	private String uuid;
	/**
	 * Kept as text; building and reading the command it encodes happens outside this class.
	 */
	private String dataNetCommandStr;
	private int isSubmit; // 0待提交 1已提交
	private String userId;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDataNetCommandStr() {
		return dataNetCommandStr;
	}

	public void setDataNetCommandStr(String dataNetCommandStr) {
		this.dataNetCommandStr = dataNetCommandStr;
	}

	public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
