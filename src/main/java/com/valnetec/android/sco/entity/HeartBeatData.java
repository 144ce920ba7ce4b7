/*
 * Table-mapped record of one heartbeat payload keyed by _id, with a string state flag that marks
 * whether the payload has been uploaded.
 */
package com.valnetec.android.sco.entity;

import com.valnetec.android.sco.common.annotation.Id;
import com.valnetec.android.sco.common.annotation.Table;

@Table(name = "heart_beat_data")
public class HeartBeatData {
	@Id
	private String _id;
	private String data;
	private String state; // 0未上传 1已上传

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	// 数据导出时列表按toString()写出
	@Override
	public String toString() {
		return data;
	}
}
