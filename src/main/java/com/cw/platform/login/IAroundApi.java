/*
 * Builds the iAround authorization address and fetches a user's profile. fetchUserInfo runs the
 * request on a new thread and reports through LoginCallback from that thread. Network errors come
 * back as ERROR_NETWORK and unparsable bodies as PARSE_ERROR; any other result is decided by the
 * status field.
 */
package com.cw.platform.login;

import android.content.Context;

import com.cw.platform.model.IAround;
import com.cw.platform.net.NetUtils;
import com.cw.platform.util.ErrorCodes;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 遇见开放平台：授权页地址和个人资料接口
 */
public class IAroundApi {
    public static final String APP_KEY = "cw_iaround_1001";
    /** 授权回调地址，IAroundActivity 以 http://www.iaround.com 开头识别回调 */
    public static final String REDIRECT_URL = "http://www.iaround.com/oauth2/callback";
    private static final String AUTHORIZE_URL = "http://api.iaround.com/oauth2/authorize";
    private static final String USER_INFO_URL = "http://api.iaround.com/user/info";
    /** 令牌无效或过期，调用方重新授权 */
    public static final int TOKEN_INVALID = 200006;

    public static String getLoginUrl() {
        // response_type=token asks for the token to come back in the redirect itself. The redirect
        // address is encoded so that its own characters do not break this query.
        return AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=token&state=cw&redirect_uri="
                + NetUtils.encode(REDIRECT_URL);
    }

    /**
     * 取个人资料；status 200 为成功，其它为失败（200006 = 令牌失效）
     */
    public static void fetchUserInfo(Context context, final IAround iAround, final LoginCallback callback) {
        new Thread() {
            @Override
            public void run() {
                String body;
                try {
                    body = NetUtils.get(USER_INFO_URL + "?client_id=" + APP_KEY
                            + "&openid=" + NetUtils.encode(iAround.getOpenid())
                            + "&access_token=" + NetUtils.encode(iAround.getToken()));
                } catch (IOException e) {
                    // Returning here keeps the JSON step from running on a body that was never
                    // read.
                    callback.onFailure(ErrorCodes.ERROR_NETWORK, e.getMessage());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing status reads as 0, which falls through to onFailure with code 0.
                    int status = json.optInt("status", 0);
                    if (status == 200) {
                        // optJSONObject gives null when the user field is absent, so onSuccess can
                        // receive null.
                        callback.onSuccess(json.optJSONObject("user"));
                    } else {
                        callback.onFailure(status, json.optString("error_description", ""));
                    }
                } catch (JSONException e) {
                    callback.onFailure(ErrorCodes.PARSE_ERROR, e.getMessage());
                }
            }
        }.start();
    }
}
