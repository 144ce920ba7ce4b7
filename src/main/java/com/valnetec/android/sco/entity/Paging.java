/*
 * Mutable page cursor holding a fixed page size, the current page number and the total count
 * reported by the server.
 */
package com.valnetec.android.sco.entity;

/**
 * 分页状态：nextPage()在每次请求前调用，第一次请求页码为1；total小于0表示尚未取得服务端总数
 */
public class Paging {
	private int pageSize;
	private int pageNumber;
	private int total = -1;

	public Paging(int pageSize, int pageNumber) {
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void nextPage() {
		pageNumber++;
	}

	/**
	 * Sets the page to 0, not 1, so the following nextPage call moves to page 1; new Paging(20, 0)
	 * starts the same way.
	 */
	public void reset() {
		pageNumber = 0;
		total = -1;
	}
}
