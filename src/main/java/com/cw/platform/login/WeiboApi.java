/*
 * Builds the Weibo authorization address and fetches a user's profile on a new thread, reporting
 * through LoginCallback from that thread. Any readable JSON answer, error answers included,
 * reaches onSuccess as a WeiboInfo, so the receiver has to check getId() and getError().
 */
package com.cw.platform.login;

import android.content.Context;

import com.cw.platform.model.Weibo;
import com.cw.platform.net.NetUtils;
import com.cw.platform.util.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 新浪微博开放平台：授权页地址和用户资料接口
 */
public class WeiboApi {
    public static final String APP_KEY = "cw_weibo_1001";
    /** 授权回调地址，WeiboActivity 以此识别回调 */
    public static final String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";
    private static final String AUTHORIZE_URL = "http://api.weibo.com/oauth2/authorize";
    private static final String USER_SHOW_URL = "http://api.weibo.com/2/users/show.json";

    public static String getLoginUrl() {
        // display=mobile asks for the phone layout of the authorization page, and
        // response_type=token returns the token in the redirect.
        return AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=token&display=mobile&redirect_uri="
                + NetUtils.encode(REDIRECT_URL);
    }

    /**
     * 取用户资料：应答（含错误应答）交给 onSuccess 的 WeiboInfo，网络或解析失败走 onFailure
     */
    public static void fetchUserInfo(Context context, final Weibo weibo, final LoginCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String body;
                try {
                    body = NetUtils.get(USER_SHOW_URL + "?access_token=" + NetUtils.encode(weibo.getToken())
                            + "&uid=" + NetUtils.encode(weibo.getUid()));
                } catch (IOException e) {
                    callback.onFailure(ErrorCodes.ERROR_NETWORK, e.getMessage());
                    // Returning here keeps the parse step from running without a body.
                    return;
                }
                try {
                    callback.onSuccess(new WeiboInfo(new JSONObject(body)));
                } catch (JSONException e) {
                    callback.onFailure(ErrorCodes.PARSE_ERROR, e.getMessage());
                }
            }
        }.start();
    }
}
