/*
 * Plain holder for a login's openId, token and username, with getters, setters and a toString that
 * prints all three fields, token included.
 */
package com.cw.platform.open;

/**
 * 登录帐号信息
 */
public class CwLogin {
	/**
	 * openId
	 */
	private String openId;
	/**
	 * 口令
	 */
	private String token;
	/**
	 * 用户名
	 */
	private String username;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Fields that are null print as "null".
		return "CwLogin [openId=" + openId + ",token=" + token + ",username="
				+ username + "]";
	}
}
