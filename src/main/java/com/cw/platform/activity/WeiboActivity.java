/*
 * Handles the Weibo step of the web authorization flow. loginUrl() gives the page to load.
 * onAuthorized turns the redirect address into a Weibo object holding the token, uid, lifetime and
 * the time it was built, then passes it to deliver under the key weibo. No further network call is
 * made here.
 */
package com.cw.platform.activity;

import android.view.View;

import com.cw.platform.login.WeiboApi;
import com.cw.platform.model.Weibo;
import com.cw.platform.util.Logger;

import java.util.Map;

/**
 * 新浪微博授权页：授权回调带回 access_token、expires_in、uid，
 * 以结果码 512 返回（from_page=1 或以 startActivityForResult 打开时），否则带着资料打开 PlLoginActivity
 */
public class WeiboActivity extends OAuthWebActivity {
    public static final int RESULT_CODE_LOGIN = 0x200;

    public static final String WEIBO_KEY = "weibo";

    public WeiboActivity() {
        super("新浪微博登录", WeiboApi.REDIRECT_URL, RESULT_CODE_LOGIN);
    }

    @Override
    protected String loginUrl() {
        return WeiboApi.getLoginUrl();
    }

    /** 解析回调地址（参数在 # 或 ? 之后）并交回调用方 */
    @Override
    protected void onAuthorized(String url) {
        // Skips a redirect that arrives while the page is already finishing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        webView.setVisibility(View.INVISIBLE);
        Map<String, String> params = callbackParams(url);
        Weibo weibo = new Weibo();
        weibo.setToken(params.get("access_token"));
        weibo.setUid(params.get("uid"));
        if (params.containsKey("expires_in")) {
            try {
                // For example, expires_in=7200 gives 7200000; a non-numeric value is only logged
                // and the lifetime stays unset.
                weibo.setExpiresIn(Long.parseLong(params.get("expires_in")) * 1000L); // 秒 → 毫秒
            } catch (NumberFormatException e) {
                Logger.i(TAG, "expires_in=" + params.get("expires_in"));
            }
        }
        weibo.setTimestamp(System.currentTimeMillis());
        deliver(WEIBO_KEY, weibo);
    }
}
