/*
 * Opens the forum in a full-screen WebView. It joins the stored username, the password and the
 * init info's sync login URL with "|", encodes that string with CryptoUtils using the init info's
 * content value, and posts the result as the form field "content" to the forum URL. The activity
 * registers with ActivityTracker on create and unregisters on destroy, and it finishes at once if
 * resource ids cannot be loaded.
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

public class PlForumActivity extends Activity {
    private static final String TAG = PlForumActivity.class.getSimpleName();

    private WebPageView forumLayout;
    public static final String URL_KEY = "url";
    private WebView webView;
    private Button button;
    /**
     * Holds the encoded credential string; it stays empty when encoding throws.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Load the resource ids if they have not been loaded yet
        if (ResourceIds.LayoutRes.login_register == 0) {
            ResourceIds.init(this);
        }
        // After init, a non-positive id means the resources could not be loaded, so the screen
        // finishes before building any views.
        if (ResourceIds.LayoutRes.login_register <= 0) {
            finish();
            return;
        }
        // Paired with the unregister call in onDestroy.
        ActivityTracker.register(this);
        try {
            StringBuilder forumUrl = new StringBuilder();
           // With stored values u and p and sync URL s, the joined string is "u|p|s"; missing
           // prefs become empty parts, as in "||s".
           forumUrl.append(Prefs.getInstance(this).getString("username", "")).append("|").
           append(Prefs.getInstance(this).getString("password", "")).append("|").append(AccountCache.getInitInfo(this).getSyncLoginUrl());
            // If this throws, content stays "" and the forum is still posted with an empty field.
            content = CryptoUtils.encode(forumUrl.toString(), AccountCache.getInitInfo(this).getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView creates forumLayout, so it must run before setContentView.
        initView();
        setContentView(forumLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.unregister(this);
    }

    private void initView() {
        forumLayout = new WebPageView(this);
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        forumLayout.setLayoutParams(lpParams);
        // The page fills the whole screen, with no title bar shown.
        forumLayout.getBarView().setVisibility(View.GONE);
        webView = forumLayout.getWebView();
        String forumUrl = AccountCache.getInitInfo(this).getForumUrl();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i(TAG, "shouldOverrideUrlLoading=" + url);
                // Every link is loaded inside this same WebView instead of being handed to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.i(TAG, "error=" + error.toString());
                // Cancelling stops the load of any page whose certificate raised an error.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.i(TAG, "onPageStarted=" + url);
                super.onPageStarted(view, url, favicon);
            }
        });;
        Log.i("testing", "contentbyte=" + content.getBytes());
        // The encrypted credentials are posted as the form field "content"
        content = "content=" + content;
        // postUrl sends the bytes as the body of a POST request; getBytes uses the platform
        // default charset.
        webView.postUrl(forumUrl, content.getBytes());

    }
}
