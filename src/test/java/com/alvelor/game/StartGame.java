/*
 * Starts ActivityMain as the launcher would and reports what it shows and what it relayed to
 * native code; it also holds helpers the other game tests share. launch builds the activity, then
 * finishInit joins its init thread and drains the main looper. relayLog reads the "RelayNative"
 * log tag as the record of native calls. The start test then runs the SDK's init through
 * callInitSdk and initSdk, which poll a private ready flag. It opens the login screen that login
 * starts and the page of its current tab, printing each screen's texts.
 */
package com.alvelor.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.alvelor.base.ISdkPlatform;

import stubserver.StubServer;

/** Starts the game as the launcher does and prints what the screen shows and what native code got. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/** Launches ActivityMain and waits until its InitThread has finished and its posts have run. */
	static ActivityMain launch() throws InterruptedException {
		// setup() runs the create, start and resume steps before returning the activity.
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		finishInit();
		return activity;
	}

	static void finishInit() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The init thread is matched by its nested class name among all live threads, and each
			// wait is capped at 20 s.
			if (t.getClass().getName().equals(ActivityMain.class.getName() + "$InitThread")) t.join(20000);
		}
		// Idling after the joins runs the posts the init thread queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> relayLog() {
		List<String> lines = new ArrayList<String>();
		// Each message logged under the "RelayNative" tag counts as one call into native code,
		// kept in log order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RelayNative")) lines.add(item.msg);
		return lines;
	}

	/** The shown views' texts (else their hints, descriptions or classes). */
	static List<String> screen(View view, List<String> out) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) return out;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) screen(((ViewGroup) view).getChildAt(i), out);
		} else {
			// Non-text views give their content description. Text views give their text, or their
			// hint when the text is empty. A null label falls back to the class name in brackets.
			CharSequence label = !(view instanceof TextView) ? view.getContentDescription() : ((TextView) view).length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
			out.add(label != null ? label.toString() : "[" + view.getClass().getSimpleName() + "]");
		}
		return out;
	}

	/** As the native game does: initSDK with the SDK config's values; runs its post (the SDK's init call) and returns. */
	static ISdkPlatform callInitSdk(ActivityMain activity) throws Exception {
		JSONObject info = new JSONObject();
		// Builds the four keys the native game passes, each read from the SDK config.
		for (String key : new String[] {"appId", "appKey", "signKey", "packetId"}) info.put(key, activity.GetItemFromSdkConfig(key));
		ISdkPlatform sdk = activity.GetSdkPlatform();
		sdk.initSDK(activity, info.toString(), activity.mSavedInstanceState);
		// Runs the SDK init's post; its answer may still be pending on another thread.
		shadowOf(Looper.getMainLooper()).idle();
		return sdk;
	}

	/** callInitSdk, then waits for the init callback. */
	static ISdkPlatform initSdk(ActivityMain activity) throws Exception {
		ISdkPlatform sdk = callInitSdk(activity);
		// Polls up to 200 times with 50 ms sleeps, about 10 s, idling the looper each time so
		// callbacks posted there can set the ready flag.
		for (int i = 0; i < 200 && !sdkReady(sdk); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return sdk;
	}

	static boolean sdkReady(ISdkPlatform sdk) {
		// Reads the SDK's private mbUpdate field by reflection; anything but TRUE, null included,
		// counts as not ready.
		return Boolean.TRUE.equals(ReflectionHelpers.getField(sdk, "mbUpdate"));
	}

	@Test
	public void start() throws Exception {
		StubServer.start();
		ActivityMain activity = launch();
		System.out.println("splash tip while starting: " + ((TextView) ReflectionHelpers.getField(activity, "mTipText")).getText());
		System.out.println("screen: " + screen(activity.getWindow().getDecorView(), new ArrayList<String>()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("dialog: " + screen(dialog.getWindow().getDecorView(), new ArrayList<String>()));
		System.out.println("RelayNative calls:");
		for (String line : relayLog()) System.out.println("  " + line);
		assertTrue(relayLog().contains("setActivityMain(" + ActivityMain.class.getName() + ")"));

		ISdkPlatform sdk = initSdk(activity);
		System.out.println("SDK init: " + (sdkReady(sdk) ? "200" : "not ready"));
		sdk.login("");
		shadowOf(Looper.getMainLooper()).idle();
		// login is expected to start an activity, whose class is then taken from the intent to
		// build it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next != null);
		System.out.println("login opens: " + next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("login screen: " + screen(login.getWindow().getDecorView(), new ArrayList<String>()));
		// Robolectric's TabHost keeps its tabs' contents aside: start the current tab's page as the tab would.
		TabHost tabs = login.findViewById(login.getResources().getIdentifier("cw_tab_host", "id", login.getPackageName()));
		// Null when the tab host has no current tab, which the next assert rejects.
		Intent page = shadowOf(tabs).getCurrentTabSpec() == null ? null : shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertTrue(page != null);
		Activity tab = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
		System.out.println("current tab " + tab.getClass().getSimpleName() + ": " + screen(tab.getWindow().getDecorView(), new ArrayList<String>()));
	}
}
