package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方授权页（新浪微博、QQ）：网页打开授权地址，授权回调地址交给 onAuthorized；
 * 结果以结果码返回（from_page=1 或以 startActivityForResult 打开时），否则带着资料打开 PlLoginActivity
 */
abstract class OAuthWebActivity extends BaseActivity implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();

    private final String title;
    private final String redirectUrl;
    private final int resultCode;

    private int fromPage = 0;

    protected ProgressDialog progressDialog;
    protected WebView webView;

    OAuthWebActivity(String title, String redirectUrl, int resultCode) {
        this.title = title;
        this.redirectUrl = redirectUrl;
        this.resultCode = resultCode;
    }

    /** 授权页地址 */
    protected abstract String loginUrl();

    /** 授权回调地址到达时调用 */
    protected abstract void onAuthorized(String url);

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
        contentView.getContentTv().setText(title);
        contentView.getBackBtn().setOnClickListener(this);
        webView = contentView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new AuthWebClient());
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        webView.loadUrl(loginUrl());
    }

    private class AuthWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, url);
            if (url.startsWith(redirectUrl)) {
                view.stopLoading();
                onAuthorized(url);
            } else if (ApkInstaller.isNetworkAvailable(OAuthWebActivity.this)) {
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
            if (url.startsWith(redirectUrl)) { // 授权回调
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

    /** 回调地址中 # 或 ? 之后的参数 */
    protected static Map<String, String> callbackParams(String url) {
        int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : url.substring(start + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], kv[1]);
            }
        }
        return params;
    }

    /** 授权资料交回调用方（结果码或 PlLoginActivity），然后关闭 */
    protected void deliver(final String key, final Parcelable info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                extras.putParcelable(key, info);
                if (returnsResult()) {
                    setResult(resultCode, new Intent().putExtras(extras));
                } else {
                    openActivity(OAuthWebActivity.this, PlLoginActivity.class, extras);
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
