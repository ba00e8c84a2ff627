/*
 * Response carrying an app's numeric id and a URL alongside what BaseResponse holds.
 */
package com.cw.platform.account;

public class ResponseAppInfo extends BaseResponse {
	private int appId;
	private String url;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
