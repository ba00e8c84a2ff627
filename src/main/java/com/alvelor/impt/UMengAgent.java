package com.alvelor.impt;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * The game's UMeng statistics: events are sent for the game's activity.
 */
public class UMengAgent {
	private static Activity sActivity = null;

	public static void setActivityMain(Activity activity) {
		sActivity = activity;
	}

	public static void onEvent(String strEventId) {
		if (sActivity != null) {
			MobclickAgent.onEvent(sActivity, strEventId);
		}
	}
}
