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
import com.cw.platform.login.WeiboApi;
import com.cw.platform.model.Weibo;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;

/**
 * 新浪微博授权页：授权回调带回 access_token、expires_in、uid，
 * 以结果码 512 返回（from_page=1 或以 startActivityForResult 打开时），否则带着资料打开 PlLoginActivity
 */
public class WeiboActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = WeiboActivity.class.getSimpleName();

    public static final int RESULT_CODE_LOGIN = 0x200;

    public static final String WEIBO_KEY = "weibo";

    private int fromPage = 0;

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
        contentView.getContentTv().setText("新浪微博登录");
        contentView.getBackBtn().setOnClickListener(this);
        webView = contentView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WeiboWebClient());
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        webView.loadUrl(WeiboApi.getLoginUrl());
    }

    private class WeiboWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, url);
            if (url.startsWith(WeiboApi.REDIRECT_URL)) {
                view.stopLoading();
                onAuthorized(url);
            } else if (ApkInstaller.isNetworkAvailable(WeiboActivity.this)) {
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
            if (url.startsWith(WeiboApi.REDIRECT_URL)) { // 授权回调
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

    /** 解析回调地址（参数在 # 或 ? 之后）并交回调用方 */
    private void onAuthorized(String url) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        webView.setVisibility(View.INVISIBLE);
        int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
        final Weibo weibo = new Weibo();
        for (String pair : url.substring(start + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            if ("access_token".equals(kv[0])) {
                weibo.setToken(kv[1]);
            } else if ("uid".equals(kv[0])) {
                weibo.setUid(kv[1]);
            } else if ("expires_in".equals(kv[0])) {
                try {
                    weibo.setExpiresIn(Long.parseLong(kv[1]) * 1000L); // 秒 → 毫秒
                } catch (NumberFormatException e) {
                    Logger.i(TAG, "expires_in=" + kv[1]);
                }
            }
        }
        weibo.setTimestamp(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putParcelable(WEIBO_KEY, weibo);
        if (returnsResult()) {
            setResult(RESULT_CODE_LOGIN, new Intent().putExtras(extras));
            finish();
        } else {
            openActivity(this, PlLoginActivity.class, extras);
            finish();
        }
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
