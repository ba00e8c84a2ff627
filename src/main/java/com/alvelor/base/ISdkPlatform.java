package com.alvelor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's view of an operator's SDK platform. This plain class is the platform with no SDK: the
 * lifecycle calls do nothing, there is no login or user centre, and exit and back are left to the
 * game. A platform overrides what its SDK handles.
 */
public class ISdkPlatform {
	private static final String TAG = "ISdkPlatform";

	/** Functions a platform supports beyond the common calls. */
	public enum SdkFuncTypes {
		COMBINE_LOGIN_COMPLETE_PARAM,
	}

	/** Filled by loginComplete from the game's JSON. */
	public static class LoginInfo {
		public String strServerId = "";
		public String strServerName = "";
		public String strUserName = "";
		public String strUserLevel = "";
		public boolean bIsFirstLogin = false;
	}

	/** Filled by pay from the game's JSON; the price is in cents. */
	public static class PayDescInfo {
		public String strGoodsPrice = "";
		public String strAccountId = "";
		public String strOrderId = "";
		public String strServerId = "";
		public String strGoodName = "";
	}

	protected static Activity sContext = null;
	protected Set<SdkFuncTypes> msetSdkFunc = EnumSet.noneOf(SdkFuncTypes.class);
	protected LoginInfo mLoginInfo = new LoginInfo();
	protected PayDescInfo mPayDescInfo = new PayDescInfo();

	/** Returns false to stop the game's start. */
	public boolean onActivityCreate(Activity activity, Bundle savedInstanceState) {
		sContext = activity;
		return true;
	}

	public void initSDK(Activity aActivity, String strInfo, Bundle savedInstanceState) {
		sContext = aActivity;
	}

	public int login(String strInfo) {
		return -1;
	}

	/** strData: {"serverId","serverName","userName","userLevel","isFirstLogin"}. */
	public void loginComplete(String strData) {
		try {
			JSONObject jsonObject = new JSONObject(strData);
			mLoginInfo.strServerId = jsonObject.optString("serverId");
			mLoginInfo.strServerName = jsonObject.optString("serverName");
			mLoginInfo.strUserName = jsonObject.optString("userName");
			mLoginInfo.strUserLevel = jsonObject.optString("userLevel");
			mLoginInfo.bIsFirstLogin = jsonObject.optBoolean("isFirstLogin");
		} catch (JSONException e) {
			Log.e(TAG, "loginComplete: " + strData, e);
		}
	}

	public int logout() {
		return 0;
	}

	/** strDescript: {"goodsPrice","accountId","orderId","serverId","goodName"}; -1 when one is missing. */
	public int pay(String strDescript) {
		try {
			JSONObject jsonObject = new JSONObject(strDescript);
			PayDescInfo info = new PayDescInfo();
			info.strGoodsPrice = jsonObject.getString("goodsPrice");
			info.strAccountId = jsonObject.getString("accountId");
			info.strOrderId = jsonObject.getString("orderId");
			info.strServerId = jsonObject.getString("serverId");
			info.strGoodName = jsonObject.getString("goodName");
			mPayDescInfo = info;
			return 0;
		} catch (JSONException e) {
			Log.e(TAG, "pay: " + strDescript, e);
			return -1;
		}
	}

	/** Opens a platform view such as "userCenter"; -1 when there is none. */
	public int enter(String strCode) {
		return -1;
	}

	/** True when the platform shows its own exit prompt. */
	public boolean doExit() {
		return false;
	}

	/** True when the platform handled the back press. */
	public boolean onBackPressed() {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
