package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.AccountSecurityView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;

/**
 * 账号设置：账号名、修改密码、手机绑定状态（绑定/解绑进入 PlBindPhoneActivity）和注销
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

    private AccountSecurityView settingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        settingView = new AccountSecurityView(this);
        setContentView(settingView);
        settingView.getBarView().getRightBtn().setOnClickListener(this);
        settingView.getChangePwdLayout().setOnClickListener(this);
        settingView.getBindPhoneLayout().setOnClickListener(this);
        settingView.getExitBtn().setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingView.getNameTv().setText("账号：" + Prefs.getInstance(this).getString("username", ""));
        if (AccountCache.getLoginInfo(this).isBandPhoneFlag()) {
            settingView.getBindState().setText("安全");
            settingView.getBindState().setTextColor(0xFF0066FF);
        } else {
            settingView.getBindState().setText("高风险");
            settingView.getBindState().setTextColor(0xFFFF0000);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.equals(settingView.getBarView().getRightBtn())) {
            finish();
        } else if (v.equals(settingView.getChangePwdLayout())) {
            openActivity(this, ChangePwdActivity.class);
        } else if (v.equals(settingView.getBindPhoneLayout())) {
            openActivity(this, PlBindPhoneActivity.class);
            finish();
        } else if (v.equals(settingView.getExitBtn())) {
            showAlertDialog(false, 0, "注销", "确定要注销当前账号吗？", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logout();
                        }
                    }, "取消", null);
        }
    }

    private void logout() {
        showLoading("注销中...");
        ResponseLogin login = AccountCache.getLoginInfo(this);
        ApiClient.logout(this, login.getUserId(), login.getSessionId(), new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                AccountCache.clearCache(AccountSettingActivity.this);
                PlatformActivity.loggedIn = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CwPlatform.getInstance().getLogoutListener() != null) {
                            CwPlatform.getInstance().getLogoutListener().callback(CwErrorCode.CW_LOGOUT);
                        }
                        ActivityTracker.finishAll();
                        finish();
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showToast(StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)) : msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
