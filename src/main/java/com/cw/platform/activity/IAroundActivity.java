/*
 * Runs a third-party login in a WebView and turns the redirect to the callback host into an
 * IAround result. The login page URL comes from IAroundApi. IAroundWebClient watches page starts
 * and link loads, shows a progress dialog while pages load, and parses the token, open id, expiry,
 * state and error fields out of the callback query. fromPage, read from the launching intent,
 * decides whether the result goes back to the caller through setResult or on to PlLoginActivity.
 * The same choice applies when the user leaves with back.
 */
package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.cw.platform.login.IAroundApi;
import com.cw.platform.model.IAround;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;

public class IAroundActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = IAroundActivity.class.getSimpleName();

    /**
     * Result code set when the parsed callback is returned to a caller that started this screen
     * for a result.
     */
    public static final int RESULT_CODE_LOGIN = 0x100;

    public static final String IAROUND_KEY = "iaround";

    public static final String FROM_PAGE_KEY = "from_page";

    /**
     * fromPage value meaning the caller waits for a result; any other value, including the default
     * 0, opens PlLoginActivity instead.
     */
    public static final int FROM_PAGE_RESULT = 1;

    private int fromPage = 0;

    private ProgressDialog progressDialog;
    private WebView webView;

    private WebPageView contentView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.i(TAG, "onCreate");
        if (getIntent() != null) {
            fromPage = getIntent().getIntExtra(FROM_PAGE_KEY, 0);
        }

        contentView = new WebPageView(this);
        setContentView(contentView);
        setupWebView();
    }

    /**
     * 设置浏览器配置
     */
    private void setupWebView() {
        contentView.getContentTv().setText("第三方登录");
        contentView.getBackBtn().setOnClickListener(this);
        webView = contentView.getWebView();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setAppCacheEnabled(false);

        webView.setWebViewClient(new IAroundWebClient());
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("加载中...");
        // Any key press while the dialog shows dismisses it through onBack; returning false still
        // lets the dialog handle the key as usual.
        progressDialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        onBack();
                        return false;
                    }
                });
        webView.loadUrl(IAroundApi.getLoginUrl());
    }

    protected void onBack() {
        // Failures from dismiss are ignored.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /*
     * iAround Web Client
     */
    private class IAroundWebClient extends WebViewClient {
        public IAroundWebClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, url);
            // One fixed page on the callback host is hidden instead of shown; any other page shows
            // the progress dialog only when a network is available.
            if (url.equals("http://www.iaround.com/m/android.html")) {
                view.setVisibility(View.INVISIBLE);
            } else {
                if (ApkInstaller.isNetworkAvailable(IAroundActivity.this)) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    super.onPageStarted(view, url, favicon);
                } else {
                    // Without a network the load is redirected to "error", a toast is shown and
                    // the WebView is removed from the layout.
                    view.loadUrl("error");
                    showToast("网络不可用，请检查.");
                    view.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.i(TAG, url);
            super.onPageFinished(view, url);
            // Dismisses the dialog shown in onPageStarted; the null check covers callbacks that
            // arrive after onDestroy cleared it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.i(TAG, url);
            // The fixed page and callback URLs return false, so the WebView loads them itself
            // while hidden; every other URL is loaded explicitly and consumed with true.
            if (url.equals("http://www.iaround.com/m/android.html")) {
                view.setVisibility(View.INVISIBLE);
            } else if (url.startsWith("http://www.iaround.com")) { // 授权回调
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                view.setVisibility(View.INVISIBLE);
                Logger.i(TAG, "遇见授权=" + url);
                parseCallbackUrl(url);
            } else {
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }

        private void parseCallbackUrl(String url) {
            // Takes the text after the first '?'; if there is none, indexOf gives -1 and the whole
            // URL is split instead.
            String query = url.substring(url.indexOf('?') + 1);
            String[] params = query.split("&");
            final IAround iAround = new IAround();
            for (String pair : params) {
                // Splitting on the first '=' only keeps any '=' inside values; pairs with no '='
                // or an empty value are skipped, and a repeated key keeps its last value.
                String kv[] = pair.split("=", 2);
                if (kv.length != 2 || kv[1].length() == 0) {
                    continue;
                }

                if ("openid".equals(kv[0])) {
                    iAround.setOpenid(kv[1]);
                } else if ("access_token".equals(kv[0])) {
                    iAround.setToken(kv[1]);
                } else if ("expires_in".equals(kv[0])) {
                    // Example: expires_in=7200 is stored as 7200000 milliseconds.
                    iAround.setExpires(Long.parseLong(kv[1]) * 1000L); // 秒 → 毫秒
                } else if ("state".equals(kv[0])) {
                    iAround.setState(kv[1]);
                } else if ("error".equals(kv[0])) {
                    iAround.setError(kv[1]);
                } else if ("error_description".equals(kv[0])) {
                    iAround.setErrorDesc(kv[1]);
                }
            }
            // Records when the callback was parsed.
            iAround.setTimestamp(System.currentTimeMillis());

            // runOnUiThread makes setResult, finish or the activity start run on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    extras.putParcelable(IAROUND_KEY, iAround);
                    if (FROM_PAGE_RESULT == fromPage) {
                        Intent intent = new Intent();
                        intent.putExtras(extras);
                        setResult(RESULT_CODE_LOGIN, intent);
                        finish();
                    } else {
                        openActivity(IAroundActivity.this, PlLoginActivity.class, extras);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroyonDestroy");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so the web client's null checks skip the dialog once the activity is gone.
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is acted on; repeats from a held key fall through to default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Stops any load in progress and hides the WebView, then shows the exitLoginTip toast.
        if (webView != null) {
            webView.stopLoading();
            webView.setVisibility(View.GONE);
        }

        Toast.makeText(this, ResourceIds.StringRes.exitLoginTip,
                Toast.LENGTH_SHORT).show();

        // Same choice as in parseCallbackUrl, but a result-waiting caller just sees this screen
        // finish with no result set here; any other caller is sent to PlLoginActivity.
        if (FROM_PAGE_RESULT == fromPage) {
            finish();
        } else {
            openActivity(this, PlLoginActivity.class);
        }
    }
}
