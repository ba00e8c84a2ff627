/*
 * Handles the QQ step of the web authorization flow. The parent page loads loginUrl(), and
 * onAuthorized receives the redirect address. The token is read from the callback parameters. When
 * a token is present, QQApi.fetchOpenid looks up the openid on a worker thread, and then one QQ
 * object is passed to deliver under the key qq. An empty or missing token marks a failed login.
 */
package com.cw.platform.activity;

import android.view.View;

import com.cw.platform.login.LoginCallback;
import com.cw.platform.login.QQApi;
import com.cw.platform.model.QQ;
import com.cw.platform.util.Logger;

/**
 * 腾讯QQ授权页：授权回调带回 access_token，再查 openid，
 * 以结果码 768 返回（from_page=1 或以 startActivityForResult 打开时），否则带着资料打开 PlLoginActivity
 */
public class QQActivity extends OAuthWebActivity {
    public static final int RESULT_CODE_LOGIN = 0x300;

    public static final String QQ_KEY = "qq";

    private boolean authorized;

    public QQActivity() {
        super("QQ登录", QQApi.REDIRECT_URL, RESULT_CODE_LOGIN);
    }

    @Override
    protected String loginUrl() {
        return QQApi.getLoginUrl();
    }

    /** 解析回调地址中的 access_token；有令牌时再查 openid，之后交回调用方 */
    @Override
    protected void onAuthorized(String url) {
        // The flag lets the body run only once, so a repeated redirect starts no second openid
        // request and no second delivery.
        if (authorized) {
            return;
        }
        authorized = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        webView.setVisibility(View.INVISIBLE);
        final QQ qq = new QQ();
        qq.setAccessToken(callbackParams(url).get("access_token"));
        if (qq.getAccessToken() == null || qq.getAccessToken().length() == 0) {
            deliver(QQ_KEY, qq);
            return;
        }
        showLoading(null);
        QQApi.fetchOpenid(qq.getAccessToken(), new LoginCallback() {
            @Override
            public void onSuccess(Object obj) {
                qq.setOpenid((String) obj);
                hideLoading();
                deliver(QQ_KEY, qq);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.i(TAG, "openid失败" + code + " " + msg);
                // Clearing the token makes an openid failure look to the receiver like the
                // no-token case above.
                qq.setAccessToken("");
                hideLoading();
                deliver(QQ_KEY, qq);
            }
        });
    }
}
