/*
 * Turns a login server response into a ResponseLogin, caches it, and reports the outcome to the
 * ResultCallback. onSuccess URL-decodes the body and parses it as JSON. On status 200 it fills the
 * login fields, stores the user id in Prefs and saves the login through AccountCache before
 * calling callback.onSuccess. Any other status sends the error code and message to
 * callback.onError, and so do JSON parse failures and transport errors passed to onError.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.account.ResponseLogin;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;
import com.cw.platform.session.AccountCache;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录响应处理器。
 * 
 */
public class LoginResponseHandler implements ResponseListener {
    
    /** 上下文 */
    private Context context;
    
    /** 回调 */
    private ResultCallback callback;
    
    /**
     * 创建一个登录响应处理器。
     * 
     * @param context 上下文
     * @param callback 回调
     */
    public LoginResponseHandler(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }
    
    @Override
    public void onSuccess(String response, Object param) {
        if (!StringUtils.isEmpty(response)) {
        	try {
                // If decoding throws, the failure is only logged and the undecoded response is
                // parsed as it stands.
                response = URLDecoder.decode(response, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        try {
            JSONObject jsonObj = new JSONObject(response);
            // getInt throws JSONException when "status" is missing or not a number, which leads to
            // the PARSE_ERROR branch below.
            int status = jsonObj.getInt("status");
            
            ResponseLogin login = new ResponseLogin();
            login.setStatus(status);
            
            if (200 == status) {
                login.setUserId(JsonUtil.getLong(jsonObj, "userid"));
                login.setAppServer(JsonUtil.getString(jsonObj, "appserver"));
                login.setAppPort(JsonUtil.getInt(jsonObj, "appport"));
                login.setSessionId(JsonUtil.getString(jsonObj, "sessionid"));
                // The two band flags are read differently: bandphoneflag is true only when it is
                // exactly 1, while bandemailflag is true for any nonzero value, so a value of 2
                // gives false for the phone and true for the mail.
                login.setBandPhoneFlag(JsonUtil.getInt(jsonObj, "bandphoneflag") == 1);
                login.setBandMailFlag(JsonUtil.getInt(jsonObj, "bandemailflag") != 0);
                login.setIconUrl(JsonUtil.getString(jsonObj, "iconurl"));
                login.setPhone(JsonUtil.getString(jsonObj, "phone"));
                login.setEmail(JsonUtil.getString(jsonObj, "email"));
                login.setOpenid(JsonUtil.getString(jsonObj, "openid"));
                login.setTimestamp(JsonUtil.getLong(jsonObj, "timestamp"));
                login.setSign(JsonUtil.getString(jsonObj, "sign"));
                login.setUsername(JsonUtil.getString(jsonObj, "username"));
                login.setBindPhoneFlag(JsonUtil.getInt(jsonObj, "bv") != 0);
                login.setMsgNum(JsonUtil.getInt(jsonObj, "mn"));
                login.setToken(JsonUtil.getString(jsonObj, "token"));
                // Without a context the user id is not written to Prefs, but the login is still
                // passed to saveLogin below.
                if (context != null) {
                	Prefs.getInstance(context)
    	        	.putLong("user_id", login.getUserId());
                }
                //登录
                login.setLoginType(ResponseLogin.LoginType.chuangwan);
                // saveLogin persists login.toString() and replaces the in-memory login, so a later
                // AccountCache.getLoginInfo returns this object. It runs before the callback, so
                // the callback already sees the new session.
                AccountCache.saveLogin(context, login);
                
                callback.onSuccess(login);
            } else {
                // These strict getters throw JSONException when "error" or "errorMsg" is absent,
                // so such a failure is reported as PARSE_ERROR instead.
                login.setError(jsonObj.getInt("error"));
                login.setErrorMsg(jsonObj.getString("errorMsg"));
                
                callback.onError(login.getError(), login.getErrorMsg());
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ErrorCodes.PARSE_ERROR, e.getMessage());
        }
    }
    
    @Override
    public void onError(int errorCode, Exception e) {
        // Transport failures keep their error code and pass on only the exception's message.
        callback.onError(errorCode, e.getMessage());
    }
}
