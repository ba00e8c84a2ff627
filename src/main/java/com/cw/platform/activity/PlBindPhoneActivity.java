/*
 * Lets a logged-in user bind a phone number to the account, or unbind it. The screen's mode comes
 * from the cached login's bind flag. requestCode and doBind both run checkInput first; it copies
 * the typed phone and code into fields and shows any problem in the error text view. The code
 * returned by the server is kept in Prefs under "phone_bind_code", and doBind only calls the
 * server when the typed code matches it. A static CountdownTask on its own thread sends
 * MSG_COUNTDOWN messages to the handler, which keeps the code button locked until the count
 * reaches zero; because the task and thread are static, a recreated screen reattaches to a running
 * countdown in onCreate. After a successful bind or unbind the cached login is flipped and saved,
 * and MSG_BIND_DONE redraws the screen in the other mode.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCodeV2;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.BindAccountView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

public class PlBindPhoneActivity extends BaseActivity implements
        View.OnClickListener {
    protected static final String TAG = PlBindPhoneActivity.class.getSimpleName();

    private BindAccountView layout;
    /**
     * Mirrors the cached login's bind flag. It picks the bind or unbind action for both requests
     * and is flipped after a successful submit.
     */
    private boolean isBound;
    /**
     * Last remaining count received from the countdown task through MSG_COUNTDOWN.
     */
    private int countdown = 0;

    /**
     * Refreshed from the input fields by every checkInput call. The server callbacks read phone
     * later, so it holds the value as of the last check.
     */
    private String phone, code;
    protected int page = 0;
    protected String preActivity = "";
    public static final String INTENT_PAGE = "intent_page";

    public static final int REQUEST_BIND = 0x82;
    /**
     * Message codes handled by the handler below: one countdown tick, and the redraw after a
     * successful bind or unbind.
     */
    private static final int MSG_COUNTDOWN = 0x80;
    private static final int MSG_BIND_DONE = 0x81;
    /**
     * Static so the countdown outlives this activity instance; onCreate checks whether the thread
     * is still alive and reattaches to the task.
     */
    private static CountdownTask countdownTask;
    private static Thread countdownThread;
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the framework rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getIntent() != null) {
            preActivity = getIntent().getStringExtra("preActivity");
        }
        layout = new BindAccountView(this);
        setContentView(layout);
        updateView();
        bindListeners();

        // A countdown from an earlier instance is still running: keep the button locked and reattach it
        if (countdownThread != null && countdownThread.isAlive()) {
            layout.getCodeBtn().setClickable(false);
            layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
            layout.getCodeBtn().setTextColor(0xFFCECECE);
            // Sends the remaining ticks to this instance's handler; onDestroy detaches the old
            // instance's handler from the task.
            countdownTask.setHandler(handler);
        }
    }

    private void updateView() {
        // Re-read from AccountCache on every call, so after doBind saves the flipped flag, the
        // MSG_BIND_DONE redraw shows the other mode.
        isBound = AccountCache.getLoginInfo(this).isBandPhoneFlag();
        String username = Prefs.getInstance(this).getString(
                "username", "");

        if (isBound) {
            String showPhone;
            if (AccountCache.getLoginInfo(this).getPhone() != null) {
                // Masks the middle digits: "13812345678" becomes "138*****678". This needs a
                // stored phone of at least 11 characters, or substring(8, 11) throws.
                showPhone = "" + AccountCache.getLoginInfo(this).getPhone().substring(0, 3) + "*****"
                        + AccountCache.getLoginInfo(this).getPhone().substring(8, 11);
                layout.getPwdErrorTv().setText("你已绑定手机号码：" + showPhone);
            } else {
                layout.getPwdErrorTv().setText("");
            }
            layout.getBarView().getTitleTv().setText("解除绑定");
            SpannableString accoutInfo = new SpannableString("账号："
                    + username);
            // The span starts after the three-character prefix "账号：" and covers only the username;
            // for username "abc" it colours characters 3 to 6.
            accoutInfo.setSpan(
                    new ForegroundColorSpan(0xFF0066FF),
                    3, 3 + username.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            layout.getNameTv().setText(accoutInfo);
            SpannableString levelInfo = new SpannableString("账号安全级别：安全");
            // Characters 7 to 9 are "安全", the part after the seven-character prefix "账号安全级别：".
            levelInfo.setSpan(
                    new ForegroundColorSpan(0xFF0066FF),
                    7, 9,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            layout.getLevelTv().setText(levelInfo);
            layout.getSureBtn().setText("解除绑定");
        } else {
            layout.getBarView().getTitleTv().setText("绑定手机");
            SpannableString accoutInfo = new SpannableString("账号："
                    + username);
            accoutInfo.setSpan(
                    new ForegroundColorSpan(0xFF0066FF),
                    3, 3 + username.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            layout.getNameTv().setText(accoutInfo);
            SpannableString levelInfo = new SpannableString("账号安全级别：高风险");
            // Characters 7 to 10 cover the three characters "高风险" in red.
            levelInfo.setSpan(
                    new ForegroundColorSpan(0xFFFF0000),
                    7, 10,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            layout.getLevelTv().setText(levelInfo);
            layout.getSureBtn().setText("立即绑定");
        }
        // Unlocks the submit button, which doBind locks while a request is in flight, and
        // re-enables the input fields.
        layout.getSureBtn().setClickable(true);
        setInputEnabled(true);
    }

    private void bindListeners() {
        layout.getLeftBtn().setOnClickListener(this);
        layout.getSureBtn().setOnClickListener(this);
        layout.getCodeBtn().setOnClickListener(this);
    }

    /**
     * Created on the main thread, so messages posted by the countdown thread are handled here,
     * where it is safe to touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // arg1 carries the remaining count. A positive value keeps the button locked
                    // and shows the count; zero or below unlocks it and restores the "get code"
                    // text.
                    countdown = msg.arg1;
                    if (countdown > 0) {
                        layout.getCodeBtn().setClickable(false);
                        layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeBtnDisabledBg);
                        layout.getCodeBtn().setTextColor(0xFF2364A5);
                        layout.getCodeBtn().setText(
                                getResources().getString(
                                        ResourceIds.StringRes.countdownText,
                                        String.valueOf(countdown)));
                    } else {
                        layout.getCodeBtn().setClickable(true);
                        layout.getCodeBtn().setBackgroundResource(ResourceIds.DrawableIds.codeButtonNormal);
                        layout.getCodeBtn().setText(
                                getResources().getString(ResourceIds.StringRes.getCodeText));
                        layout.getCodeBtn().setTextColor(0xFFFFFFFF);
                    }
                    break;
                case MSG_BIND_DONE:
                    // Posted by doBind after a successful submit; redraws the labels for the new
                    // bind state.
                    updateView();
                    break;

            }
        }

    };

    @Override
    public void onClick(View v) {
        // The click is dropped when ClickUtil.isFastClick reports a repeat tap, so a double tap
        // cannot send two requests.
        if (!ClickUtil.isFastClick()) {
            hideSoftInput();
            if (v.equals(layout.getLeftBtn())) {
                // The title bar's left button returns to AccountSettingActivity rather than simply
                // finishing.
                openActivity(this, AccountSettingActivity.class);
            } else if (v.equals(layout.getCodeBtn())) {
                requestCode();
            } else if (v.equals(layout.getSureBtn())) {
                doBind();
            }
        }
    }

    private void requestCode() {
        // Locked before validating so that repeat taps send nothing. It is unlocked again on a
        // failed check or a server error; on success it stays locked because the countdown takes
        // over.
        layout.getCodeBtn().setClickable(false);
        showLoading(null);
        boolean validateCode = checkInput(false);
        if (!validateCode) {
            hideLoading();
            layout.getCodeBtn().setClickable(true);
            Logger.i("111111111111", "2232132232");
            return;
        } else if (validateCode) {
            layout.getPwdErrorTv().setVisibility(View.INVISIBLE);
            // The same endpoint sends both bind and unbind codes; the action tells the server
            // which one.
            ResponseBindCodeV2.BindActionV2 bindAction = isBound
                    ? ResponseBindCodeV2.BindActionV2.unbind : ResponseBindCodeV2.BindActionV2.bind;
            // Clears the stored code before asking for a new one, so an older code stops matching
            // in checkInput until the new response arrives. An empty stored code can never match,
            // because checkInput rejects an empty typed code first.
            Prefs.getInstance(this).putString("phone_bind_code", "");
            ApiClient.requestPhoneCode(this, AccountCache.getLoginInfo(this).getUserId(),
                    AccountCache.getLoginInfo(this).getSessionId(),
                            AccountCache.getLoginInfo(this).getUsername(),
                    phone, bindAction, new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            if (response instanceof ResponseBindCodeV2) {
                                ResponseBindCodeV2 phoneCode = (ResponseBindCodeV2) response;
                                // The server returns the validate code itself, and
                                // checkInput(true) compares the typed code against this stored
                                // copy.
                                Prefs.getInstance(PlBindPhoneActivity.this).putString(
                                        "phone_bind_code",
                                        phoneCode.getValidateCode());
                                showToast(getResources()
                                        .getString(ResourceIds.StringRes.codeSentToPhone,
                                                phone).toString());
                                // Replaces the static task and thread, so a screen created later
                                // reattaches to this newest countdown.
                                countdownTask = new CountdownTask(handler,
                                        60, MSG_COUNTDOWN);
                                countdownThread = new Thread(countdownTask);
                                countdownThread.start();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            hideLoading();
                            String tip = msg;
                            // When the server sends no message, the text is looked up from the
                            // numeric error code instead.
                            if (StringUtils.isEmpty(msg)) {
                                tip = getString(ErrorCodes.getMessageId(errorCode)).toString();
                            }
                            showToast(tip);
                            layout.getCodeBtn().setClickable(true);
                        }
                    });
        }
    }

    private void doBind() {
        // The same lock pattern as requestCode: the submit button stays locked until validation
        // fails, the server reports an error, or updateView runs after success.
        layout.getSureBtn().setClickable(false);
        showLoading(null);
        boolean checkBindInfo = checkInput(true);
        if (!checkBindInfo) {
            hideLoading();
            layout.getSureBtn().setClickable(true);

        } else if (checkBindInfo) {
            layout.getPwdErrorTv().setVisibility(View.INVISIBLE);
            ResponseBindCodeV2.BindActionV2 bindAction = isBound
                    ? ResponseBindCodeV2.BindActionV2.unbind : ResponseBindCodeV2.BindActionV2.bind;
            // Sends the phone and the typed code along with the session identity; the action
            // decides bind or unbind.
            ApiClient.bindPhone(this, AccountCache.getLoginInfo(this).getUserId(),
                    AccountCache.getLoginInfo(this).getSessionId(),
                    AccountCache.getLoginInfo(this).getUsername(),
                    phone, bindAction, code, new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            // Edits the cached login object in place and then saves it through
                            // AccountCache.saveLogin, so later screens see the new bind state and
                            // phone.
                            ResponseLogin wePlayLogin = AccountCache.getLoginInfo(PlBindPhoneActivity.this);
                            // The stored code is cleared once used, so the same code cannot pass a
                            // second local check.
                            Prefs.getInstance(PlBindPhoneActivity.this).putString(
                                    "phone_bind_code", "");
                            isBound = !isBound;
                            wePlayLogin.setBandPhoneFlag(isBound);
                            wePlayLogin.setPhone(phone);
                            String tip;
                            if (isBound) {
                                wePlayLogin.setPhone(phone);
                                tip = "账号" + wePlayLogin.getUsername() + "已经成功绑定" + "\n手机"
                                        + phone;
                            } else {
                                tip = "账号" + wePlayLogin.getUsername() + "已经成功解除" + "\n绑定手机";
                                // After an unbind the phone is set to empty, which overrides the
                                // setPhone call made above.
                                wePlayLogin.setPhone("");
                            }
                            AccountCache.saveLogin(PlBindPhoneActivity.this,
                                    wePlayLogin);
                            // The redraw goes through the handler, so updateView runs on the main
                            // thread.
                            handler.sendEmptyMessage(MSG_BIND_DONE);
                            final String msg = tip;
                            // The dialog is built on the UI thread whatever thread delivers the
                            // callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog(msg, "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the static reference is dropped; the thread
                                            // itself is not stopped. A screen created later will
                                            // not find it and will show the code button unlocked.
                                            if (countdownThread != null && countdownThread.isAlive()) {
                                                countdownThread = null;
                                            }
                                            openActivity(PlBindPhoneActivity.this,
                                                    AccountSettingActivity.class);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            hideLoading();
                            String tip = msg;
                            if (StringUtils.isEmpty(msg)) {
                                tip = getString(ErrorCodes.getMessageId(errorCode)).toString();
                            }
                            showToast(tip);
                            layout.getSureBtn().setClickable(true);
                        }
                    });
        }
    }

    /**
     * Checks the phone first: it must be non-empty and exactly 11 digits. For example,
     * "1381234567" has 10 digits and shows phoneFormatError. With checkCode, the code must also be
     * non-empty and exactly equal to the copy stored in Prefs. Only the first failure is shown, in
     * red in the error text view.
     */
    private boolean checkInput(boolean checkCode) {
        phone = layout.getPhoneEt().getText().toString();
        code = layout.getCodeEt().getText().toString();
        boolean flag = true;
        if (StringUtils.isEmpty(phone)) {
            layout.getPwdErrorTv().setVisibility(View.VISIBLE);
            layout.getPwdErrorTv().setTextColor(0xFFFF0000);
            layout.getPwdErrorTv().setText(
                    ResourceIds.StringRes.phoneEmpty);
            flag = false;
        } else if (11 == phone.length() && TextUtils.isDigitsOnly(phone)) {
            flag = true;
        } else {
            layout.getPwdErrorTv().setVisibility(View.VISIBLE);
            layout.getPwdErrorTv().setTextColor(0xFFFF0000);
            layout.getPwdErrorTv().setText(
                    ResourceIds.StringRes.phoneFormatError);
            flag = false;
        }

        if (flag && checkCode) {
            if (StringUtils.isEmpty(code)) {
                layout.getPwdErrorTv().setVisibility(View.VISIBLE);
                layout.getPwdErrorTv().setTextColor(0xFFFF0000);
                layout.getPwdErrorTv().setText(
                        ResourceIds.StringRes.codeEmpty);
                flag = false;
            } else {
                String localCode = Prefs.getInstance(PlBindPhoneActivity.this).getString(
                        "phone_bind_code", "");
                if (!localCode.equals(code)) {
                    layout.getPwdErrorTv().setVisibility(View.VISIBLE);
                    layout.getPwdErrorTv().setTextColor(0xFFFF0000);
                    layout.getPwdErrorTv().setText(
                            ResourceIds.StringRes.codeError);
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Sets both clickable and enabled on the phone and code fields; onPause turns them off and the
     * start and resume callbacks turn them back on.
     */
    private void setInputEnabled(boolean en) {
        layout.getPhoneEt().setClickable(en);
        layout.getCodeEt().setClickable(en);
        layout.getPhoneEt().setEnabled(en);
        layout.getCodeEt().setEnabled(en);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setInputEnabled(true);
        Logger.i("test", "start onStart~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setInputEnabled(true);
        Logger.i("test", "start onRestart~~~");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setInputEnabled(true);
        Logger.i("test", "start onResume~~~");
    }

    @Override
    protected void onPause() {
        super.onPause();
        setInputEnabled(false);
        Logger.i("test", "start onPause~~~");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("test", "start onStop~~~");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The first back press (repeat count 0) opens AccountSettingActivity in place of the
        // default finish; held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            openActivity(this, AccountSettingActivity.class);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes hides the soft keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTask != null) {
            // Detaches the handler so the task stops posting to a destroyed screen; the static
            // task and thread stay in place so a new instance can reattach.
            countdownTask.detach(handler);
        }
        Logger.i(TAG, "销毁手机绑定界面onDestroy");
    }

}
