/*
 * Provides the shared setup and helpers for the login tests. Before each test it clears static SDK
 * state, starts the stub server and initialises the SDK with a fixed app id and key. It then waits
 * for a success code and records each login and cancel the SDK reports to the game. The helpers
 * make server calls directly, find a screen's page view and current tab, click with the
 * repeat-click guard reset, and read the latest toast or alert. The @After reset also runs at the
 * start of setup, so a test starts clean even if an earlier one left state behind.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.activity.ForgetPwdActivity;
import com.cw.platform.activity.ForgetPwdMailActivity;
import com.cw.platform.activity.PlForgetPwdActivity;
import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The SDK initialised as the game does it, with the game's login and cancel listeners recorded. */
abstract class LoginTestBase {
    /**
     * These are copy-on-write lists, so the SDK can add to them from other threads while the test
     * thread reads them.
     */
    final List<CwLogin> logins = new CopyOnWriteArrayList<CwLogin>();
    final List<Integer> cancels = new CopyOnWriteArrayList<Integer>();
    Application app;
    Prefs prefs;

    @Before
    public void initSdk() throws Exception {
        // Calling reset first clears whatever an earlier, failed test left in static fields.
        reset();
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance(app);
        final List<Integer> init = new CopyOnWriteArrayList<Integer>();
        // The init callback adds its result code to init, and await polls until that has happened.
        CwPlatform.getInstance().initSDK(app, "1001", "cwsignkey1001", 1, "1", init::add);
        await(() -> !init.isEmpty());
        assertEquals(CwErrorCode.CW_SUCCESS, (int) init.get(0));
        // The listeners are registered only after init has succeeded, on the singleton created in
        // this setup.
        CwPlatform.getInstance().setLoginListener(logins::add);
        CwPlatform.getInstance().setCancelLogListener(cancels::add);
    }

    /** Static state outlives a test: end each one afresh. */
    @After
    public void reset() {
        // Clearing the singleton and the cached login and init info keeps one test's session out
        // of the next.
        ReflectionHelpers.setStaticField(CwPlatform.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountCache.class, "loginInfo", null);
        ReflectionHelpers.setStaticField(AccountCache.class, "initInfo", null);
        // A time far in the past keeps ClickUtil from treating the next click as a repeat.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
        RefreshDispatcher.setTabListener(null);
        RefreshDispatcher.clearAutoLogListener();
        AppConfig.tempAccount = AppConfig.tempPassword = null;
        // Countdown threads held in static fields of the three password pages are interrupted and
        // dropped, so they do not outlive the test.
        for (Class<?> page : new Class<?>[] {ForgetPwdActivity.class, ForgetPwdMailActivity.class, PlForgetPwdActivity.class}) {
            Thread countdown = ReflectionHelpers.getStaticField(page, "countdownThread");
            if (countdown != null) countdown.interrupt();
            ReflectionHelpers.setStaticField(page, "countdownThread", null);
        }
    }

    interface Call {
        void send(ResultCallback cb);
    }

    /** A server call made directly, for a test's setup or check: its answer, or null if refused. */
    static BaseResponse call(Call call) throws InterruptedException {
        // The one-element array lets the anonymous callback hand back the answer. The latch makes
        // the caller wait for either outcome.
        final BaseResponse[] answer = new BaseResponse[1];
        final CountDownLatch done = new CountDownLatch(1);
        call.send(new ResultCallback() {
            public void onSuccess(BaseResponse response) {
                answer[0] = response;
                done.countDown();
            }

            public void onError(int code, String message) {
                done.countDown();
            }
        });
        // The test fails if no callback arrives within ten seconds. After onError the answer stays
        // null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return answer[0];
    }

    /** A new account on the platform server (registered, then logged out of the cache). */
    static String newAccount(String password) throws Exception {
        // The nanoTime remainder is written in base 36 to get a fresh name. For example, a
        // remainder of 35 gives playerz.
        String name = "player" + Long.toString(System.nanoTime() % 100000000L, 36);
        assertNotNull(call(cb -> ApiClient.register(RuntimeEnvironment.getApplication(), name, password, cb)));
        // Saving null drops the session that register cached, leaving only the account on the
        // server.
        AccountCache.saveLogin(RuntimeEnvironment.getApplication(), null);
        return name;
    }

    /** The activity that a started next. */
    static <T extends Activity> T next(Activity a, Class<T> type) {
        return open(shadowOf(a).getNextStartedActivity(), type);
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The page's own view (the code builds each page as one view). */
    @SuppressWarnings("unchecked")
    static <V extends View> V page(Activity a) {
        // Child 0 of the content frame is the page's single view.
        return (V) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The Intent of the login screen's current tab (Robolectric's TabHost starts none). Its shadow keeps
     * the tabs that clearAllTabs dropped, so the live tab is the latest one under the current tag.
     */
    static Intent currentTab(Activity loginScreen) {
        TabHost tabs = loginScreen.findViewById(ResourceIds.IdRes.tab_host);
        TabHost.TabSpec live = null;
        // Several stored specs can share the current tag. Because the loop overwrites live on each
        // match, it ends on the last one, which is the live tab.
        for (TabHost.TabSpec spec : ReflectionHelpers.<List<TabHost.TabSpec>>getField(shadowOf(tabs), "tabSpecs")) {
            if (spec.getTag().equals(shadowOf(tabs).getCurrentTabSpec().getTag())) live = spec;
        }
        return shadowOf(live).getContentAsIntent();
    }

    /** The login screen as the SDK's login call opens it. */
    LoginAndRegisterActivity loginScreen() {
        // Each call starts a new login screen from the application context, so a test can open the
        // screen several times.
        CwPlatform.getInstance().cwLoginView(app);
        return open(shadowOf(app).getNextStartedActivity(), LoginAndRegisterActivity.class);
    }

    static LoginActivity loginTab(LoginAndRegisterActivity screen) {
        ((TabHost) screen.findViewById(ResourceIds.IdRes.tab_host)).setCurrentTab(0);
        // Tab 0 is the login tab. Its Intent, read after switching, is opened as a LoginActivity.
        return open(currentTab(screen), LoginActivity.class);
    }

    static void click(View v) {
        // The guard is reset before every click so that quick successive clicks in a test are not
        // swallowed. Idling the main looper runs whatever the click posted.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -1000L);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest alert still shown (a loading dialog is none). */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan runs from the newest dialog, skipping ProgressDialog (which extends
        // AlertDialog) and any dialog already dismissed. It returns null when no alert is up.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    static void press(AlertDialog d, int which) {
        // performClick runs the button's listener. Idling then lets the dismissal and any posted
        // work finish.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(AlertDialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
    }
}
