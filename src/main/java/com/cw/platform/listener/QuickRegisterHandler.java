/*
 * Handles the reply to a quick registration, which carries new account credentials together with a
 * session. onSuccess URL-decodes the body and, on status 200, fills a QuickRegisterInfo. It writes
 * the user id, the username and optionally the password to Prefs, sets the login type, saves the
 * record through AccountCache and then notifies the callback. Other statuses forward the server's
 * error code and errorMsg; malformed JSON or a missing error field gives ErrorCodes.PARSE_ERROR.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.session.AccountCache;
import com.cw.platform.account.QuickRegisterInfo;
import com.cw.platform.account.ResponseLogin.LoginType;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRegisterHandler implements ResponseListener {

    private ResultCallback callback;
    /**
     * Used for Prefs and AccountCache. Prefs writes are skipped when the context is null, but
     * AccountCache.saveLogin still receives it.
     */
    private Context context;

    public QuickRegisterHandler(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response, Object tag) {
        if (!StringUtils.isEmpty(response)) {
            try {
                response = URLDecoder.decode(response, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(response);
            int status = jsonObj.getInt("status");

            QuickRegisterInfo quickRegister = new QuickRegisterInfo();
            quickRegister.setStatus(status);
            if (200 == status) {
                quickRegister.setUserId(JsonUtil.getLong(jsonObj, "userid"));
                quickRegister.setUsername(JsonUtil.getString(jsonObj, "username"));
                quickRegister.setPassword(JsonUtil.getString(jsonObj, "password"));
                quickRegister.setAppServer(JsonUtil.getString(jsonObj, "appserver"));
                quickRegister.setAppPort(JsonUtil.getInt(jsonObj, "appport"));
                quickRegister.setSessionId(JsonUtil.getString(jsonObj, "sessionid"));
                // Both binding flags are true for any nonzero value.
                quickRegister.setBandPhoneFlag(JsonUtil.getInt(jsonObj, "bandphoneflag") != 0);
                quickRegister.setBandMailFlag(JsonUtil.getInt(jsonObj, "bandemailflag") != 0);
                quickRegister.setIconUrl(JsonUtil.getString(jsonObj, "iconurl"));
                quickRegister.setOpenid(JsonUtil.getString(jsonObj, "openid"));
                quickRegister.setTimestamp(JsonUtil.getLong(jsonObj, "timestamp"));
                quickRegister.setSign(JsonUtil.getString(jsonObj, "sign"));
                quickRegister.setToken(JsonUtil.getString(jsonObj, "token"));

                if (context != null) {
                    Prefs.getInstance(context).putLong("user_id", quickRegister.getUserId());
                    Prefs.getInstance(context).putString("username", quickRegister.getUsername());
                    // isSave defaults to true when it has never been set, so the password is
                    // stored unless that key holds false.
                    boolean isSave = Prefs.getInstance(context).getBoolean("isSave", true);
                    if (isSave) {
                        Prefs.getInstance(context).putString("password", quickRegister.getPassword());
                    }
                    // A freshly registered account starts with the bind-phone tip flag cleared.
                    Prefs.getInstance(context).putBoolean("tip_bind_phone", false);
                }

                // The login type is set after the JSON fields and before caching, so the saved
                // record carries LoginType.chuangwan.
                quickRegister.setLoginType(LoginType.chuangwan);

                // The account is cached before callback.onSuccess runs.
                AccountCache.saveLogin(context, quickRegister);
                callback.onSuccess(quickRegister);
            } else {
                quickRegister.setError(jsonObj.getInt("error"));
                // errorMsg is read strictly, so an error reply without it becomes a PARSE_ERROR.
                quickRegister.setErrorMsg(jsonObj.getString("errorMsg"));
                callback.onError(quickRegister.getError(), quickRegister.getErrorMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, Exception error) {
        callback.onError(errorCode, error.getMessage());
    }
}
