/*
 * Adds a read-only int total count to the shared JSON response envelope.
 */
package com.valnetec.android.sco.entity;

public class JsonPageResponse extends JsonResponse {
	private int total;

	public int getTotal() {
		return total;
	}
}
