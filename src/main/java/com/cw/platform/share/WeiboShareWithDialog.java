/*
 * Shares to Sina Weibo in two steps the caller must run in order. First it calls ensureAuthorized
 * and waits for MSG_AUTHORIZED on its handler, then it calls shareWithStoredToken. Both steps
 * share only the PREFS_NAME preferences, which hold access_token, uid and expires_at.
 * ensureAuthorized builds the dialog and WebView on the calling thread, so it belongs on the UI
 * thread. The token exchange and the post each run on a new worker thread and report back only
 * through Messages.
 */
package com.cw.platform.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.platform.net.NetUtils;
import com.cw.platform.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sina Weibo sharing: OAuth (authorization code) in a WebView dialog, the token kept in
 * SharedPreferences, and posting text (plus a picture file) with the kept token. Results go to the
 * caller's handler: MSG_AUTHORIZED (6) with no obj, MSG_SUCCESS (4) / MSG_FAIL (5) with a String obj.
 */
public class WeiboShareWithDialog {
    private static final String TAG = "WeiboShareWithDialog";

    public static final String OAUTH_URL = "http://api.weibo.share.example/oauth2/";
    public static final String API_URL = "http://api.weibo.share.example/2/statuses/";
    public static final String APP_KEY = "cwshare1001";
    public static final String APP_SECRET = "cwsharesecret1001";
    public static final String REDIRECT_URL = "http://share.callback.example/sina";
    public static final String PREFS_NAME = "cw_weibo_share";

    /**
     * The caller's handler must switch on these what values: 4 success, 5 failure, 6 authorized.
     */
    private static final int MSG_SUCCESS = 4;
    private static final int MSG_FAIL = 5;
    private static final int MSG_AUTHORIZED = 6;

    /**
     * Used to host the dialog and WebView; its application context opens the preferences.
     */
    private final Activity ctx;
    private final Handler handler;
    private final String content;
    private final String imagePath;

    public WeiboShareWithDialog(Activity ctx, Handler handler, String content, String imagePath) {
        this.ctx = ctx;
        this.handler = handler;
        this.content = content;
        this.imagePath = imagePath;
    }

    /**
     * Sends MSG_AUTHORIZED at once when a valid token is kept; otherwise opens the sign-in page in a
     * dialog, trades the code at the redirect for a token, keeps it and then sends MSG_AUTHORIZED
     * (MSG_FAIL with the reason when the user refuses or the exchange fails).
     */
    public void ensureAuthorized() {
        // storedToken already treats an expired token as absent, so an expired login reopens the
        // sign-in page.
        if (storedToken() != null) {
            handler.sendEmptyMessage(MSG_AUTHORIZED);
            return;
        }
        // A full-screen, untitled dialog holds the sign-in WebView.
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar);
        WebView webView = new WebView(ctx);
        webView.setWebViewClient(new WebViewClient() {
            // Both shouldOverrideUrlLoading and onPageStarted can see the same redirect. done
            // makes sure onRedirect, and so the token exchange, runs once.
            private boolean done;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!handleRedirect(view, url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }

            private boolean handleRedirect(WebView view, String url) {
                // Only URLs starting with REDIRECT_URL are caught; every other page loads normally
                // in the WebView.
                if (url == null || !url.startsWith(REDIRECT_URL)) {
                    return false;
                }
                // Stops the WebView fetching the redirect page itself; the code is read from the
                // URL instead.
                view.stopLoading();
                dialog.dismiss();
                if (!done) {
                    done = true;
                    onRedirect(Uri.parse(url));
                }
                return true;
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        // response_type=code makes the redirect carry an authorization code in its query, which
        // onRedirect trades for a token.
        webView.loadUrl(OAUTH_URL + "authorize?client_id=" + APP_KEY + "&redirect_uri=" + NetUtils.encode(REDIRECT_URL)
                + "&response_type=code&display=mobile");
    }

    /**
     * Posts content (statuses/upload with the picture when imagePath names a file, else
     * statuses/update) on a worker thread; MSG_SUCCESS or MSG_FAIL with the text to show. A token
     * the server refuses is forgotten.
     */
    public void shareWithStoredToken() {
        // The token is read once here, and the worker uses this value even if the preferences
        // change meanwhile.
        final String token = storedToken();
        if (token == null) {
            send(MSG_FAIL, "新浪微博尚未授权");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null or empty path means no picture. A path that is not an existing file
                    // also falls back to update.json.
                    File pic = imagePath == null || imagePath.length() == 0 ? null : new File(imagePath);
                    HttpURLConnection conn;
                    if (pic != null && pic.isFile()) {
                        conn = multipart(API_URL + "upload.json", token, pic);
                    } else {
                        conn = NetUtils.postForm(API_URL + "update.json", "access_token=" + NetUtils.encode(token) + "&status=" + NetUtils.encode(content));
                    }
                    int code = conn.getResponseCode();
                    JSONObject answer = new JSONObject(NetUtils.read(conn));
                    Logger.i(TAG, "share answer " + code + " " + answer);
                    // A 401 clears the whole preferences file (token, uid and expiry), so the next
                    // ensureAuthorized opens the sign-in page again.
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        prefs().edit().clear().commit();
                    }
                    // Success is judged by an id in the answer, not by the HTTP status.
                    if (answer.has("id")) {
                        send(MSG_SUCCESS, "分享成功");
                    } else {
                        send(MSG_FAIL, "分享失败：" + answer.optString("error"));
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "share failed: " + e);
                    send(MSG_FAIL, "分享失败，请检查网络");
                }
            }
        }.start();
    }

    private void onRedirect(Uri uri) {
        // A redirect without code, for example after the user refuses, ends with MSG_FAIL and no
        // exchange.
        final String code = uri.getQueryParameter("code");
        if (code == null || code.length() == 0) {
            send(MSG_FAIL, "新浪微博授权失败");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = NetUtils.postForm(OAUTH_URL + "access_token", "client_id=" + APP_KEY
                            + "&client_secret=" + APP_SECRET + "&grant_type=authorization_code&code="
                            + NetUtils.encode(code)
                            + "&redirect_uri=" + NetUtils.encode(REDIRECT_URL));
                    JSONObject answer = new JSONObject(NetUtils.read(conn));
                    String token = answer.optString("access_token");
                    // optString gives "" for a missing access_token, so the empty test covers both
                    // absence and an empty value.
                    if (token.length() == 0) {
                        send(MSG_FAIL, "新浪微博授权失败：" + answer.optString("error"));
                        return;
                    }
                    // expires_at = now + expires_in × 1000. For example expires_in 86400 gives now
                    // + 86,400,000 ms. A missing expires_in gives 0, so the token counts as
                    // expired at once.
                    prefs().edit().putString("access_token", token).putString("uid", answer.optString("uid"))
                            .putLong("expires_at", System.currentTimeMillis() + answer.optLong("expires_in") * 1000L).commit();
                    handler.sendEmptyMessage(MSG_AUTHORIZED);
                } catch (Exception e) {
                    Logger.e(TAG, "token exchange failed: " + e);
                    send(MSG_FAIL, "新浪微博授权失败");
                }
            }
        }.start();
    }

    /** The kept token, or null when there is none or it has expired. */
    private String storedToken() {
        SharedPreferences sp = prefs();
        String token = sp.getString("access_token", null);
        // The strict > means a token whose expires_at equals the current time already counts as
        // expired.
        return token != null && sp.getLong("expires_at", 0) > System.currentTimeMillis() ? token : null;
    }

    private SharedPreferences prefs() {
        // Every instance reads and writes this same preferences file.
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void send(int what, String text) {
        // text travels as the Message obj, and the handler becomes the target.
        Message.obtain(handler, what, text).sendToTarget();
    }

    private HttpURLConnection multipart(String url, String token, File pic) throws Exception {
        // The time in the boundary keeps it from repeating between uploads.
        String boundary = "----cwshare" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect waits up to 15 s and each read up to 30 s.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream os = conn.getOutputStream();
        try {
            // Text fields are written raw in UTF-8, unlike the form path, which URL-encodes them.
            String[][] fields = {{"access_token", token}, {"status", content}};
            for (String[] f : fields) {
                os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
            }
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + pic.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(pic);
            try {
                byte[] buf = new byte[4096];
                // Copies the picture into the body in 4 KB chunks until read returns -1.
                for (int n; (n = in.read(buf)) != -1;) {
                    os.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The closing boundary starts with CRLF so it ends the file part.
            os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            // Only the body is written here. The caller's getResponseCode then waits for and reads
            // the answer.
            os.close();
        }
        return conn;
    }
}
