/*
 * Screen for binding a mobile number to the logged-in account, or unbinding it when the bound flag
 * is set. Tapping the code button validates the number and requests a code through ApiClient. The
 * code returned in the response is kept in Prefs under "phone_bind_code", and doBind only calls
 * ApiClient.bindPhone once the typed code matches it. A CountdownTask on its own thread posts
 * MSG_TICK messages that the handler uses to keep the code button disabled while seconds remain.
 * When a platform login listener is registered, the right button, the back key and a successful
 * bind each pass the cached login to it and finish the screen.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.ui.BindPhoneView;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = BindPhoneActivity.class.getSimpleName();

    public static final String INTENT_PAGE_EXTRA = "intent_page";

    /**
     * MSG_TICK is handed to CountdownTask as the message code to post and is matched in the
     * handler, while MSG_INIT_VIEWS makes the handler rerun setupInputs.
     */
    private static final int MSG_TICK = 0x80;
    private static final int MSG_INIT_VIEWS = 0x81;
    public static final int MSG_RESERVED = 0x82;

    /**
     * Static so that a countdown started by an earlier instance is still found alive in onCreate
     * and can be given the new instance's handler.
     */
    private static Thread countdownThread;
    private static CountdownTask countdownTask;
    /**
     * Starts false in each instance and is flipped by every successful bindPhone, so it chooses
     * between the bind and unbind action types.
     */
    private boolean bound;
    private BindPhoneView bindView;

    private int countdownSeconds = 0;
    protected int pendingState = 0;
    private String phoneNumber;
    /**
     * Service phone from the cached init info, shown in the tip text as a tappable tel: link.
     */
    private String serviceHotline;
    private String verifyCode;

    /**
     * Replaced in onCreate by the "preActivity" extra, which Android returns as null when the
     * extra is absent.
     */
    protected String preActivity = "";

    private boolean unusedFlag = false;

    /**
     * Set only on screens 480 pixels tall or less, where the popup height is reduced.
     */
    private LinearLayout popUpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            preActivity = getIntent().getStringExtra("preActivity");
        }

        bindView = new BindPhoneView(this);
        setContentView(bindView);

        // Shrinks the popup on short screens. A 480-pixel screen gives 480 - 180 = 300, and a
        // 320-pixel screen gives 320 - 60 = 260. Taller screens keep the layout's own height.
        if (ScreenUtil.getScreenHeight(this) <= 480) {
            popUpLayout = bindView.getPopUpLayout();
            ViewGroup.LayoutParams layoutParams = popUpLayout.getLayoutParams();

            if (ScreenUtil.getScreenHeight(this) <= 320) {
                layoutParams.height = ScreenUtil.getScreenHeight(this) - 60;
            } else {
                layoutParams.height = ScreenUtil.getScreenHeight(this) - 180;
            }
            popUpLayout.setLayoutParams(layoutParams);
        }

        setupInputs();
        bindClickListeners();
        if (countdownThread != null && countdownThread.isAlive()) {
            bindView.getCodeBtn().setClickable(false);
            bindView.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
            bindView.getCodeBtn().setTextColor(0xFFCECECE);
            countdownTask.setHandler(handler);
        }

    }

    private void setupInputs() {

        // Makes the confirm button clickable again, which matters when the handler reruns this on
        // MSG_INIT_VIEWS.
        bindView.getSureBtn().setClickable(true);
        serviceHotline = AccountCache.getInitInfo(this).getServicePhone();
        Logger.i(TAG, "account call=" + AccountCache.getInitInfo(this).getServicePhone());
        if (StringUtils.isEmpty(serviceHotline)) {
            serviceHotline = "000-00000000";
        }
        SpannableString spanText = new SpannableString("温馨提示：\n1.手机仅作为身份验证，不收取任何费用，请放心使用。\n2.本公司承诺保障你的隐私，不会泄露你的手机号码。\n3.客服电话："
                + serviceHotline + "。");
        // the hotline number starts at offset 66 of the text
        spanText.setSpan(new UnderlineSpan(), 66, 66 + serviceHotline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // All three spans cover the range [66, 66 + length). For example, a 12-character number
        // gives the range 66 to 78, which ends just before the final full stop.
        spanText.setSpan(new ForegroundColorSpan(0xFFFEEA11), 66, 66 + serviceHotline.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new URLSpan("tel:" + serviceHotline), 66, 66 + serviceHotline.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the URLSpan would draw but taps on it would not open the
        // dialer.
        bindView.getOtherTv().setMovementMethod(LinkMovementMethod.getInstance());
        bindView.getOtherTv().setText(spanText);
    }

    private void bindClickListeners() {
        bindView.getRightBtn().setOnClickListener(this);
        bindView.getSureBtn().setOnClickListener(this);
        bindView.getCodeBtn().setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick())
            return;

        hideSoftInput();
        // With a registered login listener, the listener gets a CwLogin built from the cached
        // openid, token and username, and the screen finishes. Without a listener the tap does
        // nothing.
        if (v.equals(bindView.getRightBtn())) {
            if (CwPlatform.getInstance().getLoginListener() != null) {
                ResponseLogin wePlayLogin = AccountCache.getLoginInfo(this);
                CwLogin login = new CwLogin();
                login.setOpenId(wePlayLogin.getOpenid());
                login.setToken(wePlayLogin.getToken());
                login.setUsername(wePlayLogin.getUsername());
                CwPlatform.getInstance().getLoginListener().callback(login);
                finish();
            }
        } else if (v.equals(bindView.getCodeBtn())) {
            requestPhoneCode();
        } else if (v.equals(bindView.getSureBtn())) {
            doBind();
        }
    }

    /**
     * Disables the code button at once so a second request cannot start. It is re-enabled on a
     * validation failure or a request error. On success it stays off, and the countdown ticks keep
     * it off until they reach 0. The action is unbind when bound is set and bind otherwise.
     */
    private void requestPhoneCode() {
        bindView.getCodeBtn().setClickable(false);
        showLoading(null);

        if (!validateFields(false)) {
            hideLoading();
            bindView.getCodeBtn().setClickable(true);
            return;
        }
        bindView.getPwdErrorTv().setVisibility(View.INVISIBLE);

        ResponseBindCodeV2.BindActionV2 type = bound ? ResponseBindCodeV2.BindActionV2.unbind : ResponseBindCodeV2.BindActionV2.bind;
        // Until a new code arrives, the stored value is empty, so any non-empty typed code fails
        // the match in validateFields.
        Prefs.getInstance(this).putString("phone_bind_code", "");
        ApiClient.requestPhoneCode(this, AccountCache.getLoginInfo(this).getUserId(), AccountCache.getLoginInfo(this).getSessionId(),
                AccountCache.getLoginInfo(this).getUsername(), phoneNumber, type, new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        if (response instanceof ResponseBindCodeV2) {
                            ResponseBindCodeV2 phoneCode = (ResponseBindCodeV2) response;
                            Prefs.getInstance(BindPhoneActivity.this).putString("phone_bind_code", phoneCode.getValidateCode());
                            countdownTask = new CountdownTask(handler, 60, MSG_TICK);
                            countdownThread = new Thread(countdownTask);
                            countdownThread.start();

                            // The toast is posted to the UI thread because the callback's thread
                            // is not fixed here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BindPhoneActivity.this, "短信已发送！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideLoading();
                        msg = StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)).toString() : msg;
                        showToast(msg);
                        bindView.getCodeBtn().setClickable(true);
                    }
                });
    }

    /**
     * Disables confirm, runs the full check and calls bindPhone with the same bind or unbind
     * choice. On success it flips bound, clears the stored code, sets the phone on the cached
     * login when now bound or empties it when unbound, and saves the login. It then hands the
     * login to the listener if one is registered. On error, confirm is re-enabled.
     */
    private void doBind() {
        bindView.getSureBtn().setClickable(false);
        showLoading(null);

        if (!validateFields(true)) {
            hideLoading();
            bindView.getSureBtn().setClickable(true);
            return;
        }
        bindView.getPwdErrorTv().setVisibility(View.INVISIBLE);
        ResponseBindCodeV2.BindActionV2 type = bound ? ResponseBindCodeV2.BindActionV2.unbind : ResponseBindCodeV2.BindActionV2.bind;

        ApiClient.bindPhone(this, AccountCache.getLoginInfo(this).getUserId(), AccountCache.getLoginInfo(this).getSessionId(), AccountCache
                .getLoginInfo(this).getUsername(), phoneNumber, type, verifyCode, new ResultCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                ResponseLogin wePlayLogin = AccountCache.getLoginInfo(BindPhoneActivity.this);
                Prefs.getInstance(BindPhoneActivity.this).putString("phone_bind_code", "");
                bound = !bound;
                wePlayLogin.setBandPhoneFlag(bound);
                wePlayLogin.setPhone(phoneNumber);
                String msg = null;

                if (bound) {

                    wePlayLogin.setPhone(phoneNumber);
                    msg = "账号" + wePlayLogin.getUsername() + "已经成功绑定\n手机" + phoneNumber;
                } else {
                    msg = "账号" + wePlayLogin.getUsername() + "已经成功解除\n绑定手机";
                    wePlayLogin.setPhone("");
                }
                AccountCache.saveLogin(BindPhoneActivity.this, wePlayLogin);

                // Dropping the static reference means a later onCreate no longer treats the
                // countdown as running.
                if (countdownThread != null && countdownThread.isAlive()) {
                    countdownThread = null;
                }

                if (CwPlatform.getInstance().getLoginListener() != null) {
                    CwLogin login = new CwLogin();
                    login.setOpenId(wePlayLogin.getOpenid());
                    login.setToken(wePlayLogin.getToken());
                    login.setUsername(wePlayLogin.getUsername());
                    CwPlatform.getInstance().getLoginListener().callback(login);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                msg = StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)).toString() : msg;
                showToast(msg);
                bindView.getSureBtn().setClickable(true);
            }
        });

    }

    /**
     * The number must be exactly 11 characters, all digits. For example, "1380013800" has 10
     * characters and gets phoneFormatError. When checkCode is set, the code must be non-empty and
     * equal the stored "phone_bind_code". Every failure writes its message to the same error label
     * and returns false.
     */
    private boolean validateFields(boolean checkCode) {
        boolean result = false;
        boolean phoneState = true;
        phoneNumber = bindView.getPhoneEt().getText().toString();
        verifyCode = bindView.getCodeEt().getText().toString();
        if (StringUtils.isEmpty(phoneNumber)) {
            bindView.getPwdErrorTv().setVisibility(View.VISIBLE);
            bindView.getPwdErrorTv().setText(ResourceIds.StringRes.phoneEmpty);
            return result;
        } else if (11 == phoneNumber.length() && TextUtils.isDigitsOnly(phoneNumber)) {
            phoneState = true;
        } else {
            phoneState = false;
            bindView.getPwdErrorTv().setVisibility(View.VISIBLE);
            bindView.getPwdErrorTv().setText(ResourceIds.StringRes.phoneFormatError);
            return result;
        }
        if (phoneState && checkCode) {
            if (StringUtils.isEmpty(verifyCode)) {
                bindView.getPwdErrorTv().setVisibility(View.VISIBLE);
                bindView.getPwdErrorTv().setText(ResourceIds.StringRes.codeEmpty);
                return result;
            } else {
                String code = Prefs.getInstance(this).getString("phone_bind_code", "");
                if (!code.equals(verifyCode)) {
                    bindView.getPwdErrorTv().setVisibility(View.VISIBLE);
                    bindView.getPwdErrorTv().setText(ResourceIds.StringRes.codeError);
                    return result;
                }
            }
        }

        result = true;
        return result;
    }



    /**
     * Bound to the main looper as a field, so it can change views. A tick with arg1 above 0 shows
     * the disabled background, blue text and countdownText with the seconds. A tick at 0 or below
     * restores the normal background, the getCodeText label and white text, and makes the button
     * clickable.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            switch (m.what) {
                case MSG_TICK:
                    countdownSeconds = m.arg1;
                    if (countdownSeconds > 0) {
                        bindView.getCodeBtn().setClickable(false);
                        bindView.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
                        bindView.getCodeBtn().setTextColor(0xFF2364A5);
                        bindView.getCodeBtn().setText(
                                getResources().getString(ResourceIds.StringRes.countdownText, String.valueOf(countdownSeconds)));
                    } else {
                        bindView.getCodeBtn().setClickable(true);
                        bindView.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeButtonNormal);
                        bindView.getCodeBtn().setText(getResources().getString(ResourceIds.StringRes.getCodeText));
                        bindView.getCodeBtn().setTextColor(0xFFFFFFFF);
                    }
                    break;
                case MSG_INIT_VIEWS:
                    setupInputs();
                    break;
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a repeat count of 0 behaves like the right button, and the event is consumed
        // even when no listener is registered, in which case the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (CwPlatform.getInstance().getLoginListener() != null) {
                ResponseLogin wePlayLogin = AccountCache.getLoginInfo(this);
                CwLogin login = new CwLogin();
                login.setOpenId(wePlayLogin.getOpenid());
                login.setToken(wePlayLogin.getToken());
                login.setUsername(wePlayLogin.getUsername());
                CwPlatform.getInstance().getLoginListener().callback(login);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The static task can outlive this screen, so it is asked to detach this instance's
        // handler.
        if (countdownTask != null) {
            countdownTask.detach(handler);
        }
        super.onDestroy();
    }
}
