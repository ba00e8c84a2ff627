/*
 * Screen that lets a logged-in user attach an email address to the account, reusing the
 * phone-and-code form. The user types an address and taps the code link, and requestMailCode asks
 * ApiClient for a code. The code returned in the response is kept in Prefs under "mail_bind_code",
 * and doBind only calls ApiClient.bindMail after the typed code matches that stored value. A
 * CountdownTask on its own thread posts MSG_TICK messages to the handler, which keeps the code
 * link disabled while seconds remain. On success the cached login is updated and the user is sent
 * to PlAccountSecurityActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseBindCode;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.PhoneCodeFormView;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.CountdownTask;

public class BindMailActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = BindMailActivity.class.getSimpleName();

    public static final String INTENT_PAGE_EXTRA = "intent_page";

    /**
     * MSG_TICK is handed to CountdownTask as the message code to post and is matched in the
     * handler, while MSG_INIT_VIEWS makes the handler rerun setupInputs.
     */
    private static final int MSG_TICK = 0x80;
    private static final int MSG_INIT_VIEWS = 0x81;
    public static final int MSG_RESERVED = 0x82;

    /**
     * Static so that a countdown started by an earlier instance, for example before a rotation, is
     * still found alive in onCreate and can be pointed at the new instance's handler.
     */
    private static Thread countdownThread;
    private static CountdownTask countdownTask;
    /**
     * Read from the "preActivity" extra and compared with "AccountSecurityActivity" when the bind
     * dialog is confirmed or back is pressed.
     */
    protected String preActivity;
    /**
     * Set to true when bindMail succeeds and copied into the cached login's mail flag.
     */
    private boolean bound;

    private PhoneCodeFormView bindView;

    /**
     * Remaining seconds taken from arg1 of the latest tick message.
     */
    private int countdownSeconds = 0;
    protected int pendingState = 0;
    /**
     * Both values are refreshed from the inputs by validateFields, so each request sends the text
     * exactly as it was checked.
     */
    private String mailAddress;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindView = new PhoneCodeFormView(this);
        setContentView(bindView);

        if (getIntent() != null) {
            preActivity = getIntent().getStringExtra("preActivity");
        }

        setupInputs();
        bindClickListeners();
        // A countdown from an earlier instance is still running, so the code link stays disabled
        // and grey, and the task is given this instance's handler so later ticks update these
        // views and the zero tick re-enables the link.
        if (countdownThread != null && countdownThread.isAlive()) {
            bindView.getCodeTv().setClickable(false);
            bindView.getCodeTv().setTextColor(0xFFCECECE);
            countdownTask.setHandler(handler);
        }

    }

    /**
     * Turns the phone field into a single-line text field for an address of up to 60 characters
     * with a mail icon and hint, and limits the code field to at most 5 digits. The handler also
     * runs it on MSG_INIT_VIEWS.
     */
    private void setupInputs() {
        bindView.getPhoneTipTv().setVisibility(View.GONE);
        bindView.getTitleTv().setText(ResourceIds.StringRes.bindMailTitle);

        bindView.getPhoneEt().setBackgroundResource(ResourceIds.DrawableIds.editBg);
        bindView.getPhoneEt().setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.mailIcon, 0, 0, 0);
        bindView.getPhoneEt().setHint(ResourceIds.StringRes.mailHint);
        bindView.getPhoneEt().setInputType(InputType.TYPE_CLASS_TEXT);
        bindView.getPhoneEt().setTextSize(14);
        bindView.getPhoneEt().setPadding(DensityUtil.dip2px(this, 6), 0, 0, 0);
        bindView.getPhoneEt().setSingleLine(true);
        bindView.getPhoneEt().setTextColor(Color.BLACK);
        bindView.getPhoneEt().setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });

        bindView.getCodeEt().setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.codeIcon, 0, 0, 0);
        bindView.getCodeEt().setHint(ResourceIds.StringRes.codeHint);
        bindView.getCodeEt().setInputType(InputType.TYPE_CLASS_NUMBER);
        bindView.getCodeEt().setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        bindView.getCodeEt().setTextSize(14);
        bindView.getCodeEt().setPadding(DensityUtil.dip2px(this, 6), 0, 0, 0);
        bindView.getCodeEt().setSingleLine(true);
        bindView.getCodeEt().setTextColor(Color.BLACK);

    }

    private void bindClickListeners() {
        bindView.getSureBtn().setOnClickListener(this);
        bindView.getBackIv().setOnClickListener(this);
        bindView.getCodeTv().setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are dropped so that one tap cannot start two requests.
        if (ClickUtil.isFastClick())
            return;

        hideSoftInput();
        if (v.equals(bindView.getBackIv())) {
            finish();
        } else if (v.equals(bindView.getCodeTv())) {
            requestMailCode();
        } else if (v.equals(bindView.getSureBtn())) {
            doBind();
        }
    }

    /**
     * Checks only the address (checkCode is false), hides old error labels and empties the stored
     * code. It then requests a code for mailAddress using the cached login's user id, session id
     * and username. On success it stores the returned code and starts a 60-second countdown. On
     * error it shows a message unless the code is SILENT_ERROR.
     */
    private void requestMailCode() {
        // The loading indicator is shown first, so every early return must hide it again.
        showLoading(null);

        if (!validateFields(false)) {
            hideLoading();
            return;
        }
        bindView.getCodeErrorTv().setVisibility(View.INVISIBLE);
        bindView.getPhoneErrorTv().setVisibility(View.INVISIBLE);

        ResponseBindCode.BindAction type = ResponseBindCode.BindAction.bind;
        // Until a new code arrives, the stored value is empty, so any non-empty code the user
        // types fails the match in validateFields.
        Prefs.getInstance(this).putString("mail_bind_code", "");
        ApiClient.requestMailCode(this, AccountCache.getLoginInfo(this).getUserId(), AccountCache.getLoginInfo(this).getSessionId(),
                AccountCache.getLoginInfo(this).getUsername(), mailAddress, type, new ResultCallback() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        if (response instanceof ResponseBindCode) {
                            ResponseBindCode mailCode = (ResponseBindCode) response;
                            Prefs.getInstance(BindMailActivity.this).putString("mail_bind_code", mailCode.getValidateCode());
                            showToast(getResources().getString(ResourceIds.StringRes.mailCodeSent, mailAddress).toString());
                            // Replaces the static task and thread, and the new task posts MSG_TICK
                            // to this instance's handler.
                            countdownTask = new CountdownTask(handler, 60, MSG_TICK);
                            countdownThread = new Thread(countdownTask);
                            countdownThread.start();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        hideLoading();
                        if (ErrorCodes.SILENT_ERROR == errorCode) {
                            return;
                        }
                        // The server's message is preferred, and when it is empty a string
                        // resource mapped from the error code is shown instead.
                        showToast(StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)).toString() : msg);
                    }
                });
    }

    /**
     * Runs the full check, including the code match, and then calls bindMail. On success it clears
     * the stored code so it cannot be used again, marks mail as bound, saves the address in the
     * cached login, and shows a dialog. Confirming the dialog opens PlAccountSecurityActivity and
     * finishes this screen.
     */
    private void doBind() {
        showLoading(null);

        if (!validateFields(true)) {
            hideLoading();
            return;
        }
        bindView.getCodeErrorTv().setVisibility(View.INVISIBLE);
        bindView.getPhoneErrorTv().setVisibility(View.INVISIBLE);
        ResponseBindCode.BindAction type = ResponseBindCode.BindAction.bind;
        ApiClient.bindMail(this, AccountCache.getLoginInfo(this).getUserId(), AccountCache.getLoginInfo(this).getSessionId(), AccountCache
                .getLoginInfo(this).getUsername(), mailAddress, type, verifyCode, new ResultCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                ResponseLogin wePlayLogin = AccountCache.getLoginInfo(BindMailActivity.this);
                Prefs.getInstance(BindMailActivity.this).putString("mail_bind_code", "");
                bound = true;// 绑定
                wePlayLogin.setBandMailFlag(bound);
                wePlayLogin.setEmail(mailAddress);
                AccountCache.saveLogin(BindMailActivity.this, wePlayLogin);

                final String msg = getString(ResourceIds.StringRes.bindMailSuccess).toString();
                // runOnUiThread runs the dialog code at once when already on the UI thread and
                // posts it there otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog(getString(ResourceIds.StringRes.tip_title).toString(), msg, getString(ResourceIds.StringRes.confirm).toString(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (preActivity.equals("AccountSecurityActivity")) {
                                            Intent intent = new Intent();
                                            // With CLEAR_TOP, an existing
                                            // PlAccountSecurityActivity in the task is brought
                                            // forward and the activities above it are cleared,
                                            // instead of a second copy being stacked.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(BindMailActivity.this, PlAccountSecurityActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(BindMailActivity.this, PlAccountSecurityActivity.class);
                                            startActivity(intent);
                                        }
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                    }
                });

            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showToast(StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)).toString() : msg);
            }
        });

    }

    /**
     * Checks, in order, that the address is not empty, that it passes StringUtils.isEmail, and,
     * when checkCode is set, that the code is not empty and equals the stored "mail_bind_code". It
     * stops at the first failure and shows that one message. For example, with a valid address, a
     * typed code of 1234 and a stored 12345, it shows codeError and returns false.
     */
    private boolean validateFields(boolean checkCode) {
        boolean result = false;

        // Also updates the fields that the request methods send, even when validation fails.
        mailAddress = bindView.getPhoneEt().getText().toString();
        verifyCode = bindView.getCodeEt().getText().toString();
        if (StringUtils.isEmpty(mailAddress)) {
            bindView.getPhoneErrorTv().setVisibility(View.VISIBLE);
            bindView.getPhoneErrorTv().setText(ResourceIds.StringRes.mailEmpty);
            return result;
        } else if (!StringUtils.isEmail(mailAddress)) {
            bindView.getPhoneErrorTv().setVisibility(View.VISIBLE);
            bindView.getPhoneErrorTv().setText(ResourceIds.StringRes.mailFormatError);
            return result;
        } else if (checkCode) {
            if (StringUtils.isEmpty(verifyCode)) {
                bindView.getPhoneErrorTv().setVisibility(View.INVISIBLE);
                bindView.getCodeErrorTv().setVisibility(View.VISIBLE);
                bindView.getCodeErrorTv().setText(ResourceIds.StringRes.codeEmpty);
                return result;
            } else {
                // The empty default means no code has been received since the last clear.
                String code = Prefs.getInstance(this).getString("mail_bind_code", "");
                if (!code.equals(verifyCode)) {
                    bindView.getPhoneErrorTv().setVisibility(View.INVISIBLE);
                    bindView.getCodeErrorTv().setVisibility(View.VISIBLE);
                    bindView.getCodeErrorTv().setText(ResourceIds.StringRes.codeError);
                    return result;
                }
            }

        }
        result = true;
        return result;
    }




    /**
     * Created as a field, so it is bound to the main thread's looper and can touch views. A tick
     * with arg1 above 0 disables the link, greys it and shows countdownText with the seconds. A
     * tick at 0 or below re-enables the link in blue and hides the label.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            switch (m.what) {
                case MSG_TICK:
                    countdownSeconds = m.arg1;
                    if (countdownSeconds > 0) {
                        bindView.getCodeTv().setClickable(false);
                        bindView.getCodeTv().setTextColor(0xFFCECECE);
                        bindView.getTickTv().setVisibility(View.VISIBLE);
                        bindView.getTickTv().setText(
                                getResources().getString(ResourceIds.StringRes.countdownText, String.valueOf(countdownSeconds)));
                    } else {
                        bindView.getCodeTv().setClickable(true);
                        bindView.getCodeTv().setTextColor(0xFF2364A5);
                        bindView.getTickTv().setVisibility(View.INVISIBLE);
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
        // Requiring a repeat count of 0 means a held back key acts only once. The event is
        // consumed after opening PlAccountSecurityActivity and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (preActivity.equals("AccountSecurityActivity")) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(BindMailActivity.this, PlAccountSecurityActivity.class);
                BindMailActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(BindMailActivity.this, PlAccountSecurityActivity.class);
                BindMailActivity.this.startActivity(intent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, outside the fields, close the soft keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The static task can outlive this screen, so it is asked to detach this handler, and any
        // queued messages are removed so none reach destroyed views.
        if (countdownTask != null) {
            countdownTask.detach(handler);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    
}
