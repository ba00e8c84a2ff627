package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.login.LoginCallback;
import com.cw.platform.login.QQApi;
import com.cw.platform.model.QQ;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;

/**
 * 腾讯QQ授权页：授权回调带回 access_token，再查 openid，
 * 以结果码 768 返回（from_page=1 或以 startActivityForResult 打开时），否则带着资料打开 PlLoginActivity
 */
public class QQActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = QQActivity.class.getSimpleName();

    public static final int RESULT_CODE_LOGIN = 0x300;

    public static final String QQ_KEY = "qq";

    private int fromPage = 0;
    private boolean authorized;

    private ProgressDialog progressDialog;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getIntent() != null) {
            fromPage = getIntent().getIntExtra(IAroundActivity.FROM_PAGE_KEY, 0);
        }
        WebPageView contentView = new WebPageView(this);
        setContentView(contentView);
        contentView.getContentTv().setText("QQ登录");
        contentView.getBackBtn().setOnClickListener(this);
        webView = contentView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new QQWebClient());
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        webView.loadUrl(QQApi.getLoginUrl());
    }

    private class QQWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, url);
            if (url.startsWith(QQApi.REDIRECT_URL)) {
                view.stopLoading();
                onAuthorized(url);
            } else if (ApkInstaller.isNetworkAvailable(QQActivity.this)) {
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            } else {
                view.stopLoading();
                showToast("网络不可用，请检查.");
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i(TAG, url);
            if (url.startsWith(QQApi.REDIRECT_URL)) { // 授权回调
                onAuthorized(url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /** 解析回调地址中的 access_token；有令牌时再查 openid，之后交回调用方 */
    private void onAuthorized(String url) {
        if (authorized) {
            return;
        }
        authorized = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        webView.setVisibility(View.INVISIBLE);
        int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
        final QQ qq = new QQ();
        for (String pair : url.substring(start + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "access_token".equals(kv[0])) {
                qq.setAccessToken(kv[1]);
            }
        }
        if (qq.getAccessToken() == null || qq.getAccessToken().length() == 0) {
            deliver(qq);
            return;
        }
        showLoading(null);
        QQApi.fetchOpenid(qq.getAccessToken(), new LoginCallback() {
            @Override
            public void onSuccess(Object obj) {
                qq.setOpenid((String) obj);
                hideLoading();
                deliver(qq);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.i(TAG, "openid失败" + code + " " + msg);
                qq.setAccessToken("");
                hideLoading();
                deliver(qq);
            }
        });
    }

    private void deliver(final QQ qq) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putParcelable(QQ_KEY, qq);
                if (returnsResult()) {
                    setResult(RESULT_CODE_LOGIN, new Intent().putExtras(extras));
                } else {
                    openActivity(QQActivity.this, PlLoginActivity.class, extras);
                }
                finish();
            }
        });
    }

    private boolean returnsResult() {
        return IAroundActivity.FROM_PAGE_RESULT == fromPage || getCallingActivity() != null;
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        webView.stopLoading();
        webView.setVisibility(View.GONE);
        Toast.makeText(this, ResourceIds.StringRes.exitLoginTip, Toast.LENGTH_SHORT).show();
        if (!returnsResult()) {
            openActivity(this, PlLoginActivity.class);
        }
        finish();
    }
}
