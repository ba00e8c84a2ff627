/*
 * Response carrying one page of App entries together with the total page count, alongside what
 * BaseResponse holds.
 */
package com.cw.platform.account;

import com.cw.platform.model.App;

import java.util.List;

public class ResponseApps extends BaseResponse{
	private int totalPage;//总页数
	/**
	 * Apps on the returned page; null until set.
	 */
	private List<App> apps;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<App> getApps() {
		return apps;
	}

	public void setApps(List<App> apps) {
		this.apps = apps;
	}

}
