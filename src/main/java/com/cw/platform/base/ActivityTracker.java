/*
 * Keeps a static, lock-guarded list of activities so they can be closed together. register ignores
 * null and duplicates, and finishAll finishes each entry that is not already finishing, then
 * empties the list.
 */
package com.cw.platform.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 界面登记表：登记过的界面可由 finishAll() 一并关闭（支付完成、注销、CwPlatform.releaseRes）。
 */
public class ActivityTracker {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void register(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void unregister(Activity activity) {
		activities.remove(activity);
	}

	public static synchronized void finishAll() {
		// Looping over a copy keeps the loop intact if finish() leads back into unregister on this
		// thread; the lock is reentrant, so that call would not block.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
