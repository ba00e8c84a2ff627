package com.cw.platform.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.ChangePwdView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.StringUtils;

/**
 * 修改密码：旧密码、新密码、再次输入，提交到服务器；成功后更新记住的密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    private ChangePwdView changePwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        changePwdView = new ChangePwdView(this);
        setContentView(changePwdView);
        changePwdView.getLeftBtn().setOnClickListener(this);
        changePwdView.getSureBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        hideSoftInput();
        if (v.equals(changePwdView.getLeftBtn())) {
            finish();
        } else if (v.equals(changePwdView.getSureBtn())) {
            submit();
        }
    }

    private void submit() {
        String oldPwd = changePwdView.getOldPwdEt().getText().toString();
        final String newPwd = changePwdView.getNewPwdEt().getText().toString();
        String renewPwd = changePwdView.getRenewPwdEt().getText().toString();
        String error = null;
        if (StringUtils.isEmpty(oldPwd)) {
            error = "请输入当前密码";
        } else if (StringUtils.isEmpty(newPwd)) {
            error = "请输入新密码";
        } else if (newPwd.length() < 6) {
            error = "密码长度不能少于6位";
        } else if (!isValidPassword(newPwd)) {
            error = "密码含有非法字符";
        } else if (!newPwd.equals(renewPwd)) {
            error = "两次输入的新密码不一致";
        }
        if (error != null) {
            showTipText(error);
            return;
        }
        changePwdView.getAccountTipTv().setVisibility(View.INVISIBLE);
        changePwdView.getSureBtn().setClickable(false);
        showLoading("提交中...");
        ResponseLogin login = AccountCache.getLoginInfo(this);
        ApiClient.changePassword(this, login.getUserId(), login.getSessionId(), login.getUsername(), oldPwd, newPwd,
                new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        if (Prefs.getInstance(ChangePwdActivity.this).getBoolean("isSave", true)) {
                            Prefs.getInstance(ChangePwdActivity.this).putString("password", newPwd);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog("提示", "密码修改成功，请牢记新密码", "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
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
                        showTipText(StringUtils.isEmpty(msg) ? getString(ErrorCodes.getMessageId(errorCode)) : msg);
                    }
                });
    }

    /** 密码只允许单字节字符 */
    private static boolean isValidPassword(String pwd) {
        for (int i = 0; i < pwd.length(); i++) {
            if (pwd.charAt(i) > 0xFF) {
                return false;
            }
        }
        return true;
    }

    private void showTipText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changePwdView.getSureBtn().setClickable(true);
                changePwdView.getAccountTipTv().setText(text);
                changePwdView.getAccountTipTv().setVisibility(View.VISIBLE);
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
