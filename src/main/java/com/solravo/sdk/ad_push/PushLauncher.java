/*
 * Starts PushService with a "start" action intent that carries the app id, signing key, app
 * version and dev-mode flag, under the same extra keys PushService reads back in onStartCommand.
 */
package com.solravo.sdk.ad_push;

import android.content.Context;
import android.content.Intent;

import com.solravo.sdk.util.LogUtil;

/**
 * 推广组件启动类
 */
public class PushLauncher {

	/**
	 * 开启推广服务
	 */
	public static void launch(Context context, 
			long appId, String signKey, String appVersion, 
			boolean devMode) {
		// Checked first because both the Intent and startService need the context.
		if(context == null)
			throw new IllegalArgumentException("context can not be null!");
		LogUtil.debug("push start...");
		Intent intent = new Intent(context,PushService.class);
		intent.setAction("start");
		intent.putExtra("app_id", appId);
		intent.putExtra("sign_key", signKey);
		intent.putExtra("app_version", appVersion);
		intent.putExtra("dev_mode", devMode);
		context.startService(intent);
	}
	
}
