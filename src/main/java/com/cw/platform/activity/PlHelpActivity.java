/*
 * Shows the help page full-screen in the WebView of a WebPageLayout whose bar is hidden, and
 * offers a call button that opens the phone dialer. onCreate makes sure resource IDs are loaded
 * and registers the activity with ActivityTracker. It then builds the view in initViews, sets it
 * as the content and wires the call button. onDestroy unregisters the activity. The page address
 * comes from the init info held by AccountCache.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.WebPageLayout;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.LayoutRes;
import com.cw.platform.util.ResourceIds.StringRes;

/**
 * 用户帮助中心
 */
public class PlHelpActivity extends BaseActivity {

    /**
     * Tag for the log lines written by the WebViewClient callbacks.
     */
    private static final String TAG = PlHelpActivity.class.getSimpleName();

    /**
     * 以键值对传入的url
     */
    public static final String URL_KEY = "url";

    private WebPageLayout helpView;

    private Button callButton, backButton;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features before any content is set, so this must stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 资源ID尚未加载时先加载，加载后仍无效则关闭界面
        if (LayoutRes.login_register == 0)
            ResourceIds.init(this);
        if (LayoutRes.login_register > 0)
            ;
        else
            finish();
        // Paired with the unregister call in onDestroy.
        ActivityTracker.register(this);

        // Must run before setContentView and setupCallButton, because it creates helpView and
        // assigns callButton; either call would otherwise use a null field.
        initViews();

        setContentView(helpView);

        setupCallButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.unregister(this);
    }

    /**
     * 为呼叫按钮添加打开拨号盘监听器
     */
    private void setupCallButton() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // when isCallAvailable reports false a toast is shown instead.
                if (isCallAvailable()) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:02000000000"));
                    startActivity(intent);
                } else
                    showToast(getString(StringRes.callUnavailable).toString());
            }
        });
    }

    /**
     * 初始化视图，并加载URL
     */
    private void initViews() {
        helpView = new WebPageLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        helpView.setLayoutParams(params);
        helpView.getBarView().setVisibility(View.GONE);

        callButton = helpView.getCallBtn();

        webView = helpView.getWebView();

        String helpUrl = AccountCache.getInitInfo(this).getHelpUrl();
        // Clicked links are loaded in this same WebView: the client calls loadUrl itself and
        // returns true to claim the navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(TAG, "shouldOverrideUrlLoading=" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                Log.i(TAG, "error=" + error.toString());
                // Any certificate error cancels the load, so the failing page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.i(TAG, "onPageStarted=" + url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // The load starts only after the client is installed, so the first navigation is logged as
        // well.
        webView.loadUrl(helpUrl);
    }

}
