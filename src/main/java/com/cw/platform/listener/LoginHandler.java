/*
 * Applies a login reply to the cached ResponseLogin and hands it to the callback. onSuccess
 * URL-decodes the body. On status 200 it overwrites the session fields on the object returned by
 * AccountCache.getLoginInfo and records the user id in Prefs. Any other status forwards the server
 * error code with an empty message.
 */
package com.cw.platform.listener;

import android.content.Context;

import com.cw.platform.session.AccountCache;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.JsonUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler implements ResponseListener {

	private ResultCallback callback;
	private Context context;

	public LoginHandler(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String result, Object tag) {
		if (!StringUtils.isEmpty(result)) {
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			int status = jsonObj.getInt("status");
			if (200 == status) {
				// Fields are written onto the object AccountCache returns rather than onto a new
				// instance.
				ResponseLogin login = AccountCache.getLoginInfo(context);

				login.setStatus(status);
				login.setUserId(JsonUtil.getLong(jsonObj, "userid"));
				login.setAppServer(JsonUtil.getString(jsonObj, "appserver"));
				login.setAppPort(JsonUtil.getInt(jsonObj, "appport"));
				login.setSessionId(JsonUtil.getString(jsonObj, "sessionid"));
				// Phone binding is true only when the flag is exactly 1, while mail binding is
				// true for any nonzero value. A flag of 2 therefore gives false for phone and true
				// for mail.
				login.setBandPhoneFlag(JsonUtil.getInt(jsonObj, "bandphoneflag") == 1);
				login.setBandMailFlag(JsonUtil.getInt(jsonObj, "bandemailflag") != 0);
				login.setOpenid(JsonUtil.getString(jsonObj, "openid"));
				login.setTimestamp(JsonUtil.getLong(jsonObj, "timestamp"));
				login.setSign(JsonUtil.getString(jsonObj, "sign"));

				// Prefs is skipped when there is no context, but the callback still fires.
				if (context != null) {
					Prefs.getInstance(context).putLong("user_id", login.getUserId());
				}
				callback.onSuccess(login);
			} else {
				callback.onError(jsonObj.getInt("error"), "");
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
