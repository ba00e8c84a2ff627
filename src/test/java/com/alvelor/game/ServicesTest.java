/*
 * Drives the services that ActivityMain offers to native code under Robolectric. Each test starts
 * from a freshly launched activity whose init thread has finished. Overlays such as web pages and
 * callboards are found as the last child of the content view. Their web views' placement is read
 * from layout params, since the shadow WebView keeps no bounds. Calls back into native code are
 * checked through the "RelayNative" lines that StartGame.relayLog collects, and every call is
 * followed by idling the main looper because the services post their work there.
 */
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
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The services that native code calls on ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Rect fields spliced into request JSON: x 10, y 20, 300 by 200. The width 300 is what the web
	 * view checks below expect back.
	 */
	private static final String RECT = "\"x\":10,\"y\":20,\"width\":300,\"height\":200";
	private ActivityMain activity;

	@Before
	public void launch() throws Exception {
		activity = StartGame.launch();
	}

	private static void idle() {
		// Runs every task queued on the main looper. The services post their UI work there, so
		// nothing changes on screen until this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View lastOverlay() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// A new overlay is added last to the content view, so the last child is the view the
		// latest call opened.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private <T extends View> T find(View view, String name) {
		// Ids are looked up by resource name at run time through MResource, so the name must match
		// an id in the app's resources.
		return view.findViewById(MResource.getIdByName(activity, "id", name));
	}

	/** Where the layout placed a web view (left, top, right, bottom): Robolectric's WebView keeps no bounds of its own. */
	private static List<Integer> frame(View view) {
		Object params = view.getLayoutParams();
		List<Integer> frame = new java.util.ArrayList<Integer>();
		// Reads the four edges by field name from whatever layout params the view holds; the
		// params class must declare these int fields or the reflection fails.
		for (String edge : new String[] {"mLeft", "mTop", "mRight", "mBottom"}) frame.add((Integer) ReflectionHelpers.getField(params, edge));
		return frame;
	}

	private boolean back() {
		// Returns whether the activity consumed the back key, then runs whatever that posted, such
		// as closing an overlay or showing a dialog.
		boolean handled = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	@Test
	public void openUrlInRectOrFullScreenTogglesAndBackCloses() {
		// JSON with a url and a rect opens the page inside the rect, loads it and shows a progress
		// dialog while it loads.
		activity.doOpenURL("{\"url\":\"http://www.example.com/a\"," + RECT + "}");
		idle();
		ViewGroup page = (ViewGroup) lastOverlay();
		WebView web = (WebView) page.getChildAt(0);
		assertEquals("http://www.example.com/a", shadowOf(web).getLastLoadedUrl());
		assertEquals(300, web.getLayoutParams().width);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		// Opening the same URL again closes the page instead of opening a second one.
		activity.doOpenURL("{\"url\":\"http://www.example.com/a\"," + RECT + "}");
		idle();
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertNull(page.getParent()); // off the screen, not only hidden

		// A bare URL string, not JSON, opens the page full screen, so the web view is as wide as
		// the display.
		activity.doOpenURL("http://www.example.com/b");
		idle();
		page = (ViewGroup) lastOverlay();
		web = (WebView) page.getChildAt(0);
		assertEquals("http://www.example.com/b", shadowOf(web).getLastLoadedUrl());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, web.getLayoutParams().width);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Back with a page open is handled: the page is hidden and its loading dialog dismissed.
		assertTrue(back());
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertFalse(loading.isShowing());
	}

	/**
	 * Runs at mdpi, where one dp is one pixel, so the rect's numbers come back as pixel positions.
	 */
	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void callboardClosesByCallOrBackThenBackAsksToExit() {
		activity.doCallBoard("{\"url\":\"http://www.example.com/board\",\"x\":60,\"y\":50,\"width\":480,\"height\":320}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame: lays the board out
		View board = lastOverlay();
		WebView web = find(board, "callboard_webview");
		assertEquals("http://www.example.com/board", shadowOf(web).getLastLoadedUrl());
		// Left 60 and right 540 = 60 + 480 follow the rect. Top 110 and bottom 430 are 320 apart,
		// the rect's height, but sit 60 below the given y of 50.
		assertEquals(Arrays.asList(60, 110, 540, 430), frame(web));
		// Closing by a call from native code hides the board and detaches it.
		activity.doCloseCallboard();
		idle();
		assertEquals(View.INVISIBLE, board.getVisibility());
		assertNull(board.getParent());

		activity.doCallBoard("{\"url\":\"http://www.example.com/board\"," + RECT + "}");
		idle();
		board = lastOverlay();
		// Back closes an open board and tells native code through CloseCallboard().
		back();
		assertEquals(View.INVISIBLE, board.getVisibility());
		assertTrue(StartGame.relayLog().contains("CloseCallboard()"));

		// With no overlay left, back asks for confirmation; the positive button relays doExit() to
		// native code.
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
		// The page request is Base64 text of a url/title JSON object, written to a file in the
		// app's files dir.
		out.write(Base64.encode(("{\"url\":\"http://www.example.com/p\",\"title\":\"" + title + "\"}").getBytes("UTF-8"), Base64.DEFAULT));
		out.close();
		// The request names that file through its consumerKey field, together with the shared
		// rect.
		return "{\"consumerKey\":\"" + file.getPath() + "\"," + RECT + "}";
	}

	@Test
	public void urlInRectShowsTitleAndConfirmCloses() throws Exception {
		activity.doOpenUrlInRect(pageFile("公告"));
		// Lets a second of main-looper time pass so the page is laid out and view positions are
		// set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View page = lastOverlay();
		Button title = find(page, "callboard_mask");
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("公告", title.getText().toString());
		WebView web = find(page, "callboard_webview");
		assertEquals("http://www.example.com/p", shadowOf(web).getLastLoadedUrl());
		View confirm = find(page, "confirm");
		List<Integer> frame = frame(web);
		// With a title, the views run top to bottom as title button, web view, confirm button; the
		// web view keeps the rect's width of 300.
		assertTrue(title.getBottom() <= frame.get(1) && frame.get(1) < frame.get(3) && frame.get(3) <= confirm.getTop());
		assertEquals(300, frame.get(2) - frame.get(0));
		// Confirm hides the page and relays ClosWebPage() to native code.
		find(page, "confirm").performClick();
		idle();
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertTrue(StartGame.relayLog().contains("ClosWebPage()"));

		// An empty title hides the title button (GONE), and the web view then starts at the top:
		// left 10 and right 310 from the rect, top 0, bottom at the confirm button's top.
		activity.doOpenUrlInRect(pageFile(""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page = lastOverlay();
		assertEquals(View.GONE, find(page, "callboard_mask").getVisibility());
		confirm = find(page, "confirm");
		assertEquals(Arrays.asList(10, 0, 310, confirm.getTop()), frame(find(page, "callboard_webview")));
		// Counts the earlier ClosWebPage() lines so the test can show that this second close adds
		// exactly one.
		int closes = java.util.Collections.frequency(StartGame.relayLog(), "ClosWebPage()");
		confirm.performClick();
		idle();
		assertEquals(View.INVISIBLE, page.getVisibility());
		assertEquals(closes + 1, java.util.Collections.frequency(StartGame.relayLog(), "ClosWebPage()"));
	}

	@Test
	public void loadingAndKeepScreenOn() {
		activity.showLoading();
		// A second showLoading while one is already up must not stack another dialog: only one is
		// shown.
		activity.showLoading();
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		activity.hideLoading();
		idle();
		assertFalse(loading.isShowing());

		activity.doProcKeepScreenOn(true);
		idle();
		// Keep-screen-on is a window flag, set for true and cleared for false.
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.doProcKeepScreenOn(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void textInputReachesNativeCode() {
		// With these arguments the edit field appears as a visible password text field holding
		// "abc".
		activity.doSetFocus("abc", 8, 1);
		idle();
		EditText edit = activity.getCocos2dxEditText();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertEquals("abc", edit.getText().toString());
		activity.doEditChgPos(10, 20, 100, 40);
		idle();
		// Moving to x 10, y 20 with size 100 by 40 gives right 10 + 100 = 110 and bottom 20 + 40 =
		// 60.
		assertEquals(110, edit.getRight());
		assertEquals(60, edit.getBottom());
		edit.append("123");
		// Releasing focus hides the field and sends the whole text to native code: the preset
		// "abc" plus the appended "123", with keyboard show and hide events around it.
		activity.doReleaseFocus();
		idle();
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertTrue(StartGame.relayLog().containsAll(java.util.Arrays.asList(
				"OnKeyboardShow(true, 300)", "OnInputString(abc123)", "OnKeyboardShow(false, 300)")));
	}

	@Test
	public void reportsAndSdkConfig() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// A low-memory state makes the memory report also relay OnMemoryLow().
		memoryInfo.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
		// The expected relay line carries 200 and 100, each times 1024 (204800, 102400), in that
		// order, and the ratio 0.5 as given.
		activity.procUpdateMemoryInfo(0.5f, 100, 200);

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.procUpdateNetworkStatus();

		// 50000 available blocks at ShadowStatFs's 4096-byte block size make 204,800,000 bytes,
		// which gives 195 after dividing by 1024 twice and truncating.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 50000);
		activity.doCheckAvaliableStorageSize();
		assertTrue(StartGame.relayLog().containsAll(java.util.Arrays.asList("OnMemoryLow()",
				"OnProcUpdateMemroyInfo(204800, 102400, 0.5)", "OnNetworkStatusChanged(1, 2)", "OnAvaliableStorageSize(195)")));

		assertEquals("1001", activity.GetItemFromSdkConfig("appId"));
		assertEquals("cwsignkey1001", activity.GetItemFromSdkConfig("signKey"));
		// An unknown key gives an empty string, not null.
		assertEquals("", activity.GetItemFromSdkConfig("noSuchKey"));
	}
}
