/*
 * Runs the login screen: account and password login, plus login through IAround, Weibo and QQ
 * authorization. Third-party authorization arrives from the launching intent's extras, from a
 * string saved in Prefs, or from the result of an authorization activity. Each path fetches the
 * user's info through the matching Api class and then logs in through ApiClient with a server id.
 * A successful response goes to onLoginSuccess, which hands openid, token and username to the
 * CwPlatform login listener and closes the screen. Prefs is shared state here, under "isSave",
 * "username", "password", "login_iaround", "login_weibo" and "appserver_id". The activity also
 * listens to RefreshDispatcher to clear the password field, and reports a cancel when back is
 * pressed.
 */
package com.cw.platform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseChannels;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login.IAroundApi;
import com.cw.platform.login.LoginCallback;
import com.cw.platform.login.QQApi;
import com.cw.platform.login.QQInfo;
import com.cw.platform.login.WeiboApi;
import com.cw.platform.login.WeiboInfo;
import com.cw.platform.login2.LoginLayout;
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
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.StringUtils;

/**
 * 登录界面 <br>
 * 
 */
public class PlLoginActivity extends BaseActivity implements View.OnClickListener,
        RefreshDispatcher.RefreshListener {
    /** 日志标签 */
    private static final String TAG = PlLoginActivity.class.getSimpleName();
    /**
     * Root view built in onCreate; all inputs, error labels and buttons are reached through its
     * getters.
     */
    private LoginLayout loginView;
    /**
     * Copy of the "isSave" preference taken at startup; the login code reads the preference
     * directly instead.
     */
    private boolean rememberPassword;

    /** 对话框标题 */
    private String dialogTitle;

    /**
     * Button label for the alert dialogs, filled in restoreSavedAccount together with dialogTitle.
     */
    private String confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loginView = new LoginLayout(this);
        setContentView(loginView);
        // Must run before the init check below, because it sets dialogTitle and confirmText, which
        // the failure dialog uses.
        restoreSavedAccount();
        bindListeners();
        if (!CwPlatform.getInstance().isInitSuc()) {
            // The only button finishes the activity, so nothing can be done on this screen while
            // platform init has failed.
            showAlertDialog(false, 0, dialogTitle, getString(StringRes.init_failed).toString(), confirmText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }, "", null);
        }
        // Only the first non-null extra is handled, checked in the order IAround, Weibo, QQ.
        if (getIntent() != null) {
            IAround iAround = getIntent().getParcelableExtra("iaround");
            Weibo weibo = getIntent().getParcelableExtra("weibo");
            QQ qq = getIntent().getParcelableExtra("qq");
            if (iAround != null) {
                Logger.i(TAG, "授权资料" + iAround);
                if (!StringUtils.isEmpty(iAround.getToken())) {
                    // This saved string is what authorizeIAround later reads to offer reuse of the
                    // authorization.
                    Prefs.getInstance(this).putString("login_iaround", iAround.toString());
                    loginWithIAround(iAround);
                } else {
                    String tip = getResources().getString(StringRes.iaroundAuthFailed);
                    // The detailed message is used only when both the error and its description
                    // are present; otherwise the generic failure text stays.
                    if (!StringUtils.isEmpty(iAround.getError()) && !StringUtils.isEmpty(iAround.getErrorDesc())) {
                        tip = getResources().getString(StringRes.iaroundAuthError,
                                iAround.getErrorDesc());
                    }
                    showToast(tip);
                }
            } else if (weibo != null) {
                if (weibo != null && !StringUtils.isEmpty(weibo.getToken())) {
                    Prefs.getInstance(this).putString("login_weibo", weibo.toString());
                    loginWithWeibo(weibo);
                } else {
                    showToast(getResources().getString(StringRes.weiboAuthFailed).toString());
                }
            } else if (qq != null) {
                if (qq != null && !StringUtils.isEmpty(qq.getAccessToken())) {
                    // Unlike the other two, QQ authorization is not saved to Prefs, so the QQ
                    // button always opens QQActivity.
                    loginWithQQ(qq);
                } else
                    showToast(getResources().getString(StringRes.qqAuthFailed).toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener so the dispatcher stops calling onRefresh on this finished activity.
        RefreshDispatcher.clearAutoLogListener();
        super.onDestroy();
    }

    /**
     * 恢复已保存的账号
     */
    private void restoreSavedAccount() {
        // On first run "isSave" defaults to true, so the false default in the read below only
        // applies if the key is missing.
        if (!Prefs.getInstance(this).contains("isSave"))
            Prefs.getInstance(this).putBoolean("isSave", true);
        rememberPassword = Prefs
        		.getInstance(this).getBoolean("isSave", false);
        String username = Prefs.getInstance(this).getString("username", "");
        String pwd = Prefs.getInstance(this).getString("password", "");
        // Prefills the saved username and password; the password is empty when saving was turned
        // off or a wrong-password error cleared it.
        loginView.getAccountEt().setText(username);
        loginView.getPwdEt().setText(pwd);
        dialogTitle = getString(StringRes.tip_title).toString();
        confirmText = getString(StringRes.confirm).toString();
        // Registered here and cleared again in onDestroy.
        RefreshDispatcher.setAutoLogListener(this);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        loginView.getLoginBtn().setOnClickListener(this);
        loginView.getForgetPwdTv().setOnClickListener(this);
        loginView.getIaroundIv().setOnClickListener(this);
        loginView.getWeiboIv().setOnClickListener(this);
        loginView.getQqIv().setOnClickListener(this);
        loginView.getAccountCb().setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Unchecking wipes the stored password at once; checking again saves it
                        // only after the next successful account login.
                        Prefs.getInstance(PlLoginActivity.this).putBoolean("isSave", isChecked);
                        if (!isChecked) {
                            Prefs.getInstance(PlLoginActivity.this).putString("password", "");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        // Dispatches by comparing the clicked view with each view from LoginLayout.
        if (v.equals(loginView.getLoginBtn())) {
            doLogin();
        } else if (v.equals(loginView.getForgetPwdTv())) {
            hideSoftInput();
            startActivity(new Intent(PlLoginActivity.this,RetrieveActivity.class));
        } else if (v.equals(loginView.getIaroundIv())) {
            authorizeIAround(true);
        } else if (v.equals(loginView.getWeiboIv())) {
            authorizeWeibo(true);
        } else if (v.equals(loginView.getQqIv())) {
            // QQ has no saved authorization to reuse, so authorization always starts fresh.
            openActivity(this, QQActivity.class);
        }
    }

    /**
     * 执行登录操作
     */
    private void doLogin() {
        final String username = loginView.getAccountEt().getText().toString();
        final String pwd = loginView.getPwdEt().getText().toString();
        // validateInput shows its own error label on failure, so nothing else is done here when it
        // returns false.
        if (validateInput(username, pwd)) {
            // 账号输入正确，则取消错误提示
            loginView.getAccountErrorTv().setVisibility(View.INVISIBLE);
            loginView.getPwdErrorTv().setVisibility(View.INVISIBLE);

            // 准备进行账号登录
            showLoading(getResources().getString(StringRes.loggingIn).toString());
            // 保存用户名
            Prefs.getInstance(this).putString("username",
                    username);

            // Account login always sends server id "0", whereas the third-party paths resolve a
            // real server id.
            String serverId = "0";
            ApiClient.login(this,
                    username, pwd, serverId, 1,
                    new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();

                            Prefs.getInstance(PlLoginActivity.this).putString("username",
                                    username);
                            // The password is stored only if "isSave" is still true when the
                            // response arrives.
                            if (Prefs.getInstance(PlLoginActivity.this).getBoolean("isSave", false)) {
                                Prefs.getInstance(PlLoginActivity.this).putString("password",
                                        pwd);
                            }
                            if (response instanceof ResponseLogin) {
                                ResponseLogin login = (ResponseLogin) response;
                                // The cached login gets the typed username and is saved back;
                                // onLoginSuccess receives the server response itself.
                                ResponseLogin wePlayLogin = AccountCache
                                        .getLoginInfo(PlLoginActivity.this);
                                wePlayLogin.setUsername(username);
                                AccountCache.saveLogin(PlLoginActivity.this,
                                        wePlayLogin);
                                Logger.i(TAG,
                                        "登录数据=" + wePlayLogin.toString());
                                onLoginSuccess(login);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            // Any login error also clears the cached account data.
                            AccountCache.clearCache(PlLoginActivity.this);
                            hideLoading();

                            if (ErrorCodes.WRONG_PASSWORD == errorCode) {
                                // 密码不正确，则清掉保存的密码
                                Prefs.getInstance(PlLoginActivity.this)
                                        .putString("password", "");
                                // The field is changed through runOnUiThread, so it is updated on
                                // the main thread whatever thread delivers the callback.
                                PlLoginActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        loginView.getPwdEt().setText("");
                                    }
                                });
                            }
                            // Shown for every error code, including after the password reset
                            // above.
                            showErrorCode(errorCode);
                        }
                    });
        }
    }

    /**
     * 以遇见账号进行登录
     */
    private void loginWithIAround(final IAround iAround) {
        if (StringUtils.isEmpty(iAround.getToken())) {
            // token为空
            showToast(getString(StringRes.token_empty).toString());
        } else {
            // token不为空，清除已保存的登录信息后进行登录操作
            AccountCache.saveLogin(this, null);
            // Two-stage flow: fetch the IAround profile first, then log in with the openid and
            // token.
            showLoading(getString(StringRes.fetchingInfo).toString());
            // 获取资料
            IAroundApi.fetchUserInfo(this,
                    iAround, new LoginCallback() {

                @Override
                public void onSuccess(Object obj) {
                    PlLoginActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(getString(StringRes.loggingIn).toString());
                        }
                    });
                    // Server id order: the channel config's current server, else its default
                    // server id, else ServerIdProvider. For example, a config without a current
                    // server yields getDefaultServerId().
                    ResponseChannels channels = AccountCache.getChannelConfig();
                    String serverId;
                    if (channels != null && channels.getCurrentServer() != null) {
                        serverId = channels.getCurrentServer().getId();
                    } else if (channels != null) {
                        serverId = channels.getDefaultServerId();
                    } else {
                        serverId = ServerIdProvider.getInstance().getServerId(PlLoginActivity.this);
                    }
                    // The chosen server id is saved under "appserver_id".
                    Prefs.getInstance(PlLoginActivity.this).putString("appserver_id",
                            String.valueOf(serverId));
                    String openId = iAround.getOpenid();
                    ApiClient.loginByIAround(PlLoginActivity.this, openId, iAround.getToken(),
                            String.valueOf(serverId), 1,
                            new ResultCallback() {

                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            if (response instanceof ResponseLogin)
                                onLoginSuccess(response);
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            Logger.i(TAG, "遇见登录失败");
                            AccountCache.clearCache(PlLoginActivity.this);
                            hideLoading();
                            showErrorCode(errorCode);
                        }
                    });
                }

                @Override
                public void onFailure(int failCode, String msg) {
                    Logger.i(TAG, "获取个人信息失败" + failCode);
                    AccountCache.clearCache(PlLoginActivity.this);
                    hideLoading();
                    // An invalid token restarts authorization without the reuse check. Otherwise
                    // the server message is shown if it has one, or else the error code.
                    if (IAroundApi.TOKEN_INVALID == failCode) {
                        // token过期
                        authorizeIAround(false);
                    } else if (!StringUtils.isEmpty(msg))
                        showToast(msg);
                    else
                        showErrorCode(failCode);
                }
            });
        }
    }

    /**
     * 新遇见授权
     */
    private void authorizeIAround(boolean checkExpires) {
        // With checkExpires true, a saved IAround authorization is offered for reuse only if more
        // than 12 hours remain.
        Logger.i(TAG, "进入遇见授权");
        if (checkExpires) {
            /* 获取遇见授权信息 */
            String iaroundStr = Prefs.getInstance(this).getString("login_iaround", "");
            if (StringUtils.isEmpty(iaroundStr)) {
                openActivity(this, IAroundActivity.class);
            } else {
                final IAround iAround = new IAround(iaroundStr);
                // Remaining time is timestamp plus expires minus now, treated as milliseconds
                // against currentTimeMillis.
                long now = System.currentTimeMillis();
                long expires = iAround.getTimestamp() + iAround.getExpires()
                        - now;
                // 12 * 3600 * 1000 = 43,200,000 ms. For example, with expires 86,400,000 and now
                // 36,000,000 ms after the timestamp, 50,400,000 ms remain and the dialog appears.
                if ((expires > 12 * 3600 * 1000)) {
                    showAlertDialog(0, dialogTitle,
                            getString(StringRes.reuseAuthTip).toString(),
                            getString(StringRes.reuseAuth).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 使用授权资料进行登录
                                    loginWithIAround(iAround);
                                }
                            },
                            getString(StringRes.reauthorize).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 重新授权
                                    openActivity(PlLoginActivity.this,
                                            IAroundActivity.class);
                                }
                            });
                } else {
                    openActivity(this, IAroundActivity.class);
                }
            }
        } else {
            // Reached with checkExpires false, which the token-invalid path uses to force a new
            // authorization.
            openActivity(this, IAroundActivity.class);
        }
    }

    /**
     * 以新浪微博账号进行登录
     */
    private void loginWithWeibo(final Weibo weibo) {
        if (StringUtils.isEmpty(weibo.getToken())) {
            // token为空
            showToast(getString(StringRes.token_empty).toString());
        } else {
            // token不为空，清除已保存的登录信息后进行登录操作
            AccountCache.saveLogin(this, null);
            // Same two-stage flow as IAround: fetch the Weibo profile, then log in with the uid
            // and token.
            showLoading(getString(StringRes.fetchingWeiboInfo).toString());

            // 获取资料
            WeiboApi.fetchUserInfo(this,
                    weibo, new LoginCallback() {

                        @Override
                        public void onSuccess(Object obj) {
                            if (obj instanceof WeiboInfo) {
                                WeiboInfo info = (WeiboInfo) obj;
                                // A positive id means the profile was fetched. Otherwise the
                                // profile's error text is shown, or a generic failure message if
                                // there is none.
                                if (info.getId() > 0) {
                                    showLoading(getString(StringRes.loggingIn).toString());
                                    /* 用uid和access_token进行登录 */
                                    String sId = ServerIdProvider.getInstance()
                                            .getServerId(PlLoginActivity.this);
                                    ApiClient
                                            .loginByWeibo(PlLoginActivity.this,
                                                    weibo.getUid(), weibo.getToken(),
                                                    sId, 1,
                                                    new ResultCallback() {

                                                        @Override
                                                        public void onSuccess(
                                                                BaseResponse response) {
                                                            hideLoading();
                                                            // Only the Weibo path broadcasts the tab change
                                                            // before reporting success.
                                                            notifyTabChanged();
                                                            onLoginSuccess(response);
                                                        }

                                                        @Override
                                                        public void onError(
                                                                int errorCode,
                                                                String msg) {
                                                            hideLoading();
                                                            showErrorCode(errorCode);
                                                        }
                                                    });
                                } else if (!StringUtils.isEmpty(info.getError())) {
                                    hideLoading();
                                    showToast(info.getError());
                                } else {
                                    hideLoading();
                                    showToast(getString(StringRes.weiboInfoFailed)
                                            .toString());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            // Unlike the IAround and QQ failure paths, this one leaves
                            // AccountCache untouched.
                            Logger.i(TAG, "获取个人信息失败" + errorCode);
                            hideLoading();
                            showErrorCode(errorCode);
                        }
                    });
        }
    }

    /**
     * 新浪微博授权
     */
    private void authorizeWeibo(boolean checkExpires) {
        // Reuse logic like authorizeIAround, but any positive remaining time offers reuse, with no
        // 12-hour margin. The only caller passes true.
        Logger.i(TAG, "进入新浪授权");
        if (checkExpires) {
            /* 获取新浪微博授权信息 */
            String weiboStr = Prefs.getInstance(this).getString("login_weibo", "");
            if (StringUtils.isEmpty(weiboStr)) {
                openActivity(this, WeiboActivity.class);
            } else {
                final Weibo weibo = new Weibo(weiboStr);
                long now = System.currentTimeMillis();
                // Remaining time is timestamp plus expiresIn minus now, on the currentTimeMillis
                // scale.
                final long expires = weibo.getTimestamp()
                        + weibo.getExpiresIn() - now;
                if (expires > 0) {
                    showAlertDialog(0, dialogTitle,
                            getString(StringRes.reuseAuthTip).toString(),
                            getString(StringRes.reuseAuth).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // 使用授权资料进行登录
                                    loginWithWeibo(weibo);
                                }
                            },
                            getString(StringRes.reauthorize).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // 重新授权
                                    openActivity(PlLoginActivity.this,
                                            WeiboActivity.class);
                                }
                            });
                } else {
                    openActivity(this, WeiboActivity.class);
                }
            }
        }
    }

    /**
     * 登录腾讯QQ
     * 
     * @param qq
     */
    private void loginWithQQ(final QQ qq) {
        // Same two-stage flow as the other providers, using the QQ openid and access token.
        if (StringUtils.isEmpty(qq.getAccessToken())) {
            // token为空
            showToast(getString(StringRes.token_empty).toString());
        } else {
            // token不为空，清除已保存的登录信息后进行登录操作
            AccountCache.saveLogin(this, null);
            showLoading(getString(StringRes.fetchingInfo).toString());
            // 获取资料
            QQApi.fetchUserInfo(this, qq,
                    new LoginCallback() {

                @Override
                public void onSuccess(Object obj) {
                    showLoading(getString(StringRes.loggingIn).toString());
                    if (obj instanceof QQInfo) {
                        // QQ also takes its server id only from ServerIdProvider.
                        String serverId = ServerIdProvider.getInstance().getServerId(PlLoginActivity.this);
                        ApiClient.loginByQQ(PlLoginActivity.this, qq.getOpenid(), qq.getAccessToken(), serverId,1, new ResultCallback() {

                            @Override
                            public void onSuccess(BaseResponse response) {
                                hideLoading();
                                onLoginSuccess(response);
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                hideLoading();
                                showErrorCode(errorCode);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    Logger.i(TAG, "获取QQ个人信息失败" + errorCode);
                    AccountCache.clearCache(PlLoginActivity.this);
                    hideLoading();
                    showErrorCode(errorCode);
                }
            });
        }
    }

    /**
     * 当某个账号登录成功时触发
     */
    private void notifyTabChanged() {
        // Notifies RefreshDispatcher listeners with the tab_log_change type.
        RefreshDispatcher
                .notifyTab(RefreshDispatcher.RefreshType.tab_log_change);
    }

    /**
     * 当登录成功时返回结果
     * 
     * @param response
     */
    private void onLoginSuccess(BaseResponse response) {
        // Results are reported only for a ResponseLogin and only when a login listener is set;
        // otherwise the activity stays open.
        if (response instanceof ResponseLogin) {
            ResponseLogin login = (ResponseLogin) response;
            if (CwPlatform.getInstance().getLoginListener() != null) {
                CwLogin cwLogin = new CwLogin();
                cwLogin.setOpenId(login.getOpenid());
                cwLogin.setToken(login.getToken());
                cwLogin.setUsername(login.getUsername());
                CwPlatform.getInstance().getLoginListener()
                        .callback(cwLogin);
                PlLoginActivity.this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, which each authorization activity sets to its own
        // RESULT_CODE_LOGIN; requestCode is not checked.
        switch (resultCode) {
            case IAroundActivity.RESULT_CODE_LOGIN:
                // 遇见授权
                IAround iAround = data.getParcelableExtra("iaround");
                if (!StringUtils.isEmpty(iAround.getToken())) {
                    // 保存遇见授权信息
                    Prefs.getInstance(PlLoginActivity.this).putString("login_iaround", iAround.toString());
                    loginWithIAround(iAround);
                } else {
                    String tip = getResources().getString(StringRes.iaroundAuthFailed);
                    if (!StringUtils.isEmpty(iAround.getError()) && !StringUtils.isEmpty(iAround.getErrorDesc())) {
                        tip = getResources().getString(StringRes.iaroundAuthError,
                                iAround.getErrorDesc());
                    }
                    showToast(tip);
                }
                break;
            case WeiboActivity.RESULT_CODE_LOGIN:
                // 新浪微博授权
                Weibo weibo = data.getParcelableExtra("weibo");
                if (weibo != null
                        && !StringUtils.isEmpty(weibo.getToken())) {
                    // Saved so the next Weibo click can offer reuse through authorizeWeibo.
                    Prefs.getInstance(PlLoginActivity.this).putString("login_weibo", weibo.toString());
                    loginWithWeibo(weibo);
                } else {
                    showToast(getString(StringRes.weiboAuthFailed)
                            .toString());
                }
                break;
            case QQActivity.RESULT_CODE_LOGIN:
                // 腾讯QQ授权
                QQ qq = data.getParcelableExtra("qq");
                if (qq != null
                        && !StringUtils.isEmpty(qq.getAccessToken())) {
                    loginWithQQ(qq);
                } else {
                    showToast(getString(StringRes.qqAuthFailed)
                            .toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 验证目标输入是否合法
     * 
     * @param username
     * @param pwd
     */
    private boolean validateInput(String username, String pwd) {
        // Checks in this order: username not empty, username at least 6 chars, password not empty,
        // password at least 6 chars, then each password char. The first failure picks the message.
        // accountErrorFlag decides whether it shows under the account field or the password field.
        // For example, a 5-char username shows accountTooShort under the account field.
        boolean flag = true;
        boolean accountErrorFlag = true;
        String tip = "";
        if (StringUtils.isEmpty(username)) {
            tip = getResources().getString(StringRes.accountEmpty)
                    .toString();
            flag = false;
        } else if (username.length() < 6) {
            tip = getResources().getString(StringRes.accountTooShort)
                    .toString();
            flag = false;
        } else if (StringUtils.isEmpty(pwd)) {
            tip = getResources().getString(StringRes.passwordEmpty)
                    .toString();
            accountErrorFlag = false;
            flag = false;
        } else if (pwd.length() < 6) {
            tip = getResources().getString(StringRes.passwordTooShort)
                    .toString();
            accountErrorFlag = false;
            flag = false;
        }
        // The character scan runs only after the length checks pass, so at most one message is
        // ever set.
        if (flag) {
            char[] pwds = pwd.toCharArray();
            for (char c : pwds) {
                // Allowed chars are letters, digits and '_' up to code 255. The c > 255 test
                // rejects letters such as Chinese characters, which isLetterOrDigit alone would
                // accept, so "abc_123" passes but "abc中123" fails.
                if ((!Character.isLetterOrDigit(c) && c != '_') || c > 255) {
                    tip = getResources().getString(
                            StringRes.passwordInvalidChar).toString();
                    accountErrorFlag = false;
                    flag = false;
                    break;
                }
            }
        }

        // Only one error label is visible at a time; the other is hidden.
        if (!flag) {
            /* 有错，组织错误提示并显示出来 */
            if (accountErrorFlag) {
                loginView.getAccountErrorTv().setVisibility(View.VISIBLE);
                loginView.getPwdErrorTv().setVisibility(View.INVISIBLE);
                loginView.getAccountErrorTv().setText(tip);
            } else {
                loginView.getPwdErrorTv().setVisibility(View.VISIBLE);
                loginView.getAccountErrorTv().setVisibility(View.INVISIBLE);
                loginView.getPwdErrorTv().setText(tip);
            }
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not report the cancel twice.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            // The cancel listener gets CW_CANCEL_LOGIN before the screen closes.
            if (CwPlatform.getInstance().getCancelLogListener() != null)
                CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Every refresh type clears the password field, posted to the UI thread.
     */
    @Override
    public void onRefresh(RefreshDispatcher.RefreshType refreshType) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loginView.getPwdEt().setText("");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view handles hides the keyboard and still reaches the default
        // handling.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
    
}
