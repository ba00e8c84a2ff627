/*
 * Opens the second login and register pages directly by Intent and checks that they log in and
 * register through the same recorded listeners and prefs as the other tests. The login test also
 * follows the forgot link to the retrieval page. The register test uses RefreshDispatcher's tab
 * listener as its signal that the named registration has completed, then runs the one-key
 * registration and its confirming dialog.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.platform.activity.PlLoginActivity;
import com.cw.platform.activity.PlRegisterActivity;
import com.cw.platform.activity.RetrieveActivity;
import com.cw.platform.login2.LoginLayout;
import com.cw.platform.login2.RegisterView;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.RefreshDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformHandler;

/** Unreached: the second login and register pages (only the third-party pages open the login page). */
@RunWith(RobolectricTestRunner.class)
public class PlScreensTest extends LoginTestBase {

    @Test
    public void plLoginLogsInAndLinksToRetrieval() throws Exception {
        PlLoginActivity login = open(new Intent(app, PlLoginActivity.class), PlLoginActivity.class);
        LoginLayout form = page(login);
        form.getAccountEt().setText("cwplayer");
        // A five-character password is refused on the page and the error view is shown. Six
        // characters are accepted.
        form.getPwdEt().setText("12345");
        click(form.getLoginBtn());
        assertTrue(form.getPwdErrorTv().isShown());
        form.getPwdEt().setText("123456");
        click(form.getLoginBtn());
        await(() -> !logins.isEmpty());
        assertEquals("cwplayer", logins.get(0).getUsername());
        assertEquals("123456", prefs.getString("password", null)); // remembered by default
        // The forgot link starts RetrieveActivity, which next opens from the started Intent.
        click(form.getForgetPwdTv());
        next(login, RetrieveActivity.class);
    }

    @Test
    public void plRegisterRegistersTheNameOrAGeneratedAccount() throws Exception {
        AtomicBoolean refreshed = new AtomicBoolean();
        // The tab listener sets the flag that await polls, marking the end of the named
        // registration.
        RefreshDispatcher.setTabListener(type -> refreshed.set(true));
        // With isSave true, the password is expected in prefs after registering.
        prefs.putBoolean("isSave", true);
        PlRegisterActivity register = open(new Intent(app, PlRegisterActivity.class), PlRegisterActivity.class);
        RegisterView form = page(register);
        String name = "pluser" + Long.toString(System.nanoTime() % 100000000L, 36);
        form.getAccountEt().setText(name);
        form.getPwdEt().setText("plpw12");
        form.getRepwdEt().setText("plpw12");
        click(form.getLoginBtn()); // submit the name
        await(refreshed::get);
        assertEquals(name, AccountCache.getLoginInfo(app).getUsername());
        assertEquals("plpw12", prefs.getString("password", null));

        // One-key register generates another account, stores it in prefs and shows it in a dialog.
        // The login reaches the game once OK is pressed.
        click(form.getRegisterBtn()); // one-key register
        await(() -> dialog() != null);
        String generated = prefs.getString("username", null);
        String password = prefs.getString("password", null);
        assertNotEquals(name, generated);
        assertEquals("你的账号为：" + generated + "\n你的密码为：" + password + "\n\n请保存好您的账号和密码",
                shadowOf(dialog()).getMessage().toString());
        ok(dialog());
        assertEquals(generated, logins.get(0).getUsername());
        assertNotNull(logins.get(0).getToken());
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
    }
}
