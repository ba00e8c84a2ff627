/*
 * Robolectric tests that drive the password and account retrieval screens against the stub
 * platform server. Each test types into a screen's form view, clicks, and follows the Intent that
 * screen starts with next(). The verification codes the server sends are read back from shared
 * preferences (phone_pwd_code, mail_pwd_code) and typed in, so each flow runs to its end as a
 * player's would. Helpers such as page, click, next, started, dialog, ok, call, prefs, logins and
 * cancels are inherited from LoginTestBase. Several tests change cwplayer's password, so
 * restorePassword runs after every test and sets it back to 123456 through ApiClient, leaving the
 * seeded password for later tests.
 */
package com.cw.platform.login;

import static com.cw.platform.Screens.await;
import static com.cw.platform.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.activity.FindPwdOtherMethodActivity;
import com.cw.platform.activity.ForgetAccountActivity;
import com.cw.platform.activity.ForgetAccountMailActivity;
import com.cw.platform.activity.ForgetPwdActivity;
import com.cw.platform.activity.ForgetPwdMailActivity;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.MailResetPwdActivity;
import com.cw.platform.activity.PhoneRegisterActivity;
import com.cw.platform.activity.PlForgetPwdActivity;
import com.cw.platform.activity.PlLoginActivity;
import com.cw.platform.activity.PlResetPwdActivity;
import com.cw.platform.activity.QuickRegisterActivity;
import com.cw.platform.activity.RegisterMethodActivity;
import com.cw.platform.activity.ResetPwdActivity;
import com.cw.platform.activity.RetrieveAccountMethodActivity;
import com.cw.platform.activity.RetrieveActivity;
import com.cw.platform.activity.RetrieveMethodActivity;
import com.cw.platform.activity.SwitchAccountActivity;
import com.cw.platform.login2.ForgetPwdView;
import com.cw.platform.login2.PhoneRegisterView;
import com.cw.platform.login2.RegisterFormView;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.ForgotPwdView;
import com.cw.platform.ui.LoginView;
import com.cw.platform.ui.ResetPwdView;
import com.cw.platform.ui.RetrievePasswordView;
import com.cw.platform.util.ResourceIds.StringRes;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformHandler;

/** Password and account retrieval by phone or mail, and the menus that lead there. */
@RunWith(RobolectricTestRunner.class)
public class RetrieveJobsTest extends LoginTestBase {
    /**
     * Number bound to the seeded account: logging in with it reports cwplayer, and the stub server
     * sends cwplayer's name to it.
     */
    private static final String PHONE = "13800138000";
    private static final String MAIL = "player@mail.example";

    /** The seeded account gets its password back, as it was before a test reset it. */
    @After
    public void restorePassword() throws Exception {
        // Requests a forget-password code for PHONE and takes it straight from the response, so
        // the restore needs no screen and no prefs lookup.
        String code = ((ResponseBindCodeV2) call(cb -> ApiClient.requestPhoneCode(app, 0L, "", "", PHONE, BindActionV2.forget, cb))).getValidateCode();
        // A null result means the reset failed; asserting on it fails the test rather than letting
        // a changed password reach later tests.
        assertNotNull(call(cb -> ApiClient.resetPassword(app, "", PHONE, code, "123456", cb)));
    }

    /**
     * True when the login callback delivered a response, which shows the new password took effect
     * on the server and not only on screen.
     */
    private boolean canLogIn(String password) throws Exception {
        return call(cb -> ApiClient.login(app, "cwplayer", password, "0", 1, cb)) != null;
    }

    /**
     * Extras come as key, value pairs, and the loop stops at i + 1 < length, so an odd trailing
     * key is dropped. For example, ("intent_phone", PHONE, "intent_validatecode") puts only
     * intent_phone.
     */
    private <T extends Activity> T openWith(Class<T> type, String... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(intent, type);
    }

    @Test
    public void phoneCodeResetsThePasswordAndGoesBackToLogin() throws Exception {
        // The "account" mode decides where back leads: with it, back goes to
        // LoginAndRegisterActivity (see the hotline test), while the menu opens this page without
        // a mode and back then goes to SwitchAccountActivity.
        ForgetPwdActivity forgot = openWith(ForgetPwdActivity.class, "intent_active", "account");
        RetrievePasswordView form = page(forgot);
        form.getPhoneEt().setText(PHONE);
        click(form.getCodeBtn());
        // The code button becomes unclickable only once the server has answered and the countdown
        // has begun, so the toast and countdown text are checked after this wait.
        await(() -> !form.getCodeBtn().isClickable());
        assertEquals(app.getString(StringRes.codeSent), toast());
        assertEquals(app.getString(StringRes.countdownText, "60"), form.getCodeBtn().getText().toString());
        // The stub server's code is stored under phone_pwd_code; reading it there is how the test
        // gets the code a player would receive.
        form.getCodeEt().setText(prefs.getString("phone_pwd_code", ""));
        click(form.getSureBtn());
        // The code check goes to the server, so the reset page starts only after its reply; next()
        // would find nothing before that.
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        ResetPwdActivity reset = next(forgot, ResetPwdActivity.class);
        ResetPwdView newPwd = page(reset);
        newPwd.getNewPwdEt().setText("newpw1");
        newPwd.getRenewPwdEt().setText("newpw1");
        click(newPwd.getSureBtn());
        await(() -> dialog() != null);
        // After the reset, the saved login holds the phone as username and an empty password, so
        // the player has to type the new one.
        assertEquals(PHONE, prefs.getString("username", null));
        assertEquals("", prefs.getString("password", null));
        ok(dialog());
        LoginView login = page(loginTab(next(reset, LoginAndRegisterActivity.class)));
        // The login form is filled from that saved username.
        assertEquals(PHONE, login.getAccountEt().getText().toString());
        login.getPwdEt().setText("newpw1");
        click(login.getRegisterBtn()); // the form's login button
        await(() -> !logins.isEmpty());
        // A login by phone reports the account name, not the phone number.
        assertEquals("cwplayer", logins.get(0).getUsername());
    }

    @Test
    public void phoneRetrievalRefusesBadPhonesAndCodesAndOffersTheHotline() throws Exception {
        ForgetPwdActivity forgot = openWith(ForgetPwdActivity.class, "intent_active", "account");
        RetrievePasswordView form = page(forgot);
        // Ten digits, one short of PHONE's eleven, fail the local format check before any request,
        // so the error text is set at once with no await.
        form.getPhoneEt().setText("1380013800");
        click(form.getCodeBtn());
        assertEquals(app.getString(StringRes.phoneFormatError), form.getPwdErrorTv().getText().toString());
        // A well-formed but unbound number does reach the server, and its refusal comes back as a
        // toast, hence the await.
        form.getPhoneEt().setText("13900000000");
        click(form.getCodeBtn());
        await(() -> "没有绑定该手机号或邮箱的账号".equals(toast()));
        form.getPhoneEt().setText(PHONE);
        // A three-digit code is refused locally; the null started() below shows that no reset page
        // was opened.
        form.getCodeEt().setText("000");
        click(form.getSureBtn());
        assertEquals(app.getString(StringRes.codeError), form.getPwdErrorTv().getText().toString());
        assertNull(started(forgot));

        // The other-methods link leads to a page whose call button dials the service phone taken
        // from the cached init info.
        click(form.getOtherTv());
        FindPwdOtherMethodActivity other = next(forgot, FindPwdOtherMethodActivity.class);
        click(((ForgotPwdView) page(other)).getCallServiceTv());
        assertEquals("tel:" + AccountCache.getInitInfo(app).getServicePhone(), started(other).getDataString());
        // The back buttons chain here from the other-methods page to the phone page, and from
        // there to LoginAndRegisterActivity.
        click(((ForgotPwdView) page(other)).getLeftBtn());
        forgot = next(other, ForgetPwdActivity.class);
        click(((RetrievePasswordView) page(forgot)).getLeftBtn());
        next(forgot, LoginAndRegisterActivity.class);

        // Opened directly with a phone and code "1", so the mismatch check can be tested without
        // going through the code step.
        ResetPwdActivity reset = openWith(ResetPwdActivity.class, "intent_phone", PHONE, "intent_validatecode", "1");
        ResetPwdView newPwd = page(reset);
        newPwd.getNewPwdEt().setText("newpw1");
        newPwd.getRenewPwdEt().setText("newpw2");
        click(newPwd.getSureBtn());
        assertEquals(app.getString(StringRes.pwdMismatch), newPwd.getpwdErrorTv().getText().toString());
        // Without intent_validatecode the reset page finishes itself as soon as it opens.
        assertTrue(openWith(ResetPwdActivity.class, "intent_phone", PHONE).isFinishing());
    }

    /** Unreached: only the unreached Pl login page leads here. */
    @Test
    public void plPhoneCodeResetsThePasswordOfTheNamedAccount() throws Exception {
        // This variant asks for the account name as well as the phone.
        PlForgetPwdActivity forgot = openWith(PlForgetPwdActivity.class);
        PhoneRegisterView form = page(forgot);
        form.getAccountEt().setText("cwplayer");
        form.getPhoneEt().setText(PHONE);
        click(form.getCodeBtn());
        // Waits until the server's code has been stored, since no toast or button state is
        // asserted on this page.
        await(() -> !prefs.getString("phone_pwd_code", "").isEmpty());
        form.getCodeEt().setText(prefs.getString("phone_pwd_code", ""));
        click(form.getSureBtn());
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        PlResetPwdActivity reset = next(forgot, PlResetPwdActivity.class);
        ResetPwdView newPwd = page(reset);
        newPwd.getNewPwdEt().setText("plnew1");
        newPwd.getRenewPwdEt().setText("plnew1");
        click(newPwd.getSureBtn());
        await(() -> dialog() != null);
        ok(dialog());
        // Confirming the success dialog goes back to PlLoginActivity, and canLogIn then proves the
        // new password on the server.
        next(reset, PlLoginActivity.class);
        assertTrue(canLogIn("plnew1"));
    }

    /** Unreached: the password menu that opens it is not reached. */
    @Test
    public void mailCodeResetsThePassword() throws Exception {
        ForgetPwdMailActivity forgot = openWith(ForgetPwdMailActivity.class);
        RegisterFormView form = page(forgot);
        form.getAccountEt().setText("cwplayer");
        form.getMailEt().setText(MAIL);
        // The code goes to the mail address and is kept under mail_pwd_code; per the existing
        // note, the toast appears only after the code is stored, so awaiting it is enough.
        click(form.getcodeTv());
        await(() -> ("验证码已发送到邮箱" + MAIL).equals(toast())); // sent after the code is kept
        form.getCodeEt().setText(prefs.getString("mail_pwd_code", ""));
        click(form.getSureBtn());
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        MailResetPwdActivity reset = next(forgot, MailResetPwdActivity.class);
        ResetPwdView newPwd = page(reset);
        newPwd.getNewPwdEt().setText("mailpw1");
        newPwd.getRenewPwdEt().setText("mailpw2");
        click(newPwd.getSureBtn());
        // On this page the mismatch error goes to resetErrorTv, which starts hidden and is made
        // visible by the check.
        assertEquals(View.VISIBLE, newPwd.getresetErrorTv().getVisibility());
        assertEquals(app.getString(StringRes.pwdMismatch), newPwd.getresetErrorTv().getText().toString());
        newPwd.getRenewPwdEt().setText("mailpw1");
        click(newPwd.getSureBtn());
        await(() -> dialog() != null);
        ok(dialog());
        // started() reads the Intent without opening it, so only its target class is checked.
        Intent login = started(reset);
        assertEquals(LoginAndRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(canLogIn("mailpw1"));
    }

    /** Unreached: the account menu that opens them is not reached. */
    @Test
    public void accountNameIsSentToTheBoundPhoneOrMail() throws Exception {
        // Account retrieval by phone: the bound number gets the account name.
        // PlatformHandler.sentAccount returns the name the stub server sent to that address.
        ForgetAccountActivity byPhone = openWith(ForgetAccountActivity.class);
        RetrievePasswordView form = page(byPhone);
        assertTrue(form.getAccountEt().isShown());
        // An unbound number is refused with the same toast as in the password flow.
        form.getAccountEt().setText("13900000000");
        click(form.getSureBtn());
        await(() -> "没有绑定该手机号或邮箱的账号".equals(toast()));
        form.getAccountEt().setText(PHONE);
        click(form.getSureBtn());
        await(() -> dialog() != null);
        // The success dialog's message includes the phone the name was sent to.
        assertEquals(app.getString(StringRes.find_account_phone_success, PHONE), shadowOf(dialog()).getMessage().toString());
        assertEquals("cwplayer", PlatformHandler.sentAccount(PHONE));
        ok(dialog());
        next(byPhone, LoginAndRegisterActivity.class);

        // The same flow by mail, on a RegisterFormView page.
        ForgetAccountMailActivity byMail = openWith(ForgetAccountMailActivity.class);
        ((RegisterFormView) page(byMail)).getAccountEt().setText(MAIL);
        click(((RegisterFormView) page(byMail)).getSureBtn());
        // The wait also checks that the message contains MAIL, so a dialog left over from the
        // phone step cannot end it.
        await(() -> dialog() != null && shadowOf(dialog()).getMessage().toString().contains(MAIL));
        assertEquals("cwplayer", PlatformHandler.sentAccount(MAIL));
        ok(dialog());
        next(byMail, LoginAndRegisterActivity.class);
    }

    /** Unreached: nothing opens these menus (only the Pl login page, itself unreached). */
    @Test
    public void methodMenusLeadToTheirPages() {
        // The button names do not match their targets, so this test pins the actual mapping. On
        // RetrieveActivity the account button opens the account menu and the password button opens
        // the password menu.
        RetrieveActivity retrieve = openWith(RetrieveActivity.class);
        click(((ForgetPwdView) page(retrieve)).getforgetAccountBtn());
        RetrieveAccountMethodActivity account = next(retrieve, RetrieveAccountMethodActivity.class);
        click(((ForgetPwdView) page(retrieve)).getforgetPwdBtn());
        RetrieveMethodActivity pwd = next(retrieve, RetrieveMethodActivity.class);
        // In the account menu the account button opens the phone page and the password button
        // opens the mail page.
        click(((ForgetPwdView) page(account)).getforgetAccountBtn());
        next(account, ForgetAccountActivity.class);
        click(((ForgetPwdView) page(account)).getforgetPwdBtn());
        next(account, ForgetAccountMailActivity.class);
        // In the password menu the password button opens the mail reset page and the account
        // button opens the phone reset page.
        click(((ForgetPwdView) page(pwd)).getforgetPwdBtn());
        next(pwd, ForgetPwdMailActivity.class);
        click(((ForgetPwdView) page(pwd)).getforgetAccountBtn());
        ForgetPwdActivity forgot = next(pwd, ForgetPwdActivity.class); // opened without a mode
        click(((RetrievePasswordView) page(forgot)).getLeftBtn());
        // With no mode extra, back from the phone reset page goes to SwitchAccountActivity, not to
        // LoginAndRegisterActivity as in the account mode.
        next(forgot, SwitchAccountActivity.class);

        // The register menu reuses ForgetPwdView: its account button opens phone registration and
        // its password button opens quick registration.
        RegisterMethodActivity register = openWith(RegisterMethodActivity.class);
        click(((ForgetPwdView) page(register)).getforgetAccountBtn());
        next(register, PhoneRegisterActivity.class);
        click(((ForgetPwdView) page(register)).getforgetPwdBtn());
        next(register, QuickRegisterActivity.class);
        // Back on this menu reports CW_CANCEL_LOGIN to the cancel listener exactly once.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList(CwErrorCode.CW_CANCEL_LOGIN), cancels);
    }
}
