package com.alvelor.pushmsg;

import android.app.NotificationManager;
import android.content.Context;

import com.alvelor.game.ActivityMain;

/**
 * The game's push messages in the status bar.
 */
public class PushMsgMgr {
	private static PushMsgMgr sSingleton = null;

	public static synchronized PushMsgMgr GetSingleton() {
		if (sSingleton == null) {
			sSingleton = new PushMsgMgr();
		}
		return sSingleton;
	}

	/** The game is in front: the messages it left in the status bar are cleared. */
	public void onCreate() {
		ActivityMain activity = ActivityMain.GetInstance();
		if (activity != null) {
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		}
	}

	/** The process ends after this; the next start gets a new manager. */
	public void onDestroy() {
		synchronized (PushMsgMgr.class) {
			sSingleton = null;
		}
	}
}
