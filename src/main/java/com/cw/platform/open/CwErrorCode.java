package com.cw.platform.open;

/**
 * 错误码
 * 
 */
public class CwErrorCode {
	/*
	 * 网络错误
	 */
	public static final int CW_NETWORK_ERROR = 100;

	/**
	 * 服务器正忙
	 */
	public static final int CW_SERVER_BUSY = 101;

	/**
	 * 授权验证失败
	 */
	public static final int CW_OAUTH_FAIL = 102;

	/**
	 * 取消登录
	 */
	public static final int CW_CANCEL_LOGIN = 103;

	/**
	 * 注销登录
	 */
	public static final int CW_LOGOUT = 104;

	/**
	 * 支付被取消
	 */
	public static final int CW_CANCEL_PAY = 105;
	
	/**
	 * 支付被完成
	 */
	public static final int CW_PAY_FINISH = 106;

	/**
	 * 成功
	 */
	public static final int CW_SUCCESS = 200;
}
