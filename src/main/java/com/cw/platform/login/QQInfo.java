package com.cw.platform.login;

/**
 * 腾讯QQ用户资料（get_user_info 成功应答）
 */
public class QQInfo {
}
