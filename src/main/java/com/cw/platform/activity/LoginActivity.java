/*
 * Runs an account-login screen: it shows a LoginView prefilled from Prefs, validates the typed
 * credentials and sends them through ApiClient.login. The IAround, Weibo and QQ paths first fetch
 * the user's profile with the provider's API and then call the matching ApiClient login.
 * Authorization screens hand their tokens back through onActivityResult, which stores IAround and
 * Weibo credentials in Prefs for later reuse before logging in. A ResponseLogin from the server
 * goes to handleLoginResponse, which passes a CwLogin to the platform's login listener and closes
 * the screen, while several failure paths clear AccountCache. The activity registers with
 * RefreshDispatcher in onCreate and unregisters in onDestroy.
 */
package com.cw.platform.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseChannels;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login.LoginCallback;
import com.cw.platform.login.IAroundApi;
import com.cw.platform.login.QQApi;
import com.cw.platform.login.QQInfo;
import com.cw.platform.login.WeiboApi;
import com.cw.platform.login.WeiboInfo;
import com.cw.platform.model.IAround;
import com.cw.platform.model.QQ;
import com.cw.platform.model.Weibo;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.session.ServerIdProvider;
import com.cw.platform.ui.LoginView;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, RefreshDispatcher.RefreshListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private boolean isAuthorizing;
    /**
     * Filled once in onCreate and shared as the title of the init-failure dialog and both
     * reuse-authorization dialogs.
     */
    private String dialogTitle;

    private LoginView loginView;
    /**
     * Read only as the button label of the init-failure dialog in onCreate.
     */
    private String confirmText;
    private String resetTitle;
    /**
     * Set in initAccountFields and read again in onClick, so the underlined label and the number
     * dialled come from the same value.
     */
    private String hotlineNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts window features requested before content is added, so this call has
        // to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The view is built before initAccountFields and bindClickListeners, because both read its
        // widgets.
        loginView = new LoginView(this);
        setContentView(loginView);

        // 初始化数据
        initAccountFields();
        dialogTitle = getString(ResourceIds.StringRes.tip_title);
        confirmText = getString(ResourceIds.StringRes.confirm);
        // Makes this activity the receiver of onRefresh calls. The registration is undone in
        // onDestroy.
        RefreshDispatcher.setAutoLogListener(this);
        // 绑定事件
        bindClickListeners();

        // The screen is still built when platform init failed, but the dialog's only button
        // dismisses it and finishes the activity. The second button gets an empty label and no
        // listener.
        if(!CwPlatform.getInstance().isInitSuc()){
            showAlertDialog(false, 0, dialogTitle, getString(ResourceIds.StringRes.init_failed).toString(), confirmText, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, "", null);
        }
    }

    /**
     * Undoes the registration made in onCreate, so refresh notifications stop reaching this
     * instance once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        // 取消注册
        RefreshDispatcher.clearAutoLogListener();
        super.onDestroy();
    }

    /**
     * 初始化账号信息
     */
    private void initAccountFields() {
        // Both keys fall back to an empty string. A password is stored only after a successful
        // login with "isSave" set, and a wrong-password error blanks it again.
        String username = Prefs.getInstance(this).getString("username", "");
        String pwd = Prefs.getInstance(this).getString("password", "");

        // 设置用户名
        loginView.getAccountEt().setText(username);
        // 设置密码
        loginView.getPwdEt().setText(pwd);
        // 设置咨询电话
        hotlineNumber = AccountCache.getInitInfo(this).getServicePhone();
        // Ensures the label and the tel: URI always have a number to show and dial.
        if (StringUtils.isEmpty(hotlineNumber)) {
            hotlineNumber = "000-00000000";
        }
        // The prefix "客服：" is three characters, so the spans run from index 3 to 3 + length and
        // cover only the number. For the 12-character fallback they cover indices 3 to 15.
        SpannableString serviceText = new SpannableString("客服：" + hotlineNumber);
        serviceText.setSpan(new UnderlineSpan(), 3, hotlineNumber.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same range as the underline, so only the number gets the fixed ARGB colour.
        serviceText.setSpan(new ForegroundColorSpan(0xFFFEEA11), 3, hotlineNumber.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginView.getCallServiceTv().setText(serviceText);
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // 注册
        loginView.getRegisterBtn().setOnClickListener(this);
        // 忘记密码
        loginView.getForgetTv().setOnClickListener(this);
        // 拔打客服电话
        loginView.getCallServiceTv().setOnClickListener(this);
    }

    /**
     * One handler serves all three views bound in bindClickListeners, and it tells them apart by
     * comparing the clicked view with each widget.
     */
    @Override
    public void onClick(View v) {

        // 防止点击过于频繁
        if (ClickUtil.isFastClick()) {
            return;
        }
        // The keyboard is hidden before any of the three actions, including leaving the screen.
        hideSoftInput();
        // The view returned by getRegisterBtn starts the account login.
        if (v.equals(loginView.getRegisterBtn())) {
            // 登录
            login();
        } else if (v.equals(loginView.getForgetTv())) {
            // 忘记密码
            Bundle data = new Bundle();
            // Tells ForgetPwdActivity, through the "intent_active" extra, that it was opened from
            // the account screen. finish() then removes this screen from the back stack.
            data.putString("intent_active", "account");
            Intent intent = new Intent(this, ForgetPwdActivity.class);
            intent.putExtras(data);
            startActivity(intent);
            finish();
        } else if (v.equals(loginView.getCallServiceTv())) {
            // 拔打客服电话
            Uri uri = Uri.parse("tel:" + hotlineNumber);
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(phoneIntent);
        }
    }

    /**
     * 用户登录
     */
    private void login() {
        // Reads the raw field text. validateInput decides whether a request is sent at all.
        final String username = loginView.getAccountEt().getText().toString();
        final String pwd = loginView.getPwdEt().getText().toString();

        // validateInput has already shown its own message, so a failure just returns.
        if (!validateInput(username, pwd)) {
            return;
        }
        // 清除错误提示
        loginView.getPwdErrorTv().setVisibility(View.INVISIBLE);

        showLoading(getResources().getString(ResourceIds.StringRes.loggingIn).toString());

        // 保存用户账号
        Prefs.getInstance(LoginActivity.this).putString("username", username);
        // Account login always uses server id "0". The third-party paths look the id up instead.
        String serverId = "0";// 默认为0

        // Results arrive through the ResultCallback. Both branches hide the loading dialog shown
        // just above.
        ApiClient.login(this, username, pwd, serverId, 1, new ResultCallback() {

            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                // 保存用户账号
                Prefs.getInstance(LoginActivity.this).putString("username", username);
                // The username is always saved, but the password only when the "isSave" preference
                // is true.
                if (Prefs.getInstance(LoginActivity.this).getBoolean("isSave", false)) {
                    //保存成功的密码
                    Prefs.getInstance(LoginActivity.this).putString("password", pwd);
                }
                if (response instanceof ResponseLogin) {
                    // The saved username is taken from AccountCache rather than from the response.
                    // It overwrites the name the user typed, so Prefs keeps the cached form.
                    ResponseLogin cachedLogin = AccountCache.getLoginInfo(LoginActivity.this);

                    Prefs.getInstance(LoginActivity.this).putString("username", cachedLogin.getUsername());
                    cachedLogin.setUsername(cachedLogin.getUsername());
                    AccountCache.saveLogin(LoginActivity.this, cachedLogin);
                    Logger.i(TAG, "登录数据=" + cachedLogin.toString());
                    handleLoginResponse(response);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Any error from the account login clears AccountCache before the message is
                // shown.
                Context context = LoginActivity.this;
                // 清除账号缓存
                AccountCache.clearCache(context);
                hideLoading();
                // 登录失败
                if (ErrorCodes.WRONG_PASSWORD == errorCode) {
                    // On a wrong password, both the stored password and the field are blanked. The
                    // field change is posted with runOnUiThread, so it runs on the UI thread
                    // whichever thread delivers the callback.
                    Prefs.getInstance(context).putString("password", "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginView.getPwdEt().setText("");
                        }
                    });
                }

                // Every error code, including a wrong password, ends in showErrorCode.
                showErrorCode(errorCode);
            }
        });
    }

    /**
     * 遇见登录
     */
    private void loginByIAround(final IAround iAround) {
        // With an empty token no request is made, and only a toast is shown.
        if (StringUtils.isEmpty(iAround.getToken())) {
            showToast(getString(ResourceIds.StringRes.token_empty).toString());
        } else {
            // 清除旧的用户信息。
            AccountCache.saveLogin(this, null);
            // 显示读取信息框
            showLoading(getString(ResourceIds.StringRes.fetchingInfo).toString());

            // 获取个人信息
            IAroundApi.fetchUserInfo(this, iAround, new LoginCallback() {

                @Override
                public void onSuccess(Object obj) {
                    // The loading text switches to "logging in" on the UI thread once the profile
                    // fetch has succeeded.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(getString(ResourceIds.StringRes.loggingIn).toString());
                        }
                    });

                    // The server id is chosen in a fixed order. The channel's current server comes
                    // first, then the channel's default id, then ServerIdProvider. For example, a
                    // channel config with no current server yields getDefaultServerId().
                    ResponseChannels channel = AccountCache.getChannelConfig();
                    String serverId;
                    if (channel != null && channel.getCurrentServer() != null) {
                        serverId = channel.getCurrentServer().getId();
                    } else if (channel != null) {
                        serverId = channel.getDefaultServerId();
                    } else {
                        serverId = ServerIdProvider.getInstance().getServerId(LoginActivity.this);
                    }
                    // 保存最后登录区服
                    Prefs.getInstance(LoginActivity.this).putString("appserver_id", String.valueOf(serverId));

                    ApiClient.loginByIAround(LoginActivity.this, iAround.getOpenid(), iAround.getToken(), String.valueOf(serverId),
                            1, new ResultCallback() {

                                @Override
                                public void onSuccess(BaseResponse response) {
                                    hideLoading();
                                    if (response instanceof ResponseLogin) {
                                        handleLoginResponse(response);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String msg) {
                                    Logger.i(TAG, "遇见登录失败");
                                    // 清除账号缓存
                                    AccountCache.clearCache(LoginActivity.this);
                                    hideLoading();
                                    showErrorCode(errorCode);
                                }
                            });
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Logger.i(TAG, "获取个人信息失败" + errorCode);
                    // 清除账号缓存
                    AccountCache.clearCache(LoginActivity.this);
                    hideLoading();
                    // An invalid token calls authorizeIAround(false), which opens IAroundActivity
                    // directly and skips the reuse prompt. The new token comes back through
                    // onActivityResult.
                    if (IAroundApi.TOKEN_INVALID == errorCode) {
                        // 重新授权
                        authorizeIAround(false);
                    } else if (!StringUtils.isEmpty(msg)) {
                        // A non-empty provider message is preferred; otherwise the code is mapped
                        // through showErrorCode.
                        showToast(msg);
                    } else {
                        showErrorCode(errorCode);
                    }
                }
            });
        }
    }

    /**
     * 遇见直接登录<br>
     * 里面有逻辑,登录时，先判断时候过期，过期的话在进入授权，
     * 没有过去的话，提示<br>
     *
     * @param checkExpires 是否检查过期
     */
    private void authorizeIAround(boolean checkExpires) {
        Logger.i(TAG, "进入遇见授权");
        if (checkExpires) {
            // This string was written by onActivityResult using iAround.toString(), and the
            // IAround(String) constructor rebuilds the object from it.
            final String savedIAround = Prefs.getInstance(this).getString("login_iaround", "");
            if (StringUtils.isEmpty(savedIAround)) {
                openActivity(this, IAroundActivity.class);
            } else {
                final IAround iAround = new IAround(savedIAround);
                // Remaining validity is timestamp + expires − now, in milliseconds. Take a 24-hour
                // token, with expires 86400000, checked 10 hours after its timestamp: 14 hours
                // (50400000) remain, which is above 43200000, so reuse is offered. Checked 13
                // hours after, only 11 hours remain and the authorization screen opens.
                long remainTime = iAround.getTimestamp() + iAround.getExpires() - System.currentTimeMillis();
                // 剩余有效期超过12小时
                if (remainTime > 43200000L) {
                    // The first button reuses the stored token through loginByIAround. The second
                    // starts a fresh authorization in IAroundActivity.
                    showAlertDialog(0, dialogTitle, getString(ResourceIds.StringRes.reuseAuthTip).toString(),
                            getString(ResourceIds.StringRes.reuseAuth).toString(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loginByIAround(iAround);
                                }
                            }, getString(ResourceIds.StringRes.reauthorize).toString(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openActivity(LoginActivity.this, IAroundActivity.class);
                                }
                            });
                } else {
                    openActivity(this, IAroundActivity.class);
                }
            }
        } else {
            openActivity(this, IAroundActivity.class);
        }
    }

    /**
     * 微博登录
     */
    private void loginByWeibo(final Weibo weibo) {
        // With an empty token only a toast is shown, and no profile is fetched.
        if (StringUtils.isEmpty(weibo.getToken())) {
            showToast(getString(ResourceIds.StringRes.token_empty).toString());
        } else {
            // 清除旧的用户信息。
            AccountCache.saveLogin(this, null);
            showLoading(getString(ResourceIds.StringRes.fetchingWeiboInfo).toString());

            // 获取个人信息
            WeiboApi.fetchUserInfo(this, weibo, new LoginCallback() {

                @Override
                public void onSuccess(Object obj) {
                    // Only a WeiboInfo result moves on to the server login.
                    if (obj instanceof WeiboInfo) {
                        WeiboInfo info = (WeiboInfo) obj;
                        // 根据id查询是否有效
                        if (info.getId() > 0) {
                            showLoading(getString(ResourceIds.StringRes.loggingIn).toString());
                            // The Weibo path takes its server id straight from ServerIdProvider,
                            // without looking at the channel config.
                            String serverId = ServerIdProvider.getInstance().getServerId(LoginActivity.this);
                            // 请求登录
                            ApiClient.loginByWeibo(LoginActivity.this, weibo.getUid(), weibo.getToken(), serverId, 1,
                                    new ResultCallback() {

                                        @Override
                                        public void onSuccess(BaseResponse response) {
                                            hideLoading();
                                            // RefreshDispatcher listeners are told about the login
                                            // change before the response is handed on. This
                                            // happens on any server success, even though
                                            // handleLoginResponse ignores responses that are not a
                                            // ResponseLogin.
                                            refreshLoginTab();
                                            handleLoginResponse(response);
                                        }

                                        @Override
                                        public void onError(int code, String msg) {
                                            hideLoading();
                                            showErrorCode(code);
                                        }
                                    });

                        } else {
                            // A provider error text is shown if there is one, and the generic
                            // weiboInfoFailed message otherwise.
                            if (!StringUtils.isEmpty(info.getError())) {
                                hideLoading();
                                showToast(info.getError());
                            } else {
                                // id为空，沒有个人信息
                                hideLoading();
                                showToast(getString(ResourceIds.StringRes.weiboInfoFailed).toString());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    Logger.i(TAG, "获取个人信息失败" + code);
                    hideLoading();
                    showErrorCode(code);
                }
            });
        }
    }

    /**
     * 新浪微博直接登录<br>
     * 里面有逻辑,登录时，先判断时候过期，过期的话在进入授权，
     * 没有过去的话，提示<br>
     *
     * @param checkExpires 是否检查过期
     */
    private void authorizeWeibo(boolean checkExpires) {
        Logger.i(TAG, "进入新浪微博授权");
        if (checkExpires) {
            // Written by onActivityResult using weibo.toString(), and rebuilt here by the
            // Weibo(String) constructor.
            String savedWeibo = Prefs.getInstance(this).getString("login_weibo", "");
            if (StringUtils.isEmpty(savedWeibo)) {
                openActivity(this, WeiboActivity.class);
            } else {
                final Weibo weibo = new Weibo(savedWeibo);
                // Unlike the IAround path, which needs more than twelve hours left, any positive
                // remaining time offers reuse here. A token one minute from expiry still triggers
                // the prompt.
                if (weibo.getExpiresIn() + weibo.getTimestamp() - System.currentTimeMillis() > 0) {
                    showAlertDialog(0, dialogTitle, getString(ResourceIds.StringRes.reuseAuthTip).toString(),
                            getString(ResourceIds.StringRes.reuseAuth).toString(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loginByWeibo(weibo);
                                }
                            }, getString(ResourceIds.StringRes.reauthorize).toString(), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openActivity(LoginActivity.this, WeiboActivity.class);
                                }
                            });
                } else {
                    openActivity(this, WeiboActivity.class);
                }
            }
        }
    }

    /**
     * 使用qq登录，这里只用于qq登录成功后返回的凭证在自己这里登录
     */
    private void loginByQQ(final QQ qq) {
        // With an empty access token only a toast is shown, and no request is made.
        if (StringUtils.isEmpty(qq.getAccessToken())) {
            showToast(getString(ResourceIds.StringRes.token_empty).toString());
        } else {
            // 清除旧的用户信息。
            AccountCache.saveLogin(this, null);
            // 显示读取信息框
            showLoading(getString(ResourceIds.StringRes.fetchingInfo).toString());

            // 获取个人信息
            QQApi.fetchUserInfo(this, qq, new LoginCallback() {

                @Override
                public void onSuccess(Object obj) {
                    showLoading(getString(ResourceIds.StringRes.loggingIn).toString());
                    // Only a QQInfo profile result leads to the server login, which sends the
                    // openid and access token.
                    if (obj instanceof QQInfo) {
                        String serverId = ServerIdProvider.getInstance().getServerId(LoginActivity.this);
                        // 请求登录
                        ApiClient.loginByQQ(LoginActivity.this, qq.getOpenid(), qq.getAccessToken(), serverId, 1,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        hideLoading();
                                        handleLoginResponse(response);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        hideLoading();
                                        showErrorCode(code);
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    Logger.i(TAG, "获取QQ个人信息失败" + code);
                    // 清除账号缓存
                    AccountCache.clearCache(LoginActivity.this);
                    hideLoading();
                    showErrorCode(code);
                }
            });
        }
    }

    /**
     * 刷新登录tab
     */
    private void refreshLoginTab() {
        // Sends tab_log_change to RefreshDispatcher. It is called on the Weibo success path.
        RefreshDispatcher.notifyTab(RefreshDispatcher.RefreshType.tab_log_change);
    }

    /**
     * Turns a ResponseLogin into the public CwLogin, carrying the openid, token and username.
     */
    private void handleLoginResponse(BaseResponse response) {
        if (response instanceof ResponseLogin) {
            ResponseLogin login = (ResponseLogin) response;
            // Without a registered login listener, the activity neither reports the login nor
            // closes.
            if (CwPlatform.getInstance().getLoginListener() != null) {
                CwLogin cwLogin = new CwLogin();
                cwLogin.setOpenId(login.getOpenid());
                cwLogin.setToken(login.getToken());
                cwLogin.setUsername(login.getUsername());

                CwPlatform.getInstance().getLoginListener().callback(cwLogin);
                finish();
            }
        }
    }

    /**
     * Dispatches on resultCode rather than requestCode, so each authorization activity identifies
     * itself by its own RESULT_CODE_LOGIN. Java requires these constants to differ, or the switch
     * will not compile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case IAroundActivity.RESULT_CODE_LOGIN: {
                // An IAround with a token is stored under "login_iaround" so authorizeIAround can
                // offer it for reuse later.
                IAround iAround = data.getParcelableExtra("iaround");
                if (!StringUtils.isEmpty(iAround.getToken())) {
                    Prefs.getInstance(this).putString("login_iaround", iAround.toString());

                    loginByIAround(iAround);
                } else {
                    String error = getResources().getString(ResourceIds.StringRes.iaroundAuthFailed);
                    // The detailed message, with errorDesc filled into iaroundAuthError, is used
                    // only when both the error and its description are non-empty. Otherwise the
                    // generic iaroundAuthFailed text is shown.
                    if (!StringUtils.isEmpty(iAround.getError()) && !StringUtils.isEmpty(iAround.getErrorDesc())) {
                        error = getResources().getString(ResourceIds.StringRes.iaroundAuthError, iAround.getErrorDesc());
                    }
                    showToast(error);
                }
            }
            break;
            case WeiboActivity.RESULT_CODE_LOGIN: {
                Weibo weibo = data.getParcelableExtra("weibo");
                if (weibo != null && !StringUtils.isEmpty(weibo.getToken())) {
                    // Stored under "login_weibo", where authorizeWeibo reads it back when checking
                    // expiry.
                    Prefs.getInstance(this).putString("login_weibo", weibo.toString());

                    loginByWeibo(weibo);
                } else {
                    showToast(getString(ResourceIds.StringRes.weiboAuthFailed).toString());
                }
            }
            break;
            case QQActivity.RESULT_CODE_LOGIN: {
                QQ qq = data.getParcelableExtra("qq");
                // QQ credentials go straight to loginByQQ and are not written to Prefs.
                if (qq != null && !StringUtils.isEmpty(qq.getAccessToken())) {
                    loginByQQ(qq);
                } else {
                    showToast(getString(ResourceIds.StringRes.qqAuthFailed).toString());
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * The checks run in order and the first failure wins: empty username, username shorter than 6,
     * empty password, password shorter than 6. For example, username "abc12" (5 characters) gives
     * accountTooShort, and the password is never examined.
     */
    private boolean validateInput(String username, String pwd) {
        boolean valid = true;
        String errorMsg = "";
        if (StringUtils.isEmpty(username)) {
            errorMsg = getResources().getString(ResourceIds.StringRes.accountEmpty).toString();
            valid = false;
        } else if (username.length() < 6) {
            errorMsg = getResources().getString(ResourceIds.StringRes.accountTooShort).toString();
            valid = false;
        } else if (StringUtils.isEmpty(pwd)) {
            errorMsg = getResources().getString(ResourceIds.StringRes.passwordEmpty).toString();
            valid = false;
        } else if (pwd.length() < 6) {
            errorMsg = getResources().getString(ResourceIds.StringRes.passwordTooShort).toString();
            valid = false;
        }
        if (valid) {
            // Runs only after the length checks pass. Any character above 255, outside the
            // single-byte Latin-1 range, rejects the password; a Chinese character is one example.
            for (char c : pwd.toCharArray()) {
                if (c > 255) {
                    errorMsg = getResources().getString(ResourceIds.StringRes.passwordInvalidChar).toString();
                    valid = false;
                    break;
                }
            }
        }
        // Username and password errors both appear in the same password error view.
        if (!valid) {
            loginView.getPwdErrorTv().setVisibility(View.VISIBLE);
            loginView.getPwdErrorTv().setText(errorMsg);
        }
        return valid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // repeatCount 0 limits this to the first press, so holding the key does not repeat the
        // cancel callback.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            if (null != CwPlatform.getInstance().getCancelLogListener()) {
                // The cancel listener gets CW_CANCEL_LOGIN. The floating window is hidden when the
                // init info's buoy flag is set.
                CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
            }
            if (AccountCache.getInitInfo(this).isBuoyFlag()) {
                FloatWindowManager.getInstance(this).hide();
            }
            finish();
            // Returning true consumes the event, so the superclass's default back handling does
            // not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh(RefreshDispatcher.RefreshType refreshType) {
        // The refresh type is ignored. Every refresh clears the password field, posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginView.getPwdEt().setText("");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
        // space dismisses the keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }

}
