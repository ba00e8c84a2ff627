package com.alvelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The services that native code calls on ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private static final String RECT = "\"x\":10,\"y\":20,\"width\":300,\"height\":200";
	private ActivityMain activity;

	@Before
	public void launch() throws Exception {
		activity = StartGame.launch();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View lastOverlay() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	private <T extends View> T find(View view, String name) {
		return view.findViewById(MResource.getIdByName(activity, "id", name));
	}

	private boolean back() {
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	@Test
	public void openUrlInRectOrFullScreenTogglesAndBackCloses() {
		activity.doOpenURL("{\"url\":\"http://www.example.com/a\"," + RECT + "}");
		idle();
		ViewGroup page = (ViewGroup) lastOverlay();
		WebView web = (WebView) page.getChildAt(0);
		assertEquals("http://www.example.com/a", shadowOf(web).getLastLoadedUrl());
		assertEquals(300, web.getLayoutParams().width);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		activity.doOpenURL("{\"url\":\"http://www.example.com/a\"," + RECT + "}");
		idle();
		assertEquals(View.INVISIBLE, page.getVisibility());

		activity.doOpenURL("http://www.example.com/b");
		idle();
		page = (ViewGroup) lastOverlay();
		web = (WebView) page.getChildAt(0);
		assertEquals("http://www.example.com/b", shadowOf(web).getLastLoadedUrl());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, web.getLayoutParams().width);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(back());
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertFalse(loading.isShowing());
	}

	@Test
	public void callboardClosesByCallOrBackThenBackAsksToExit() {
		activity.doCallBoard("{\"url\":\"http://www.example.com/board\"," + RECT + "}");
		idle();
		View board = lastOverlay();
		assertEquals("http://www.example.com/board", shadowOf((WebView) find(board, "callboard_webview")).getLastLoadedUrl());
		activity.doCloseCallboard();
		idle();
		assertEquals(View.INVISIBLE, board.getVisibility());

		activity.doCallBoard("{\"url\":\"http://www.example.com/board\"," + RECT + "}");
		idle();
		board = lastOverlay();
		back();
		assertEquals(View.INVISIBLE, board.getVisibility());
		assertTrue(StartGame.relayLog().contains("CloseCallboard()"));

		back();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(StartGame.relayLog().contains("doExit()"));
	}

	private String pageFile(String title) throws Exception {
		File file = new File(activity.getFilesDir(), "page.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.encode(("{\"url\":\"http://www.example.com/p\",\"title\":\"" + title + "\"}").getBytes("UTF-8"), Base64.DEFAULT));
		out.close();
		return "{\"consumerKey\":\"" + file.getPath() + "\"," + RECT + "}";
	}

	@Test
	public void urlInRectShowsTitleAndConfirmCloses() throws Exception {
		activity.doOpenUrlInRect(pageFile("公告"));
		idle();
		View page = lastOverlay();
		Button title = find(page, "callboard_mask");
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("公告", title.getText().toString());
		assertEquals("http://www.example.com/p", shadowOf((WebView) find(page, "callboard_webview")).getLastLoadedUrl());
		find(page, "confirm").performClick();
		idle();
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertTrue(StartGame.relayLog().contains("ClosWebPage()"));

		activity.doOpenUrlInRect(pageFile(""));
		idle();
		assertEquals(View.INVISIBLE, find(lastOverlay(), "callboard_mask").getVisibility());
	}

	@Test
	public void loadingAndKeepScreenOn() {
		activity.showLoading();
		activity.showLoading();
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		activity.hideLoading();
		idle();
		assertFalse(loading.isShowing());

		activity.doProcKeepScreenOn(true);
		idle();
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.doProcKeepScreenOn(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void textInputReachesNativeCode() {
		activity.doSetFocus("abc", 8, 1);
		idle();
		EditText edit = activity.getCocos2dxEditText();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals("abc", edit.getText().toString());
		activity.doEditChgPos(10, 20, 100, 40);
		idle();
		assertEquals(110, edit.getRight());
		assertEquals(60, edit.getBottom());
		edit.append("123");
		activity.doReleaseFocus();
		idle();
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertTrue(StartGame.relayLog().containsAll(java.util.Arrays.asList(
				"OnKeyboardShow(true, 300)", "OnInputString(abc123)", "OnKeyboardShow(false, 300)")));
	}

	@Test
	public void reportsAndSdkConfig() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		memoryInfo.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		activity.procUpdateMemoryInfo(0.5f, 100, 200);

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.procUpdateNetworkStatus();

		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 50000);
		activity.doCheckAvaliableStorageSize();
		assertTrue(StartGame.relayLog().containsAll(java.util.Arrays.asList("OnMemoryLow()",
				"OnProcUpdateMemroyInfo(204800, 102400, 0.5)", "OnNetworkStatusChanged(1, 2)", "OnAvaliableStorageSize(195)")));

		assertEquals("1001", activity.GetItemFromSdkConfig("appId"));
		assertEquals("cwsignkey1001", activity.GetItemFromSdkConfig("signKey"));
		assertEquals("", activity.GetItemFromSdkConfig("noSuchKey"));
	}
}
