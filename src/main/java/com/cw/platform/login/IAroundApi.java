package com.cw.platform.login;

import android.content.Context;

import com.cw.platform.model.IAround;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 遇见开放平台：授权页地址和个人资料接口
 */
public class IAroundApi {
    private static final String TAG = "IAroundApi";

    public static final String APP_KEY = "cw_iaround_1001";
    /** 授权回调地址，IAroundActivity 以 http://www.iaround.com 开头识别回调 */
    public static final String REDIRECT_URL = "http://www.iaround.com/oauth2/callback";
    private static final String AUTHORIZE_URL = "http://api.iaround.com/oauth2/authorize";
    private static final String USER_INFO_URL = "http://api.iaround.com/user/info";
    /** 令牌无效或过期，调用方重新授权 */
    public static final int TOKEN_INVALID = 200006;

    public static String getLoginUrl() {
        return AUTHORIZE_URL + "?client_id=" + APP_KEY + "&response_type=token&state=cw&redirect_uri="
                + encode(REDIRECT_URL);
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
                    body = get(USER_INFO_URL + "?client_id=" + APP_KEY + "&openid=" + encode(iAround.getOpenid())
                            + "&access_token=" + encode(iAround.getToken()));
                } catch (IOException e) {
                    callback.onFailure(ErrorCodes.ERROR_NETWORK, e.getMessage());
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.optInt("status", 0);
                    if (status == 200) {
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

    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** 三个第三方接口共用的 GET：返回正文（错误状态码时返回错误正文） */
    static String get(String url) throws IOException {
        Logger.i(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
