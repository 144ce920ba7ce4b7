/*
 * Response envelope with an error code, an error message and a raw Gson JsonElement payload that
 * the caller converts.
 */
package com.valnetec.android.sco.entity;

import com.google.gson.JsonElement;

public class JsonResponse {
	private String errno;
	private String errmsg;
	private JsonElement data;

	public String getErrno() {
		return errno;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public JsonElement getData() {
		return data;
	}
}
