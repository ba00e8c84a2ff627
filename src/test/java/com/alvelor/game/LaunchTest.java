/*
 * Robolectric tests of the game's start through StartGame.launch. The success test checks a single
 * shortcut broadcast, the calls relayed to native code in order, the hidden unpack tip, the
 * started renderer and the copied asset files, then launches again and expects no new shortcut and
 * no copy. The other three tests block start-up with no network, an asset folder that cannot be
 * made, or unmounted storage. Each expects its own dialog message, and after the button and
 * finishInit, expects doExit to be relayed, setActivityMain never to be relayed, and the activity
 * to be finishing.
 */
package com.alvelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The application Robolectric builds for each test; its shadow keeps every broadcast sent
	 * during the test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Counts only broadcasts with the launcher's shortcut action, across every launch in the test,
	 * so a count still at 1 after a second launch shows that none was added.
	 */
	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) n++;
		}
		return n;
	}

	@Test
	public void firstLaunchCopiesAssetsAndStartsTheGame() throws Exception {
		ActivityMain activity = StartGame.launch();
		assertEquals(1, shortcutBroadcasts());
		List<String> log = StartGame.relayLog();
		// The relay log keeps calls in order, so indexes 0 to 2 pin both the calls and their
		// order.
		assertEquals("SetDefaultAlphaPixelFormat(512, 128)", log.get(0));
		assertTrue(log.get(1).startsWith("InitUninstallMonitor(com.alvelor.game, http://www.example.com/uninstall, "));
		assertEquals("setActivityMain(com.alvelor.game.ActivityMain)", log.get(2));
		TextView tip = ReflectionHelpers.getField(activity, "mTipText");
		assertEquals("正在解压资源 100%", tip.getText().toString());
		assertFalse(tip.isShown());
		assertTrue(Cocos2dxRenderer.isInit());
		File copied = new File(activity.getFilesDir(), "assets/res/version.txt");
		// The copied version file is deleted here and must stay absent after the next launch,
		// which shows that nothing was copied again.
		assertTrue(new File(activity.getFilesDir(), "assets/operator/config.dat").isFile() && copied.delete());

		StartGame.launch(); // same versionCode: no new shortcut, nothing copied again
		assertEquals(1, shortcutBroadcasts());
		assertFalse(copied.exists());
	}

	@Test
	public void noNetworkOffersSettingsAndExits() throws Exception {
		// A null active network makes the app see no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityMain activity = StartGame.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R_string("network_none")), shadowOf(dialog).getMessage().toString());
		// While the network dialog is up, no appId can be read from the SDK config.
		assertNull(activity.GetItemFromSdkConfig("appId"));
		// The positive button on this dialog leads to the wireless settings screen checked below.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartGame.finishInit();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(StartGame.relayLog().contains("doExit()"));
		assertFalse(StartGame.relayLog().contains("setActivityMain(com.alvelor.game.ActivityMain)"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedCopyShowsExitOnlyDialog() throws Exception {
		// A plain file named assets makes the asset folders impossible to create; createNewFile
		// returns false if the path already exists, so the assertion also checks for a clean
		// start.
		assertTrue(new File(app.getFilesDir(), "assets").createNewFile()); // the folders can't be made
		ActivityMain activity = StartGame.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R_string("unzip_res_fail")), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartGame.finishInit();
		assertTrue(StartGame.relayLog().contains("doExit()"));
		assertFalse(StartGame.relayLog().contains("setActivityMain(com.alvelor.game.ActivityMain)"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unmountedCardShowsExitOnlyDialog() throws Exception {
		// The shadow reports external storage as unmounted for the rest of this test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityMain activity = StartGame.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R_string("no_sdcard")), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartGame.finishInit();
		assertTrue(StartGame.relayLog().contains("doExit()"));
		assertFalse(StartGame.relayLog().contains("setActivityMain(com.alvelor.game.ActivityMain)"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Looks up string ids by name at run time through MResource rather than through generated R
	 * fields.
	 */
	private int R_string(String name) {
		return MResource.getIdByName(app, "string", name);
	}
}
