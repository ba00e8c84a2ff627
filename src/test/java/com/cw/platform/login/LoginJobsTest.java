/*
 * Drives the login and register screen that the SDK's login call opens, under Robolectric, and
 * checks what reaches the game's recorded listeners (logins, cancels) and what ends up in prefs.
 * Each test first puts any saved credentials into prefs, then opens the screen with loginScreen
 * and picks a page with loginTab or currentTab. It fills the page's own view and clicks, then uses
 * await to poll for work that finishes off the main thread. The base class initialises the SDK
 * afresh before each test and clears static state after it, so the tests can run in any order.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.cw.platform.activity.AboutActivity;
import com.cw.platform.activity.AccountActivity;
import com.cw.platform.activity.ForgetPwdActivity;
import com.cw.platform.activity.LoginActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.RegisterActivity;
import com.cw.platform.activity.SwitchAccountActivity;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.AccountView;
import com.cw.platform.ui.LoginView;
import com.cw.platform.ui.RetrievePasswordView;
import com.cw.platform.ui.SwitchAccountView;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.IdRes;
import com.cw.platform.util.ResourceIds.StringRes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PlatformHandler;

/** The login screen from the SDK's login call: tabs, automatic login, account login, switching account. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginTestBase {

    @Test
    public void loginCallOpensTheRegisterTabFirstAndCloseCancelsTheLogin() {
        CwPlatform.getInstance().cwLoginView(app); // a Context that is no Activity needs a new task
        // getNextStartedActivity pops the Intent that cwLoginView started on the application
        // context.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LoginAndRegisterActivity screen = open(intent, LoginAndRegisterActivity.class);
        // With nothing saved in prefs, the first tab shown is the register page. The check
        // compares the component class name of the tab's Intent.
        assertEquals(RegisterActivity.class.getName(), currentTab(screen).getComponent().getClassName());
        click(screen.findViewById(IdRes.close_button));
        // Closing reports CW_CANCEL_LOGIN to the cancel listener exactly once, because a second
        // entry would make the list unequal.
        assertEquals(Arrays.asList(CwErrorCode.CW_CANCEL_LOGIN), cancels);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccountOpensTheLoginTabFilledAndInitFailureOnlyOffersToClose() {
        // With a saved username and no password, the login tab is the one shown, with the name
        // already filled in.
        prefs.putString("username", "cwplayer");
        LoginActivity login = loginTab(loginScreen());
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("cwplayer", ((LoginView) page(login)).getAccountEt().getText().toString());

        // initSuccess is set to false on the live singleton after init has succeeded, so the next
        // screens behave as if init had failed. reset drops the singleton afterwards.
        ReflectionHelpers.setField(CwPlatform.getInstance(), "initSuccess", false);
        // The login tab itself shows a tip dialog and finishes on OK. A fresh login screen then
        // shows the init-failed message and also finishes on OK.
        LoginActivity failed = open(currentTab(loginScreen()), LoginActivity.class);
        assertEquals(app.getString(StringRes.tip_title), shadowOf(dialog()).getTitle().toString());
        ok(dialog());
        assertTrue(failed.isFinishing());
        LoginAndRegisterActivity screen = loginScreen();
        assertEquals(app.getString(StringRes.init_failed), shadowOf(dialog()).getMessage().toString());
        ok(dialog());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedPasswordLogsInByItselfAndTheAccountTabEntersTheGame() throws Exception {
        prefs.putString("username", "cwplayer");
        prefs.putString("password", "123456");
        LoginAndRegisterActivity screen = loginScreen();
        // The saved password starts an automatic login. await polls until the screen has swapped
        // its current tab to the account page.
        await(() -> AccountActivity.class.getName().equals(currentTab(screen).getComponent().getClassName()));
        AccountActivity account = open(currentTab(screen), AccountActivity.class);
        click(((AccountView) page(account)).getRegisterBtn()); // 进入游戏
        // The login is reported to the game when the account page's button is clicked, with the
        // openid that AccountCache now holds. hasSession confirms the stub server knows that
        // openid.
        assertEquals("cwplayer", logins.get(0).getUsername());
        assertEquals(AccountCache.getLoginInfo(app).getOpenid(), logins.get(0).getOpenId());
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
    }

    @Test
    public void leavingTheAboutPageReportsTheCachedLogin() throws Exception {
        // A direct login fills AccountCache. autoLoginDone is then cleared before About opens, and
        // pressing back on About is expected to report the cached login to the game.
        assertNotNull(call(cb -> ApiClient.login(app, "cwplayer", "123456", "0", 1, cb)));
        LoginAndRegisterActivity.autoLoginDone = false;
        AboutActivity about = open(new Intent(app, AboutActivity.class), AboutActivity.class);
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cwplayer", logins.get(0).getUsername());
        assertEquals(AccountCache.getLoginInfo(app).getToken(), logins.get(0).getToken());
    }

    @Test
    public void rejectedSavedPasswordIsForgottenAndClearedFromTheLoginTab() throws Exception {
        prefs.putString("username", "cwplayer");
        prefs.putString("password", "654321");
        LoginActivity login;
        synchronized (PlatformHandler.class) { // the automatic login is answered once the tab is shown
            // While this block holds the lock on PlatformHandler.class, the wrong saved password
            // is still in the field. After the block, the rejection empties the field.
            login = loginTab(loginScreen());
            assertEquals("654321", ((LoginView) page(login)).getPwdEt().getText().toString());
        }
        LoginView form = page(login);
        await(() -> form.getPwdEt().length() == 0);
        // A rejected password is stored as an empty string rather than removed, and no login
        // reaches the game.
        assertEquals("", prefs.getString("password", null));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void accountLoginReportsToTheGameAndRemembersTheAccount() throws Exception {
        LoginActivity login = loginTab(loginScreen());
        LoginView form = page(login);
        form.getAccountEt().setText("cwplayer");
        form.getPwdEt().setText("123456");
        click(form.getRegisterBtn()); // the form's login button
        // The login finishes asynchronously, so wait for the listener before checking what was
        // reported and remembered.
        await(() -> !logins.isEmpty());
        assertEquals("cwplayer", logins.get(0).getUsername());
        assertEquals(AccountCache.getLoginInfo(app).getToken(), logins.get(0).getToken());
        assertNotNull(logins.get(0).getToken());
        assertEquals("cwplayer", prefs.getString("username", null));
        assertEquals("123456", prefs.getString("password", null));
        // After a successful login the login tab finishes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFormRefusesBadInputAndAWrongPassword() throws Exception {
        LoginActivity login = loginTab(loginScreen());
        LoginView form = page(login);
        // Each row holds the account, the password and the name of the StringRes field with the
        // expected message. In every case here, the message shows under the password field,
        // whichever input is bad.
        String[][] cases = {{"", "123456", "accountEmpty"}, {"cwpla", "123456", "accountTooShort"},
            {"cwplayer", "", "passwordEmpty"}, {"cwplayer", "12345", "passwordTooShort"},
            {"cwplayer", "12345密码", "passwordInvalidChar"}};
        for (String[] c : cases) {
            form.getAccountEt().setText(c[0]);
            form.getPwdEt().setText(c[1]);
            click(form.getRegisterBtn());
            // The expected id is read by field name through reflection, so renaming the string
            // resource makes this lookup fail.
            int id = ReflectionHelpers.getStaticField(ResourceIds.StringRes.class, c[2]);
            assertEquals(app.getString(id), form.getPwdErrorTv().getText().toString());
        }
        // This password is well formed but wrong, so the server rejects it. The field and the
        // saved password are then emptied, and the error code's message is shown as a toast.
        prefs.putString("password", "123456");
        form.getPwdEt().setText("654321");
        click(form.getRegisterBtn());
        await(() -> form.getPwdEt().length() == 0);
        assertEquals(app.getString(ErrorCodes.getMessageId(ErrorCodes.WRONG_PASSWORD)), toast());
        assertEquals("", prefs.getString("password", null));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void loginPageLinksDialTheHotlineOpenPasswordRetrievalAndBackCancels() {
        LoginActivity login = loginTab(loginScreen());
        LoginView form = page(login);
        click(form.getCallServiceTv());
        // The service link starts a dial Intent with the init info's phone number, which only
        // opens the dialer and places no call.
        Intent dial = started(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AccountCache.getInitInfo(app).getServicePhone(), dial.getDataString());
        click(form.getForgetTv());
        // The forgot link opens ForgetPwdActivity with intent_active set to account, and the login
        // tab finishes.
        assertEquals("account", open(started(login), ForgetPwdActivity.class).getIntent().getStringExtra("intent_active"));
        assertTrue(login.isFinishing());

        // Back on a fresh login tab cancels the login, the same as the close button does.
        LoginActivity again = loginTab(loginScreen());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(CwErrorCode.CW_CANCEL_LOGIN), cancels);
        assertTrue(again.isFinishing());
    }

    @Test
    public void switchAccountLogsInAnotherAccountAndItsForgotLinkComesBack() throws Exception {
        // A second account is registered directly. newAccount clears the cached login, so the
        // saved cwplayer credentials drive the automatic login.
        String other = newAccount("654321");
        prefs.putString("username", "cwplayer");
        prefs.putString("password", "123456");
        LoginAndRegisterActivity screen = loginScreen();
        await(() -> AccountActivity.class.getName().equals(currentTab(screen).getComponent().getClassName()));
        AccountActivity account = open(currentTab(screen), AccountActivity.class);
        // From the account page, the change link opens the switch page. Its forgot link, followed
        // by the retrieval page's left button, leads back to a new switch page.
        click(((AccountView) page(account)).getChangeTv());
        SwitchAccountActivity switcher = next(account, SwitchAccountActivity.class);
        SwitchAccountView form = page(switcher);
        click(form.getForgetTv());
        ForgetPwdActivity forgot = next(switcher, ForgetPwdActivity.class);
        click(((RetrievePasswordView) page(forgot)).getLeftBtn());
        switcher = next(forgot, SwitchAccountActivity.class);

        form = page(switcher);
        // Logging in with the other account reports that account to the game and replaces both
        // saved credentials.
        form.getAccountEt().setText(other);
        form.getPwdEt().setText("654321");
        click(form.getRegisterBtn()); // the form's login button
        await(() -> !logins.isEmpty());
        assertEquals(other, logins.get(0).getUsername());
        assertEquals(other, prefs.getString("username", null));
        assertEquals("654321", prefs.getString("password", null));
        assertTrue(switcher.isFinishing());
    }
}
