package com.cw.platform.account;

/**
 * 一键注册 / 手机注册的结果：登录信息加上服务器分配的密码。
 */
public class QuickRegisterInfo extends ResponseLogin {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
