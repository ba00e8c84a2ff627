/*
 * Drives the platform SDK's share flow under Robolectric against StubServer, finding views and
 * fields by reflection and checking started Intents, toasts and the form fields ShareHandler
 * recorded. Each test starts from cleared static singletons and a finished initSDK. The first test
 * goes from the floating toolbar to the picker, through the sign-in WebView, to the editor and its
 * post. The other two open the editor directly to check the branches with no credentials and the
 * shareType 3 path with a stored token.
 */
package com.cw.platform.share;

import static com.cw.platform.Screens.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cw.platform.activity.ShareActivity;
import com.cw.platform.activity.ShareEditActivity;
import com.cw.platform.login2.FeedbackView;
import com.cw.platform.login2.FloatToolBarLayout;
import com.cw.platform.login2.ShareSelectView;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.widget.FloatWindow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ShareHandler;
import stubserver.StubServer;

/** Sharing: the floating toolbar's share icon, the picker with Sina sign-in, and the editor for Sina and Tencent. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity host;

	@After
	public void reset() {
		// Runs after each test and again at the start of initSdk, so a singleton, init info or
		// cached picture left by any earlier test never reaches the next initSDK.
		ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
		ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
		// ClickUtil's stored click time is set back to -1000. The first test does the same between
		// its two toolbar taps, where the second tap must also start an activity.
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null); // the share picture stays out of later tests' memory cache
	}

	/** The platform SDK's init, which brings the share picture and URL and the resource ids. */
	@Before
	public void initSdk() throws Exception {
		// Clearing first also covers state left by a test in another class that did not run this
		// @After.
		reset();
		StubServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// A thread-safe list, because await polls it from the test thread while the init listener
		// adds to it.
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		CwPlatform.getInstance().initSDK(host, "1001", "cwsignkey1001", 1, "1", codes::add);
		// Only waits for a first code; whether init succeeded is not checked here.
		await(() -> !codes.isEmpty());
	}

	/**
	 * Null when nothing has been posted yet, otherwise the newest recorded form.
	 */
	private static Map<String, String> lastPost() {
		return ShareHandler.POSTS.isEmpty() ? null : ShareHandler.POSTS.get(ShareHandler.POSTS.size() - 1);
	}

	/** What the user does in the sign-in page: the stand-in answers with the redirect that carries the code. */
	private static String signIn() throws Exception {
		// Performs the sign-in page's form post directly against the authorize endpoint.
		HttpURLConnection conn = (HttpURLConnection) new URL(WeiboShareWithDialog.OAUTH_URL + "authorize").openConnection();
		// Redirects are not followed, so the 302's Location, which carries the code for
		// REDIRECT_URL, is returned instead of being loaded.
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.getOutputStream().write(("client_id=" + WeiboShareWithDialog.APP_KEY + "&redirect_uri=" + WeiboShareWithDialog.REDIRECT_URL
				+ "&userId=cwtester&passwd=cw123456").getBytes("UTF-8"));
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}

	/** The sign-in dialog's WebView after a tap on the picker's Sina icon. */
	private static WebView tapSina(ShareActivity picker) {
		// The picker's ShareSelectView is read from its private field "layout", and its getSinaIv
		// icon is tapped.
		ReflectionHelpers.<ShareSelectView>getField(picker, "layout").getSinaIv().performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is taken as the first child of the dialog's content view.
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The page must be the authorize URL carrying the app key as client_id.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(WeiboShareWithDialog.OAUTH_URL + "authorize?client_id=" + WeiboShareWithDialog.APP_KEY));
		return web;
	}

	@Test
	public void toolbarShareOpensPickerThenSinaSignInAndTheEditorPostsTextUrlAndPicture() throws Exception {
		// Without a mounted SD card the editor has no place to keep the share picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picture is kept on the SD card
		FloatWindow toolbar = new FloatWindow(host);
		toolbar.attach(host);
		// Both toolbar share icons, getLLogoShareIv and getRLogoShareIv, must open the picker. The
		// second one's Intent is used to build it.
		FloatToolBarLayout icons = ReflectionHelpers.getField(toolbar, "floatLayout");
		icons.getLLogoShareIv().performClick();
		assertEquals(ShareActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
		icons.getRLogoShareIv().performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), open.getComponent().getClassName());
		ShareActivity picker = Robolectric.buildActivity(ShareActivity.class, open).setup().get();

		// Refused in the sign-in page: the picker stays.
		WebView web = tapSina(picker);
		// The client must claim the error redirect as handled. Idling the main looper then runs
		// any work it posted, and the picker must still be open with nothing started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WeiboShareWithDialog.REDIRECT_URL + "?error=access_denied"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());

		// A second tap opens a new dialog, since the refusal left the picker in place.
		web = tapSina(picker);
		assertFalse(picker.isFinishing());
		// The signed-in redirect is handed over as if the page had navigated to it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn());
		// Awaited, not idled: the editor is started only after the redirect has been handled.
		await(() -> shadowOf(picker).peekNextStartedActivity() != null);
		assertTrue(picker.isFinishing());
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		// The editor's path field ends in .png once the share picture is in place; sending before
		// that could post without it.
		await(() -> ReflectionHelpers.<String>getField(editor, "path").endsWith(".png"));
		send(editor, "好游戏");
		await(editor::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> post = lastPost();
		assertEquals("sina", post.get("site"));
		// The posted text is the typed text with the share URL from init appended, with no
		// separator.
		assertEquals("好游戏http://www.sdk.platform.example/", post.get("text"));
		// pic must parse as a positive integer.
		assertTrue(Integer.parseInt(post.get("pic")) > 0);
	}

	/**
	 * Sets the editor's text and taps share, then idles the main looper so work posted by the
	 * click runs. Results that come from the network still have to be awaited by the caller.
	 */
	private static void send(ShareEditActivity editor, String text) {
		FeedbackView form = ReflectionHelpers.getField(editor, "layout");
		form.getConentTv().setText(text);
		form.getShareBtn().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sinaEditorWithoutPictureOrSignInTellsAndCloses() {
		// With the share image emptied and no sign-in done, the editor reports that it is not
		// authorised and finishes without posting.
		AccountCache.getInitInfo(app).setShareImage("");
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, new Intent(app, ShareEditActivity.class)).setup().get();
		send(editor, "好游戏");
		assertEquals("新浪微博尚未授权", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	/** Nothing in the SDK opens the Tencent editor: it is started as the picker would, with shareType 3. */
	@Test
	public void tencentEditorPostsWithTheStoredTokenOrTellsItIsMissing() throws Exception {
		// The same Intent is reused later for a second editor once the token is stored.
		Intent tencent = new Intent(app, ShareEditActivity.class).putExtra("shareType", 3);
		ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, tencent).setup().get();
		// shareType 3 sets the Tencent title in the bar view.
		assertEquals(app.getString(ResourceIds.StringRes.SHARE_TENCENT_TITLE), ReflectionHelpers.<FeedbackView>getField(editor, "layout").getBarView().getTitleTv().getText().toString());
		send(editor, "好游戏");
		assertEquals(app.getString(ResourceIds.StringRes.TENCENT_NOT_AUTHORIZED), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		// Stores the token, OPEN_ID and CLIENT_ID in the preferences the editor checks. WeiboAPI
		// reads the last two into the form it posts.
		app.getSharedPreferences("tencent_weibo_sdk", 0).edit().putString("ACCESS_TOKEN", "tq-token-1001")
				.putString("OPEN_ID", "tq-openid-1001").putString("CLIENT_ID", "801001001").commit();
		// A new editor is needed, as the first one has already finished.
		ShareEditActivity signedIn = Robolectric.buildActivity(ShareEditActivity.class, tencent).setup().get();
		send(signedIn, "好游戏");
		await(signedIn::isFinishing);
		assertEquals(app.getString(ResourceIds.StringRes.SHARE_SUCCESS), ShadowToast.getTextOfLatestToast());
		assertEquals("tencent", lastPost().get("site"));
		// The picture goes as the init share image URL, sent as the pic_url field.
		assertEquals(AccountCache.getInitInfo(app).getShareImage(), lastPost().get("pic"));
	}
}
