/*
 * Walks the registration paths of the login screen: the register tab with a chosen name, the quick
 * register page with its generated account, and SMS registration through Robolectric's SmsManager
 * shadow. Each path is judged by what the game's login listener receives, what prefs and
 * AccountCache hold, and whether the stub server has a session for the reported openid. The
 * register tab is reached as the screen's first tab, which is shown when nothing is saved in
 * prefs.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;

import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.PhoneRegisterActivity;
import com.cw.platform.activity.QuickRegisterActivity;
import com.cw.platform.activity.RegisterActivity;
import com.cw.platform.login2.PasswordView;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.BindPhoneView;
import com.cw.platform.ui.LoginView2;
import com.cw.platform.ui.RegisterView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ResourceIds.StringRes;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import stubserver.PlatformHandler;

/** Registration: own name on the register tab, the generated account, SMS registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest extends LoginTestBase {

    private RegisterActivity registerTab() {
        // With empty prefs the first tab is the register tab, so its Intent opens as
        // RegisterActivity.
        return open(currentTab(loginScreen()), RegisterActivity.class);
    }

    @Test
    public void registerTabCreatesTheAccountAndBindPhoneLetsThePlayerIn() throws Exception {
        // The nanoTime remainder in base 36 keeps this name apart from accounts registered on
        // earlier runs.
        String name = "reguser" + Long.toString(System.nanoTime() % 100000000L, 36);
        RegisterActivity register = registerTab();
        LoginView2 form = page(register);
        assertNotNull(form.getAccountCb().getButtonDrawable()); // the terms box can be seen
        form.getAccountEt().setText(name);
        form.getPwdEt().setText("abc123");
        click(form.getRegisterBtn());
        // Registration ends by starting the bind-phone page. peek waits for that Intent without
        // consuming it, leaving it for next to read.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(name, prefs.getString("username", null));
        assertEquals("abc123", prefs.getString("password", null));
        assertEquals(name, AccountCache.getLoginInfo(app).getUsername());
        BindPhoneActivity bind = next(register, BindPhoneActivity.class);
        click(((BindPhoneView) page(bind)).getRightBtn()); // skip binding
        // Skipping the binding is what reports the new account to the game.
        assertEquals(name, logins.get(0).getUsername());
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
    }

    @Test
    public void registerTabRefusesWithoutTheTermsAndATakenNameAndShowsTheTerms() throws Exception {
        RegisterActivity register = registerTab();
        LoginView2 form = page(register);
        form.getAccountEt().setText("cwplayer");
        form.getPwdEt().setText("abc123");
        // With the terms box unchecked the page refuses locally. Once the box is checked, the
        // server refuses the existing cwplayer name with a toast and nothing is started.
        form.getAccountCb().setChecked(false);
        click(form.getRegisterBtn());
        assertEquals("注册必须同意用户协议", form.getPwdErrorTv().getText().toString());
        form.getAccountCb().setChecked(true);
        click(form.getRegisterBtn());
        await(() -> "该账号已被注册".equals(toast()));
        assertNull(started(register));

        // The terms text carries a ClickableSpan. Calling its onClick directly and idling opens
        // the agreement dialog.
        Spanned terms = (Spanned) form.getRememberTv().getText();
        terms.getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(form.getRememberTv());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(StringRes.agreementTitle), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void quickRegisterKeepsItsGeneratedAccountAndRegistersIt() throws Exception {
        RegisterActivity register = registerTab();
        click(((LoginView2) page(register)).getQuickRegTv());
        QuickRegisterActivity quick = next(register, QuickRegisterActivity.class);
        RegisterView form = page(quick);
        String name = form.getAccountEt().getText().toString();
        String pwd = form.getPwdEt().getText().toString();
        // Generated names are ew followed by at least eight word characters. Generated passwords
        // are ew followed by exactly eight digits.
        assertTrue(name, name.matches("ew\\w{8,}"));
        assertTrue(pwd, pwd.matches("ew\\d{8}"));
        assertNotNull(form.getAccountCb().getButtonDrawable());
        // Back to the login screen and again: the same account is offered.
        click(form.getBackBtn());
        // The back button starts a screen with intent_active set to quickReg.
        assertEquals("quickReg", started(quick).getStringExtra("intent_active"));
        quick = open(new Intent(app, QuickRegisterActivity.class), QuickRegisterActivity.class);
        form = page(quick);
        // The unused generated account is kept between pages, so a new quick page offers the same
        // name.
        assertEquals(name, form.getAccountEt().getText().toString());

        click(form.getRegisterBtn());
        await(() -> !logins.isEmpty());
        assertEquals(name, logins.get(0).getUsername());
        assertEquals(name, prefs.getString("username", null));
        assertEquals(pwd, prefs.getString("password", null));
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
        // After registering, tempAccount is emptied, and the next quick page offers a different
        // name.
        assertEquals("", AppConfig.tempAccount);
        assertTrue(quick.isFinishing());

        QuickRegisterActivity again = open(new Intent(app, QuickRegisterActivity.class), QuickRegisterActivity.class);
        assertNotEquals(name, ((RegisterView) page(again)).getAccountEt().getText().toString());
        // Back from the quick page starts the login and register screen.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(again, LoginAndRegisterActivity.class);
    }

    /** Unreached: nothing opens the register-method menu that leads here. */
    @Test
    public void phoneRegisterSendsTheServersSmsThenRegistersWithThePassword() throws Exception {
        PhoneRegisterActivity phone = open(new Intent(app, PhoneRegisterActivity.class), PhoneRegisterActivity.class);
        PasswordView form = page(phone);
        form.getPwdEt().setText("sms123");
        // The sure button sends an SMS whose text starts with ZC, and await polls until the shadow
        // records it.
        click(form.getSureBtn());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        await(() -> sms.getLastSentTextMessageParams() != null);
        assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("ZC"));
        // The phone reports the SMS sent.
        sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        // Advancing the main looper by a second lets the sent-report handling, and anything it
        // schedules, run before the login is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !logins.isEmpty());
        // The account name is not typed in, so it is read from the reported login.
        String name = logins.get(0).getUsername();
        assertEquals(name, prefs.getString("username", null));
        assertEquals("sms123", prefs.getString("password", null));
        assertNotNull(logins.get(0).getToken());
        assertTrue(PlatformHandler.hasSession(logins.get(0).getOpenId()));
    }
}
