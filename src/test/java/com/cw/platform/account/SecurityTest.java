/*
 * Robolectric tests that drive the account-security screens against the server that ApiClient
 * reaches. Each test logs in with initAndLogIn, opens a screen, types into its form views and
 * taps. It then checks button labels, dialogs, toasts and the cached login in AccountCache.
 * Verification codes are read back from the Prefs keys phone_bind_code and mail_bind_code through
 * awaitCode. The bound helper asks the server directly whether a contact is held for an account,
 * so the UI result is cross-checked on the server side.
 */
package com.cw.platform.account;

import static com.cw.platform.Screens.await;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.cw.platform.account.ResponseBindCode.BindAction;
import com.cw.platform.account.ResponseBindCodeV2.BindActionV2;
import com.cw.platform.activity.AccountManagementActivity;
import com.cw.platform.activity.AccountSettingActivity;
import com.cw.platform.activity.BindMailActivity;
import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.ChangePwdActivity;
import com.cw.platform.activity.PlAccountManagementActivity;
import com.cw.platform.activity.PlAccountSecurityActivity;
import com.cw.platform.activity.PlBindPhoneActivity;
import com.cw.platform.activity.UnBindMailActivity;
import com.cw.platform.activity.UnBindPhoneActivity;
import com.cw.platform.login2.ForgetPwdView;
import com.cw.platform.login2.PhoneCodeFormView;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.AccountManageView;
import com.cw.platform.ui.AccountSecurityView;
import com.cw.platform.ui.BindAccountView;
import com.cw.platform.ui.BindPhoneView;
import com.cw.platform.ui.VerifyCodeView;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds.StringRes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account security: bind and unbind a phone or a mail from the security screen, and the checks on the way. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AccountTestBase {

	/** The security screen as the platform's account tab opens it. */
	private static PlAccountSecurityActivity security() {
		// The tab activity goes through setup so its views exist before its security button is
		// clicked; the activity that click starts is returned.
		PlAccountManagementActivity tab = Robolectric.buildActivity(PlAccountManagementActivity.class).setup().get();
		click(((AccountManageView) content(tab)).getSecurityBtn());
		return next(tab, PlAccountSecurityActivity.class);
	}

	/**
	 * On the security screen the button named forgetAccount carries the phone action and the one
	 * named forgetPwd the mail action, so phone and mail are string resource ids such as bindPhone
	 * or unbindPhone compared with their texts.
	 */
	private static void assertLabels(PlAccountSecurityActivity security, int phone, int mail) {
		ForgetPwdView view = content(security);
		assertEquals(security.getString(phone), view.getforgetAccountBtn().getText().toString());
		assertEquals(security.getString(mail), view.getforgetPwdBtn().getText().toString());
	}

	/** Whether the server holds this phone or mail for an account (a password-reset code goes only to those). */
	private boolean bound(String contact) throws Exception {
		// Requests a forget-password code with user id 0 and an empty session and name. A contact
		// containing @ goes to the mail request and anything else to the phone request. A null
		// message means the code was sent, which the server does only for a contact it holds.
		Result r = new Result();
		if (contact.contains("@")) ApiClient.requestMailCode(app, 0L, "", "", contact, BindAction.forget, r);
		else ApiClient.requestPhoneCode(app, 0L, "", "", contact, BindActionV2.forget, r);
		return r.await().message == null;
	}

	/**
	 * Polls until the key holds a non-empty string and then returns it. A value left from an
	 * earlier request ends the wait at once, which is why the tests blank the key before asking
	 * for a second code.
	 */
	private String awaitCode(String key) throws InterruptedException {
		await(() -> !Prefs.getInstance(app).getString(key, "").isEmpty());
		return Prefs.getInstance(app).getString(key, "");
	}

	@Test
	public void bindThenUnbindAPhone() throws Exception {
		initAndLogIn();
		PlAccountSecurityActivity security = security();
		assertLabels(security, StringRes.bindPhone, StringRes.bindMail);
		click(((ForgetPwdView) content(security)).getforgetAccountBtn());
		BindPhoneActivity bind = next(security, BindPhoneActivity.class);
		BindPhoneView form = content(bind);
		String phone = uniquePhone();
		form.getPhoneEt().setText(phone);
		click(form.getCodeBtn());
		// The code the request stored under phone_bind_code is typed in before the form is
		// confirmed.
		form.getCodeEt().setText(awaitCode("phone_bind_code"));
		click(form.getSureBtn());
		await(bind::isFinishing);
		assertEquals(Arrays.asList("login:" + username), game); // the game is told of the login
		// A successful bind writes the phone into the cached login as well as telling the game.
		assertEquals(phone, AccountCache.getLoginInfo(app).getPhone());
		security = security(); // a new security screen shows the new state
		assertLabels(security, StringRes.unbindPhone, StringRes.bindMail);
		// The server side agrees: a forget code can now be sent to this phone.
		assertTrue(bound(phone));

		click(((ForgetPwdView) content(security)).getforgetAccountBtn());
		UnBindPhoneActivity unbind = next(security, UnBindPhoneActivity.class);
		VerifyCodeView verify = content(unbind);
		// The tip masks the middle of the number, keeping characters 0 to 3 and from 7 on; for
		// 13800138000 it reads 1380***8000.
		assertEquals(unbind.getString(StringRes.bound_phone_tip) + phone.substring(0, 4) + "***" + phone.substring(7),
				verify.getPhoneTipTv().getText().toString());
		// Blanked so that awaitCode waits for the unbind request's own code rather than returning
		// the bind code still stored.
		Prefs.getInstance(app).putString("phone_bind_code", "");
		click(verify.getCodeTv());
		verify.getCodeEt().setText(awaitCode("phone_bind_code"));
		click(verify.getSureBtn());
		// Confirming the success dialog must leave the unbind screen finishing and start a new
		// security screen.
		click(awaitDialog(unbind.getString(StringRes.unbind_success)).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(unbind.isFinishing());
		assertLabels(next(unbind, PlAccountSecurityActivity.class), StringRes.bindPhone, StringRes.bindMail);
		assertFalse(bound(phone));
		// Unbinding clears the phone from the cached login as well as on the server.
		assertEquals("", AccountCache.getLoginInfo(app).getPhone());
	}

	@Test
	public void bindThenUnbindAMailKeepsThePhone() throws Exception {
		initAndLogIn();
		String phone = uniquePhone(), mail = username + "@mail.example";
		ResponseLogin login = AccountCache.getLoginInfo(app);
		Result code = new Result(), done = new Result(), relogin = new Result();
		// The phone is bound through ApiClient rather than the UI: code request, then bind with
		// the code the response carries.
		ApiClient.requestPhoneCode(app, login.getUserId(), login.getSessionId(), username, phone, BindActionV2.bind, code);
		String sent = ((ResponseBindCodeV2) code.await().response).getValidateCode();
		ApiClient.bindPhone(app, login.getUserId(), login.getSessionId(), username, phone, BindActionV2.bind, sent, done);
		assertNull(done.await().message);
		ApiClient.login(app, username, "123456", "0", 1, relogin); // the login now tells of the phone
		// Only the fresh login response carries the phone, so the security screen below starts
		// with the unbind-phone label.
		assertNull(relogin.await().message);

		PlAccountSecurityActivity security = security();
		assertLabels(security, StringRes.unbindPhone, StringRes.bindMail);
		click(((ForgetPwdView) content(security)).getforgetPwdBtn());
		BindMailActivity bind = next(security, BindMailActivity.class);
		PhoneCodeFormView form = content(bind);
		form.getPhoneEt().setText(mail);
		click(form.getCodeTv());
		// The mail form reuses PhoneCodeFormView, so the address goes into its phone field.
		form.getCodeEt().setText(awaitCode("mail_bind_code"));
		// The toast names the address the code was sent to, formatted into the mailCodeSent
		// resource.
		awaitToast(bind.getString(StringRes.mailCodeSent, mail));
		click(form.getSureBtn());
		click(awaitDialog(bind.getString(StringRes.bindMailSuccess)).getButton(DialogInterface.BUTTON_POSITIVE));
		security = next(bind, PlAccountSecurityActivity.class);
		assertLabels(security, StringRes.unbindPhone, StringRes.unbindMail);
		assertTrue(bound(mail));

		click(((ForgetPwdView) content(security)).getforgetPwdBtn());
		UnBindMailActivity unbind = next(security, UnBindMailActivity.class);
		VerifyCodeView verify = content(unbind);
		// The tip keeps the first two characters of the username and replaces every later one with
		// *, since the regex dot matches any character; "player1" becomes "pl*****".
		String local = username.substring(0, 2) + username.substring(2).replaceAll(".", "*");
		assertEquals(unbind.getString(StringRes.unbindMailTip) + local + "@mail.example", verify.getPhoneTipTv().getText().toString());
		// Blanked for the same reason as the phone code before the second request.
		Prefs.getInstance(app).putString("mail_bind_code", "");
		click(verify.getCodeTv());
		verify.getCodeEt().setText(awaitCode("mail_bind_code"));
		click(verify.getSureBtn());
		click(awaitDialog(unbind.getString(StringRes.unbindMailSuccess)).getButton(DialogInterface.BUTTON_POSITIVE));
		assertLabels(next(unbind, PlAccountSecurityActivity.class), StringRes.unbindPhone, StringRes.bindMail);
		assertFalse(bound(mail));
		// Unbinding the mail leaves the phone bound earlier untouched and clears only the email.
		assertEquals(phone, AccountCache.getLoginInfo(app).getPhone());
		assertEquals("", AccountCache.getLoginInfo(app).getEmail());
	}

	@Test
	public void bindFormsCheckTheirInputAndShowServerRefusals() throws Exception {
		initAndLogIn();
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		BindPhoneView form = content(bind);
		click(form.getCodeBtn());
		// Asking for a code with no phone entered fails locally with the empty-phone message.
		assertEquals(bind.getString(StringRes.phoneEmpty), form.getPwdErrorTv().getText().toString());
		// Ten digits are one short, so the format check refuses the number before any request.
		form.getPhoneEt().setText("1380013800");
		click(form.getCodeBtn());
		assertEquals(bind.getString(StringRes.phoneFormatError), form.getPwdErrorTv().getText().toString());
		form.getPhoneEt().setText("13800138000"); // another account's phone
		click(form.getCodeBtn());
		// The server's refusal is shown as a toast whose text comes from the server.
		awaitToast("已绑定其他账号");
		// After a refused request the code button stays clickable, so the user can ask again.
		assertTrue(form.getCodeBtn().isClickable());
		form.getCodeEt().setText("12345");
		click(form.getSureBtn());
		// A code the server never sent is refused with the codeError message.
		assertEquals(bind.getString(StringRes.codeError), form.getPwdErrorTv().getText().toString());

		BindMailActivity mail = Robolectric.buildActivity(BindMailActivity.class).setup().get();
		PhoneCodeFormView mailForm = content(mail);
		// Without an @ the mail form refuses the address and shows the error under its address
		// field.
		mailForm.getPhoneEt().setText("player.mail.example");
		click(mailForm.getCodeTv());
		assertEquals(mail.getString(StringRes.mailFormatError), mailForm.getPhoneErrorTv().getText().toString());

		// A code left from an earlier request is no longer taken once a new request fails.
		AccountCache.getLoginInfo(app).setEmail("someone@mail.example");
		// A stored code that would match what is typed below.
		Prefs.getInstance(app).putString("mail_bind_code", "11111");
		UnBindMailActivity unbind = Robolectric.buildActivity(UnBindMailActivity.class).setup().get();
		VerifyCodeView verify = content(unbind);
		click(verify.getCodeTv());
		// The request fails because this email is not the one the server holds for the account.
		awaitToast("与账号绑定的不一致");
		verify.getCodeEt().setText("11111");
		click(verify.getSureBtn());
		// The typed code equals the stale stored one, yet it is refused.
		assertEquals(unbind.getString(StringRes.codeError), verify.getCodeErrorTv().getText().toString());
	}

	@Test
	public void screensNothingOpensYetWorkFromTheirIntents() throws Exception {
		initAndLogIn();
		// Account management of the floating toolbar.
		AccountManagementActivity manage = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
		AccountManageView view = content(manage);
		// Both buttons are tapped on the same view: each click starts another activity while the
		// management screen stays open.
		click(view.getChangPwdBtn());
		next(manage, ChangePwdActivity.class);
		click(view.getSecurityBtn());
		next(manage, PlAccountSecurityActivity.class);
		click(view.getBackBtn());
		// The back button finishes the management screen itself.
		assertTrue(manage.isFinishing());

		// Account setting and the platform's bind-phone page lead to each other.
		AccountSettingActivity setting = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
		AccountSecurityView settingView = content(setting);
		// The setting screen shows the logged-in username after the fixed "账号：" prefix.
		assertEquals("账号：" + username, settingView.getNameTv().getText().toString());
		// The bind state reads 高风险 for the account logged in by initAndLogIn.
		assertEquals("高风险", settingView.getBindState().getText().toString());
		click(settingView.getBindPhoneLayout());
		PlBindPhoneActivity bind = next(setting, PlBindPhoneActivity.class);
		BindAccountView bindView = content(bind);
		// The bind page repeats the same level inside its own sentence and offers an immediate
		// bind.
		assertEquals("账号安全级别：高风险", bindView.getLevelTv().getText().toString());
		assertEquals("立即绑定", bindView.getSureBtn().getText().toString());
		click(bindView.getLeftBtn());
		// The bind page's left button starts the setting screen again.
		next(bind, AccountSettingActivity.class);
	}
}
