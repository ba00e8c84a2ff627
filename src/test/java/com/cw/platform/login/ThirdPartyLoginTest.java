/*
 * Robolectric tests of the three third-party sign-in pages (IAround, Weibo, QQ), each opened
 * straight from its Intent. signIn acts as the page's WebView would: it reads the authorize URL
 * the page loaded and fetches it from the stub server with an account and password appended. It
 * then takes the 302 redirect without following it and hands the redirect URL to the page's
 * WebViewClient, which passes the token on to PlLoginActivity. Each test waits for the game's
 * login callback, then checks the username built from the service and its id, the cached login
 * type and the token kept in prefs.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.cw.platform.account.ResponseLogin.LoginType;
import com.cw.platform.activity.IAroundActivity;
import com.cw.platform.activity.PlLoginActivity;
import com.cw.platform.activity.QQActivity;
import com.cw.platform.activity.WeiboActivity;
import com.cw.platform.model.IAround;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformHandler;

/**
 * Unreached: no page shows a third-party sign-in icon. Each authorize page from the Intent the Pl login page
 * sends; the player signs in on the service's page (fetched here as the WebView would), the page hands
 * the token to the Pl login page, which logs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestBase {

    /** The authorize page's WebView: it must load the service's page; the service's redirect goes back to its client. */
    private static PlLoginActivity signIn(Activity page, String account) throws Exception {
        // The WebView is read from the private webView field by reflection, since the page does
        // not expose it.
        WebView web = ReflectionHelpers.getField(page, "webView");
        String authorize = shadowOf(web).getLastLoadedUrl();
        // The parameters are joined with &, so this relies on the authorize URL already carrying a
        // query string.
        HttpURLConnection conn = (HttpURLConnection) new URL(authorize + "&account=" + account + "&password=123456").openConnection();
        // Redirects are left unfollowed so that the Location header can be handed to the page's
        // client, as a WebView would receive it.
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        String redirect = conn.getHeaderField("Location");
        conn.disconnect();
        // The client recognises the redirect and starts PlLoginActivity with the token; the login
        // then runs asynchronously, so the tests await its callback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        return next(page, PlLoginActivity.class);
    }

    @Test
    public void iAroundTokenLogsInAndIsKeptForReuse() throws Exception {
        PlLoginActivity login = signIn(open(new Intent(app, IAroundActivity.class), IAroundActivity.class), "iaround_user");
        await(() -> !logins.isEmpty());
        // The username is the service prefix followed by the open id the stub server returns.
        assertEquals("iaround_IA0000000001", logins.get(0).getUsername());
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
        assertEquals(LoginType.iaround, AccountCache.getLoginInfo(app).getLoginType());
        // The token is kept in prefs under login_iaround as a string that IAround parses back.
        IAround kept = new IAround(prefs.getString("login_iaround", ""));
        assertEquals("IA0000000001", kept.getOpenid());
        // The expiry value must exceed 12 hours in milliseconds (12 × 3600 × 1000 = 43,200,000).
        assertTrue(kept.getExpires() > 12 * 3600 * 1000L);
        assertTrue(login.isFinishing());
    }

    @Test
    public void weiboTokenLogsInAndRefreshesTheLoginScreen() throws Exception {
        AtomicBoolean refreshed = new AtomicBoolean();
        // The tab listener flags the refresh that RefreshDispatcher sends after this login; the
        // wait needs both the refresh and the game's login callback.
        RefreshDispatcher.setTabListener(type -> refreshed.set(true));
        signIn(open(new Intent(app, WeiboActivity.class), WeiboActivity.class), "weibo_user");
        await(() -> refreshed.get() && !logins.isEmpty()); // the game gets the login too
        assertEquals("weibo_1900000001", logins.get(0).getUsername());
        assertEquals("weibo_1900000001", AccountCache.getLoginInfo(app).getUsername());
        assertEquals(LoginType.weibo, AccountCache.getLoginInfo(app).getLoginType());
        assertFalse(prefs.getString("login_weibo", "").isEmpty());
    }

    @Test
    public void qqTokenLogsInAndNoOtherTokenDoes() throws Exception {
        signIn(open(new Intent(app, QQActivity.class), QQActivity.class), "10001");
        await(() -> !logins.isEmpty());
        assertEquals("qq_QQ0000000000000000000000000001", logins.get(0).getUsername());
        assertEquals(LoginType.qq, AccountCache.getLoginInfo(app).getLoginType());
        // The right open id with a wrong token returns null, showing that the server checks the
        // token and not only the id.
        assertNull(call(cb -> ApiClient.loginByQQ(app, "QQ0000000000000000000000000001", "not-a-token", "0", 1, cb)));
    }
}
