/*
 * Builds the QQ authorization address and wraps the two QQ lookups that follow it. fetchOpenid
 * turns an access token into an openid, and fetchUserInfo uses the token plus the openid for the
 * profile. Each lookup starts its own thread and answers through LoginCallback on that thread,
 * mapping IOException to ERROR_NETWORK and JSONException to PARSE_ERROR. QQActivity calls
 * fetchOpenid right after authorization; fetchUserInfo needs both values already set on the QQ
 * object.
 */
package com.cw.platform.login;

import android.content.Context;

import com.cw.platform.model.QQ;
import com.cw.platform.net.NetUtils;
import com.cw.platform.util.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 腾讯QQ互联：授权页地址、openid 查询和用户资料接口
 */
public class QQApi {
    public static final String APP_ID = "cw_qq_1001";
    /** 授权回调地址，QQActivity 以此识别回调 */
    public static final String REDIRECT_URL = "http://graph.qq.com/oauth2.0/callback";
    private static final String AUTHORIZE_URL = "http://graph.qq.com/oauth2.0/authorize";
    private static final String ME_URL = "http://graph.qq.com/oauth2.0/me";
    private static final String USER_INFO_URL = "http://graph.qq.com/user/get_user_info";

    public static String getLoginUrl() {
        // scope=get_user_info requests the permission that fetchUserInfo uses.
        return AUTHORIZE_URL + "?response_type=token&scope=get_user_info&client_id=" + APP_ID
                + "&redirect_uri=" + NetUtils.encode(REDIRECT_URL);
    }

    /**
     * 用 access_token 查 openid（应答形如 callback( {"client_id":..,"openid":..} );），成功时回调 openid 字符串
     */
    public static void fetchOpenid(final String accessToken, final LoginCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String body = NetUtils.get(ME_URL + "?access_token=" + NetUtils.encode(accessToken));
                    // The answer is a JSON object wrapped in a callback call. For callback(
                    // {"openid":"x"} ); the first { and the last } cut out {"openid":"x"}.
                    int start = body.indexOf('{');
                    int end = body.lastIndexOf('}');
                    // Without a matching pair of braces the whole body is parsed, and a body that
                    // cannot be parsed ends in PARSE_ERROR.
                    JSONObject json = new JSONObject(start >= 0 && end > start ? body.substring(start, end + 1) : body);
                    String openid = json.optString("openid", "");
                    if (openid.length() > 0) {
                        callback.onSuccess(openid);
                    } else {
                        // The server's error code is used when present, and ERROR_AUTH_FAIL
                        // otherwise.
                        callback.onFailure(json.optInt("error", ErrorCodes.ERROR_AUTH_FAIL),
                                json.optString("error_description", ""));
                    }
                } catch (IOException e) {
                    callback.onFailure(ErrorCodes.ERROR_NETWORK, e.getMessage());
                } catch (JSONException e) {
                    callback.onFailure(ErrorCodes.PARSE_ERROR, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 取用户资料：ret 为 0 时回调 QQInfo，否则 onFailure(ret, msg)
     */
    public static void fetchUserInfo(Context context, final QQ qq, final LoginCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(NetUtils.get(USER_INFO_URL + "?oauth_consumer_key=" + APP_ID
                            + "&access_token=" + NetUtils.encode(qq.getAccessToken())
                            + "&openid=" + NetUtils.encode(qq.getOpenid())));
                    // A missing ret reads as -1, so an answer without it counts as a failure.
                    int ret = json.optInt("ret", -1);
                    if (ret == 0) {
                        callback.onSuccess(new QQInfo());
                    } else {
                        callback.onFailure(ret, json.optString("msg", ""));
                    }
                } catch (IOException e) {
                    callback.onFailure(ErrorCodes.ERROR_NETWORK, e.getMessage());
                } catch (JSONException e) {
                    callback.onFailure(ErrorCodes.PARSE_ERROR, e.getMessage());
                }
            }
        }.start();
    }
}
