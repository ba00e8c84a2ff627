/*
 * Generates a throwaway account name and numeric password, shows them in a RegisterView, and
 * submits them through ApiClient.register. The generated pair is kept in the static
 * AppConfig.tempAccount and AppConfig.tempPassword fields. A recreated screen reuses that pair
 * until a register success or error clears both fields. On success the account is written to Prefs
 * and AccountCache and handed to the platform login listener. Both the back button and the back
 * key return to LoginAndRegisterActivity.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.RegisterView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 自动注册Activity
 */
public class QuickRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from generation in onCreate, then re-read from the edit text by validateInput and
     * attemptRegister, so a user edit replaces the generated value.
     */
    private String accountName;

    private String password;

    private RegisterView registerView;

    private LinearLayout popUpLayout;

    /**
     * Mirrors the agreement checkbox; onCreate starts it at true, and validateInput refuses
     * registration while it is false.
     */
    private Boolean agreementChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉状态条
        registerView = new RegisterView(QuickRegisterActivity.this);
        // Only screens 480 pixels wide or narrower shrink the popup. For example, a width of 320
        // gives a height of 260, and a width of 400 gives a height of 220.
        if (ScreenUtil.getScreenWidth(this) <= 480) {
            popUpLayout = registerView.getPopUpLayout();
            ViewGroup.LayoutParams linearParams = popUpLayout.getLayoutParams();
            if (ScreenUtil.getScreenWidth(this) <= 320) {
                linearParams.height = ScreenUtil.getScreenWidth(this) - 60;
            } else {
                linearParams.height = ScreenUtil.getScreenWidth(this) - 180;
            }
            popUpLayout.setLayoutParams(linearParams);
        }
        // A new pair is generated only when either cached temp value is empty, so rotation or
        // re-entry shows the same credentials.
        if (StringUtils.isEmpty(AppConfig.tempAccount)
                || StringUtils.isEmpty(AppConfig.tempPassword)) {
            long currentTime = System.currentTimeMillis();
            String time = String.valueOf(currentTime);
            Log.i("testing", "time=" + time);
            // The name is "ew", two random strings, the millisecond clock from index 9 onward,
            // then two more random strings. For a 13-digit value such as 1234567890123,
            // substring(9) contributes "0123".
            accountName = "ew" + StringUtils.randomString()
                    + StringUtils.randomString() + time.substring(9, time.length())
                    + StringUtils.randomString() + StringUtils.randomString();
            // 8位随机数字密码
            password = "ew" + String.format(Locale.US, "%08d", new SecureRandom().nextInt(100000000));
            // These are cached before being shown, so the text fields below always read from
            // AppConfig, whether the pair is new or reused.
            AppConfig.tempAccount = accountName;
            AppConfig.tempPassword = password;
        }
        registerView.getAccountEt().setText(AppConfig.tempAccount);
        registerView.getPwdEt().setText(AppConfig.tempPassword);
        // The setContentView call must come before setupViews, which wires listeners on views
        // owned by registerView.
        setContentView(registerView);
        agreementChecked = true;
        setupViews();
    }

    private void setupViews() {
        registerView.getBackBtn().setOnClickListener(this);
        registerView.getRegisterBtn().setOnClickListener(this);
        // 服务协议提示
        ClickableSpan mClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                /* 显示协议条款  */
                showAlertDialog(
                        0,
                        getResources().getString(ResourceIds.StringRes.agreementTitle),
                        getResources().getString(ResourceIds.StringRes.agreementContent),
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "", null);

            }
        };
        SpannableString span = new SpannableString(getResources().getString(
                ResourceIds.StringRes.agreementPrompt));
        // The colour, underline and click spans all cover characters 11 to 14 of the
        // agreementPrompt string, so only that part of the prompt looks like and acts as a link.
        span.setSpan(new ForegroundColorSpan(0xfffeea11), 11, 15,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UnderlineSpan(), 11, 15,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(mClickSpan, 11, 15,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerView.getRememberTv().setText(span);
        // Without LinkMovementMethod the ClickableSpan would never get its onClick event.
        registerView.getRememberTv().setMovementMethod(LinkMovementMethod.getInstance());
        registerView.getRememberTv().setFocusable(false);
        // The whole TextView is made non-focusable and non-clickable so that taps reach only the
        // span and not the view itself.
        registerView.getRememberTv().setClickable(false);
        registerView.getRememberTv().setLongClickable(false);
        // 服务协议勾选框提示
        registerView.getAccountCb().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    agreementChecked = false;
                } else {
                    agreementChecked = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when ClickUtil.isFastClick returns false; otherwise the event
        // is dropped entirely.
        if (!ClickUtil.isFastClick()) {
            hideSoftInput();
            if (v.equals(registerView.getBackBtn())) {
                // 关闭自动注册,返回传递值给LoginAndRegisterActivity
                Bundle bundle = new Bundle();
                // The back button tags the intent with "intent_active" = "quickReg"; onKeyDown
                // returns without this extra.
                bundle.putString("intent_active", "quickReg");
                Intent intent = new Intent(QuickRegisterActivity.this, LoginAndRegisterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else if (v.equals(registerView.getRegisterBtn())) {
                attemptRegister();
            }
        }
    }

    /**
     * Attempts to register with an account name and password specified. If there
     * are form errors (invalid account name, missing fields, etc.), the errors
     * are presented and no actual attempt is made.
     */
    private void attemptRegister() {

        // The loading indicator is shown before validation, so every failed-validation path must
        // call hideLoading.
        showLoading(null);
        // 校验账号、密码格式不合理
        if (!validateInput(false)) {
            hideLoading();
        } else {
            // The error label is hidden before the request so that a message from an earlier
            // failed attempt does not linger.
            registerView.getPwdErrorTv().setVisibility(View.INVISIBLE);
            accountName = registerView.getAccountEt().getText().toString();
            password = registerView.getPwdEt().getText().toString();
            ApiClient.register(QuickRegisterActivity.this, accountName, password,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            // Responses that are not ResponseLogin are ignored after the loading
                            // indicator is hidden.
                            if (response instanceof ResponseLogin) {
                                ResponseLogin res = (ResponseLogin) response;
                                Prefs.getInstance(QuickRegisterActivity.this)
                                        .putBoolean("tip_bind_phone", false);
                                // 成功注册登录后记住帐号数据
                                Prefs.getInstance(QuickRegisterActivity.this).putString(
                                        "username", accountName);
                                // The password is stored only when the "isSave" preference is
                                // already true, while the username is always stored.
                                if (Prefs.getInstance(QuickRegisterActivity.this).getBoolean(
                                        "isSave", false)) {
                                    Prefs.getInstance(QuickRegisterActivity.this).putString(
                                            "password", password);
                                }

                                // This loads the cached login record, swaps in the new username,
                                // and writes it back; other fields of the record are kept as they
                                // were.
                                ResponseLogin mLogin = AccountCache
                                        .getLoginInfo(QuickRegisterActivity.this);
                                mLogin.setUsername(accountName);
                                AccountCache.saveLogin(QuickRegisterActivity.this, mLogin);

                                // The temp pair is cleared so that the next visit to this screen
                                // generates fresh credentials.
                                AppConfig.tempPassword = "";
                                AppConfig.tempAccount = "";

                                // The activity finishes only when a login listener is registered;
                                // without one it stays open after a successful register.
                                if (CwPlatform.getInstance()
                                        .getLoginListener() != null) {
                                    CwLogin login = new CwLogin();
                                    login.setOpenId(res.getOpenid());
                                    login.setToken(res.getToken());
                                    login.setUsername(res.getUsername());
                                    CwPlatform.getInstance()
                                            .getLoginListener()
                                            .callback(login);
                                    finish();

                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            hideLoading();
                            String tip = "";
                            // A server message is preferred. When it is empty, the text is looked
                            // up from the error code through ErrorCodes.
                            if (StringUtils.isEmpty(message)) {
                                tip = getString(ErrorCodes.getMessageId(code))
                                        .toString();
                            } else {
                                tip = message;
                            }
                            showToast(tip);
                            // The temp pair is cleared after a failure too, so a later visit
                            // generates a new account rather than retrying this one.
                            AppConfig.tempPassword = "";
                            AppConfig.tempAccount = "";
                        }
                    });

        }
    }

    private boolean validateInput(boolean smsValidate) {
        boolean valid = true;
        password = registerView.getPwdEt().getText().toString();
        accountName = registerView.getAccountEt().getText().toString();
        String reason = "";
        // Each check only overwrites reason, so the last failing check decides the message. For
        // example, with the agreement unchecked and an empty account name, the label shows the
        // empty-account text.
        if (!agreementChecked) {
            valid = false;
            reason = "注册必须同意用户协议";
        }
        // The else-if chain stops at the first failing field, checking the account before the
        // password. Each field must be non-empty and at least 6 characters long.
        if (StringUtils.isEmpty(accountName)) {
            valid = false;
            reason = "账号不能为空.";
        } else if (accountName.length() < 6) {
            valid = false;
            reason = "账号不能小于6位.";
        } else if (StringUtils.isEmpty(password)) {
            valid = false;
            reason = "密码不能为空.";
        } else if (password.length() < 6) {
            valid = false;
            reason = "密码不能小于6位.";
        }

        // The character scan runs only if every earlier check passed. Any password character above
        // 0xFF rejects the password.
        if (valid) {
            char[] chars = password.toCharArray();
            boolean flag = true;
            for (char c : chars) {
                if (c > 0xFF) {
                    flag = false;
                    break;
                }
            }
            if (!flag) {
                valid = false;
                reason = "密码格式错误.";
            }
        }
        // Only failures touch the error label; clearing it on success is left to attemptRegister.
        if (!valid) {
            registerView.getPwdErrorTv().setVisibility(View.VISIBLE);
            registerView.getPwdErrorTv().setText(reason);
        }
        return valid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // 返回键
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            Intent intent = new Intent(QuickRegisterActivity.this, LoginAndRegisterActivity.class);
            startActivity(intent);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // 单击空白处
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself, outside any view that consumes it, closes the
        // keyboard before the default handling runs.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
}
