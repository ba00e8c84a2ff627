/*
 * Holds the result of a login and round-trips it as text. The String constructor reads
 * "&"-separated key=value pairs into the fields, and toString writes the same keys back, so a
 * saved login string can be parsed again. The login kind is a LoginType, whose fromName turns any
 * unrecognized name into none instead of failing. Two keys are short forms: bv sets bindPhoneFlag
 * and mn sets msgNum.
 */
package com.cw.platform.account;

import com.cw.platform.util.StringUtils;

public class ResponseLogin extends BaseResponse {
	private long userId; // 用户Id
	private String username; // 用户名
	private String appServer; // 应用接口服务域名地址
	private int appPort; // 应用接口服务端口
	private String sessionId; // 会话Id
	private boolean bandPhoneFlag; // 是否绑定手机号
	private boolean bandMailFlag; // 是否绑定邮箱
	private String openid;
	private String iconUrl;
	private String phone;
	private String email;
	private String nickName; // 昵称
	/**
	 * Starts as none until set or read back by the String constructor.
	 */
	private LoginType loginType = LoginType.none;
	private long timestamp;
	private String sign;
	private String token;
	/**
	 * Serialized under the short key bv, and kept apart from bandPhoneFlag, which has its own key.
	 */
	private boolean bindPhoneFlag;
	/**
	 * Serialized under the short key mn.
	 */
	private int msgNum;

	/**
	 * 登录类型
	 */
	public static enum LoginType {
		none, // 未登录
		chuangwan, // 平台账号
		iaround, // 爱趣玩
		qq, // QQ登录类型
		weibo;// 微博登录类型

		/**
		 * valueOf matches the constant name exactly, so "qq" gives qq while "QQ" gives none. A
		 * null name makes valueOf throw, which is caught the same way and also gives none.
		 */
		public static LoginType fromName(String name) {
			LoginType ltEnum = LoginType.none;
			try {
				ltEnum = LoginType.valueOf(name);
			} catch (Exception e) {
			}
			return ltEnum;
		}
	}

	public ResponseLogin() {
		
	}

	/**
	 * Example: "userId=42&username=user1&bv=true&mn=3&loginType=qq" sets userId 42, username
	 * "user1", bindPhoneFlag true, msgNum 3 and loginType qq. Fields without a pair keep their
	 * defaults, and a string that StringUtils.isEmpty reports empty leaves all of them untouched.
	 */
	public ResponseLogin(String infoStr) {
		this();
		if (!StringUtils.isEmpty(infoStr)) {
			// Values must not contain "&", since each "&" starts a new pair. Keys are matched
			// case-sensitively, unknown ones are ignored, and a repeated key keeps its last value.
			String[] arrs = infoStr.split("&");
			for (String ltr : arrs) {
				// "key=" is skipped. The value runs to the end of the pair, so "sign=abc==" stores
				// "abc==".
				String[] kv = ltr.split("=", 2);
				if (kv.length == 2 && kv[1].length() > 0) {
					if ("userId".equals(kv[0])) {
						// userId, appPort, timestamp and mn are parsed as numbers, so a malformed
						// value throws NumberFormatException out of the constructor.
						this.userId = Long.parseLong(kv[1]);
					} else if ("username".equals(kv[0])) {
						this.username = kv[1];
					} else if ("appServer".equals(kv[0])) {
						this.appServer = kv[1];
					} else if ("appPort".equals(kv[0])) {
						this.appPort = Integer.parseInt(kv[1]);
					} else if ("sessionId".equals(kv[0])) {
						this.sessionId = kv[1];
					} else if ("bandPhoneFlag".equals(kv[0])) {
						// Boolean.parseBoolean gives true only for "true" in any letter case and
						// false for anything else, without throwing.
						this.bandPhoneFlag = Boolean.parseBoolean(kv[1]);
					} else if ("bandMailFlag".equals(kv[0])) {
						this.bandMailFlag = Boolean.parseBoolean(kv[1]);
					} else if ("openid".equals(kv[0])) {
						this.openid = kv[1];
					} else if ("iconUrl".equals(kv[0])) {
						this.iconUrl = kv[1];
					} else if ("phone".equals(kv[0])) {
						this.phone = kv[1];
					} else if ("email".equals(kv[0])) {
						this.email = kv[1];
					} else if ("nickName".equals(kv[0])) {
						this.nickName = kv[1];
					} else if ("timestamp".equals(kv[0])) {
						this.timestamp = Long.parseLong(kv[1]);
					} else if ("sign".equals(kv[0])) {
						this.sign = kv[1];
					} else if ("bv".equals(kv[0])) {
						this.bindPhoneFlag = Boolean.parseBoolean(kv[1]);
					} else if ("mn".equals(kv[0])) {
						this.msgNum = Integer.parseInt(kv[1]);
					} else if ("token".equals(kv[0])) {
				    	this.token = kv[1];
				    } else if ("loginType".equals(kv[0])) {
						// An unknown name falls back to none rather than failing the whole parse.
						this.loginType = LoginType.fromName(kv[1]);
					}
				}
			}
		}
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAppServer() {
		return appServer;
	}

	public void setAppServer(String appServer) {
		this.appServer = appServer;
	}

	public int getAppPort() {
		return appPort;
	}

	public void setAppPort(int appPort) {
		this.appPort = appPort;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isBandPhoneFlag() {
		return bandPhoneFlag;
	}

	public void setBandPhoneFlag(boolean bandPhoneFlag) {
		this.bandPhoneFlag = bandPhoneFlag;
	}

	public boolean isBandMailFlag() {
		return bandMailFlag;
	}

	public void setBandMailFlag(boolean bandMailFlag) {
		this.bandMailFlag = bandMailFlag;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public LoginType getLoginType() {
		return loginType;
	}

	public void setLoginType(LoginType loginType) {
		this.loginType = loginType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isBindPhoneFlag() {
		return bindPhoneFlag;
	}

	public void setBindPhoneFlag(boolean bindPhoneFlag) {
		this.bindPhoneFlag = bindPhoneFlag;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(int msgNum) {
		this.msgNum = msgNum;
	}

	/**
	 * Writes the keys the String constructor reads, so the cached login is restored by parsing
	 * this output again.
	 */
	@Override
	public String toString() {
		// A null loginType is written as "null", which fromName reads back as none. Null text
		// fields go through orEmpty and are skipped on reload, so they stay null.
		return "userId=" + userId + "&username=" + orEmpty(username) + "&appServer="
				+ orEmpty(appServer) + "&appPort=" + appPort + "&sessionId="
				+ orEmpty(sessionId) + "&bandPhoneFlag=" + bandPhoneFlag
				+ "&bandMailFlag=" + bandMailFlag + "&openid=" + orEmpty(openid)
				+ "&loginType=" + loginType + "&iconUrl=" + orEmpty(iconUrl)
				+ "&phone=" + orEmpty(phone) + "&email=" + orEmpty(email) + "&nickName="
				+ orEmpty(nickName) + "&timestamp=" + timestamp + "&sign=" + orEmpty(sign)
				+ "&bv=" + bindPhoneFlag + "&mn=" + msgNum
				+ "&token=" + orEmpty(token);
	}

	/**
	 * Keeps null text from being written as "null", which the parser would store as a real value.
	 */
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

}
