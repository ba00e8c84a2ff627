/*
 * Runs the email branch of password recovery. The user enters an account and an email, asks the
 * server to mail a code, then submits that code to reach the reset-password screen. validateInput
 * reads all three fields into instance fields and gates both requests, so each request works on
 * the values read at click time. A successful code request stores the returned code in Prefs and
 * starts a countdown whose ticks arrive through handler and lock the get-code control. The
 * countdown task and thread are static, so a recreated instance can find a running countdown and
 * point it at its own handler.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCode;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.RegisterFormView;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

/**
 * 忘记密码-邮箱Activity.
 *
 */
public class ForgetPwdMailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message id shared by the CountdownTask created here and the switch in handler, so only its
     * ticks update the countdown views.
     */
    private static final int COUNTDOWN_MSG = 144;

    /**
     * Static so the countdown outlives this instance: onCreate re-attaches a live one, and
     * onDestroy detaches this instance's handler.
     */
    private static CountdownTask countdownTask;
    private static Thread countdownThread;

    private RegisterFormView views;
    /**
     * Holds the values read by the latest validateInput call; the request callbacks read these
     * fields, not the edit texts.
     */
    private String validateCode;
    /**
     * Last tick value taken from arg1 in handler; above zero means the get-code control is locked.
     */
    private int remainingSeconds = 0;

    private String username;
    private String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        views = new RegisterFormView(this);
        setContentView(views);
        views.getTitleTv().setText(ResourceIds.StringRes.forgetPwdTitle);

        bindListeners();

        // A countdown started by an earlier instance is still running, so the get-code control is
        // locked the same way handler locks it, and further ticks go to this instance's handler.
        if (countdownThread != null && countdownThread.isAlive()) {
            views.getcodeTv().setClickable(false);
            views.getcodeTv().setTextColor(0xff959395);
            countdownTask.setHandler(handler);
        }
    }

    /**
     * 绑定控件事件
     */
    private void bindListeners() {
        views.getLeftBtn().setOnClickListener(this);
        views.getSureBtn().setOnClickListener(this);
        views.getcodeTv().setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as too fast are dropped; any other tap closes the keyboard
        // first and is then routed by which view was tapped.
        if (!ClickUtil.isFastClick()) {
            hideSoftInput();
            // 返回
            if (v.equals(views.getLeftBtn())) {
                finish();
                return;
            }
            // 获取验证码
            if (v.equals(views.getcodeTv())) {
                requestMailCode();
                return;
            }
            // 确认
            if (v.equals(views.getSureBtn())) {
                verifyCode();
                return;
            }
        }
    }

    /**
     * 请求邮箱验证码
     */
    private void requestMailCode() {
        // Loading is shown before validation, so a failing check has to hide it again just below.
        showLoading(null);
        if (!validateInput(false)) {
            hideLoading();
            return;
        }
        views.getmailErrorTv().setVisibility(View.INVISIBLE);
        views.getcodeErrorTv().setVisibility(View.INVISIBLE);
        views.getaccountErrorTv().setVisibility(View.INVISIBLE);
        // The fixed 0L and empty string fill the first two arguments; the account, the email and
        // the forget action describe this code request.
        ApiClient.requestMailCode(ForgetPwdMailActivity.this, 0L, "", username, mail,
                ResponseBindCode.BindAction.forget, new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // Only a ResponseBindCode carries the code; any other success response
                        // just hides the loading indicator, with no toast and no countdown.
                        if (response instanceof ResponseBindCode) {
                            ResponseBindCode res = (ResponseBindCode) response;
                            // The stored code is what validateInput later compares the typed code
                            // against, under the same key.
                            Prefs.getInstance(ForgetPwdMailActivity.this).putString(
                                    "mail_pwd_code", res.getValidateCode());
                            showToast(getString(ResourceIds.StringRes.mailCodeSent, mail).toString());
                            // 重新开始倒计时
                            countdownTask = new CountdownTask(handler, 60, COUNTDOWN_MSG);
                            countdownThread = new Thread(countdownTask);
                            countdownThread.start();
                        }
                    }

                    @Override
                    public void onError(int error, String message) {
                        hideLoading();
                        String msg;
                        // An empty server message falls back to the localized text that ErrorCodes
                        // maps from the error code.
                        if (StringUtils.isEmpty(message)) {
                            msg = getString(ErrorCodes.getMessageId(error)).toString();
                        } else {
                            msg = message;
                        }
                        showToast(msg);
                    }
                });
    }

    /**
     * 邮箱验证码校验
     */
    private void verifyCode() {
        // Runs with checkCode true, so besides a valid account and email the typed code must be
        // non-empty and equal to the code stored by the last successful request.
        if (!validateInput(true)) {
            return;
        }
        views.getmailErrorTv().setVisibility(View.INVISIBLE);
        views.getcodeErrorTv().setVisibility(View.INVISIBLE);
        views.getaccountErrorTv().setVisibility(View.INVISIBLE);

        // Sends the values captured by validateInput; the success path passes these same three
        // values on to MailResetPwdActivity.
        ApiClient.verifyResetCode(ForgetPwdMailActivity.this, username, mail, validateCode,
                new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // 提交成功，转到输入重置密码页
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_username", username);
                                bundle.putString("intent_mail", mail);
                                bundle.putString("intent_validatecode", validateCode);
                                Intent intent = new Intent(ForgetPwdMailActivity.this,
                                        MailResetPwdActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int error, String message) {
                        String msg;
                        if (StringUtils.isEmpty(message)) {
                            msg = getString(ErrorCodes.getMessageId(error)).toString();
                        } else {
                            msg = message;
                        }
                        showToast(msg);
                    }
                });
    }

    /**
     * 输入校验
     */
    private boolean validateInput(boolean checkCode) {
        // Fields are refreshed on every call and kept even when a check below fails.
        username = views.getAccountEt().getText().toString();
        mail = views.getMailEt().getText().toString();
        validateCode = views.getCodeEt().getText().toString();

        // Checks run in order and stop at the first failure, showing only that field's error label
        // and hiding the other two. Example: account "abc" fails the length check and shows
        // accountTooShort, whatever the email is.
        if (StringUtils.isEmpty(username)) {
            views.getmailErrorTv().setVisibility(View.INVISIBLE);
            views.getcodeErrorTv().setVisibility(View.INVISIBLE);
            views.getaccountErrorTv().setVisibility(View.VISIBLE);
            views.getaccountErrorTv().setText(ResourceIds.StringRes.accountEmpty);
        } else if (username.length() < 6) {
            views.getmailErrorTv().setVisibility(View.INVISIBLE);
            views.getcodeErrorTv().setVisibility(View.INVISIBLE);
            views.getaccountErrorTv().setVisibility(View.VISIBLE);
            views.getaccountErrorTv().setText(ResourceIds.StringRes.accountTooShort);
        } else if (StringUtils.isEmpty(mail)) {
            views.getaccountErrorTv().setVisibility(View.INVISIBLE);
            views.getcodeErrorTv().setVisibility(View.INVISIBLE);
            views.getmailErrorTv().setVisibility(View.VISIBLE);
            views.getmailErrorTv().setText(ResourceIds.StringRes.mailEmpty);
        } else if (!StringUtils.isEmail(mail)) {
            views.getaccountErrorTv().setVisibility(View.INVISIBLE);
            views.getcodeErrorTv().setVisibility(View.INVISIBLE);
            views.getmailErrorTv().setVisibility(View.VISIBLE);
            views.getmailErrorTv().setText(ResourceIds.StringRes.mailFormatError);
        } else {
            // The code checks run only for the confirm step; requesting a code needs just a valid
            // account and email.
            if (checkCode) {
                if (StringUtils.isEmpty(validateCode)) {
                    views.getaccountErrorTv().setVisibility(View.INVISIBLE);
                    views.getmailErrorTv().setVisibility(View.INVISIBLE);
                    views.getcodeErrorTv().setVisibility(View.VISIBLE);
                    views.getcodeErrorTv().setText(ResourceIds.StringRes.codeEmpty);
                    return false;
                }
                // Compares against the code saved by the last successful code request; a mismatch
                // shows codeError and returns false.
                String code = Prefs.getInstance(this).getString("mail_pwd_code", "");
                if (!code.equals(validateCode)) {
                    views.getaccountErrorTv().setVisibility(View.INVISIBLE);
                    views.getmailErrorTv().setVisibility(View.INVISIBLE);
                    views.getcodeErrorTv().setVisibility(View.VISIBLE);
                    views.getcodeErrorTv().setText(ResourceIds.StringRes.codeError);
                    return false;
                }
            }
            // Reached only when every check above passed.
            return true;
        }
        // Reached from any of the four account or email failure branches.
        return false;
    }

    /**
     * 倒计时的Handler
     */
    private Handler handler = new Handler() {

        // Receives the countdown ticks; arg1 carries the seconds left and sets both the get-code
        // control's state and the tick label.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN_MSG :
                    remainingSeconds = msg.arg1;
                    // Example: arg1 of 45 locks the control and fills countdownText with "45"; an
                    // arg1 of 0 unlocks it, restores its color and hides the label.
                    if (remainingSeconds > 0) {
                        views.getcodeTv().setClickable(false);
                        views.getcodeTv().setTextColor(0xff959395);
                        views.getTickTv().setVisibility(View.VISIBLE);
                        views.getTickTv().setText(
                                getResources().getString(ResourceIds.StringRes.countdownText,
                                        String.valueOf(remainingSeconds)));
                    } else {
                        views.getcodeTv().setClickable(true);
                        views.getcodeTv().setTextColor(0xff2364a5);
                        views.getTickTv().setVisibility(View.INVISIBLE);
                    }
                    break;
                default :
                    break;
            }
        }
    };

    /**
     * 触屏消失键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumes reach here and close the soft keyboard before default
        // handling.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Detaches this instance's handler from the static task, so a later instance can attach
        // its own through setHandler in onCreate.
        if (countdownTask != null) {
            countdownTask.detach(handler);
        }
        super.onDestroy();
    }

}
