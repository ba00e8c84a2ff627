/*
 * Opens the forum in an embedded WebView and signs the user in by POSTing an encoded blob to the
 * forum URL taken from the cached init info. onCreate first makes sure resource ids are loaded. It
 * then builds the blob from the stored username, password and sync-login URL, builds the view,
 * posts the request and wires the back button. The activity registers with ActivityTracker once
 * resource ids are available and unregisters on destroy.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.CryptoUtils;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;

/**
 * 论坛界面.
 *
 */
public class ForumActivity extends Activity {
    private static final String TAG = ForumActivity.class.getSimpleName();

    /*
     * URL Intent key
     */
    public static final String URL_KEY = "url";

    private WebPageView contentView;
    private WebView webView;

    private Button backButton;
    /**
     * Encoded login blob; it stays empty if encoding throws, and loadForumPage then posts only the
     * "content=" prefix.
     */
    String forumContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 确保资源id已初始化, 如果没有,尝试重新初始化
        if (ResourceIds.LayoutRes.login_register == 0) {
            ResourceIds.init(this);
        }
        // 如果资源id依旧没有初始化, 则关闭页面
        if (ResourceIds.LayoutRes.login_register <= 0) {
            finish();
            return;
        }
        // 注册Activity到ActivityTracker
        ActivityTracker.register(this);

        try {
            StringBuilder tempStr = new StringBuilder();
            // Values are joined as username|password|syncLoginUrl, e.g. "u1|p1|" followed by the
            // URL, and then encoded with the init info's content as the second argument.
            tempStr.append(Prefs.getInstance(this).getString("username", "")).append("|")
                    .append(Prefs.getInstance(this).getString("password", "")).append("|")
                    .append(AccountCache.getInitInfo(this).getSyncLoginUrl());

            forumContent = CryptoUtils.encode(tempStr.toString(),
                    AccountCache.getInitInfo(this).getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: loadForumPage creates contentView and assigns backButton, which
        // setContentView and bindBackButton then use.
        loadForumPage();
        setContentView(contentView);
        bindBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销Activity
        ActivityTracker.unregister(this);
    }

    /**
     * 绑定返回事件
     */
    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载论坛页面
     */
    private void loadForumPage() {
        contentView = new WebPageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        contentView.getContentTv().setText(ResourceIds.StringRes.forumTitle);

        backButton = contentView.getBackBtn();
        webView = contentView.getWebView();

        String forumUrl = AccountCache.getInitInfo(this).getForumUrl();
        // Every link loads in this same WebView, and returning true stops default link handling;
        // an SSL error cancels that load.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(TAG, "shouldOverrideUrlLoading=" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                Log.i(TAG, "error=" + error.toString());
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.i(TAG, "onPageStarted=" + url);
                super.onPageStarted(view, url, favicon);
            }

        });
        Log.i("testing", "forumUrl=" + forumUrl);
        Log.i("testing", "contentbyte=" + forumContent.getBytes());
        // The request body is a single form field named content that holds the encoded blob.
        forumContent = "content=" + forumContent;
        webView.postUrl(forumUrl, forumContent.getBytes());
    }
}
