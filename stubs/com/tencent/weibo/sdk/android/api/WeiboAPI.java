// Stand-in for the Tencent Weibo Android SDK (not obtainable; service closed): posts a weibo with a
// picture URL to t/add_multi of the Tencent share stand-in server.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cw.platform.net.NetUtils;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

import java.net.URLEncoder;

public class WeiboAPI {
    public static final String API_URL = "http://open.t.share.example/api/";

    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    /**
     * Posts content with the optional picture/video/music fields; the answer comes to callback on
     * the main thread as a ModelResult. voClass and resultType (4 = JSON) are accepted as the SDK
     * has them; the answer is always read as JSON.
     */
    public void reAddWeibo(Context context, String content, String picUrl, String videoUrl, String musicUrl,
            String musicTitle, String musicAuthor, final HttpCallback callback, Class<?> voClass, int resultType) {
        final String[][] params = {
            {"oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID")},
            {"access_token", account.getAccessToken()},
            {"openid", Util.getSharePersistent(context, "OPEN_ID")},
            {"oauth_version", "2.a"}, {"scope", "all"}, {"format", "json"},
            {"content", content}, {"pic_url", picUrl}, {"video_url", videoUrl},
            {"music_url", musicUrl}, {"music_title", musicTitle}, {"music_author", musicAuthor}};
        new Thread() {
            @Override
            public void run() {
                ModelResult result;
                try {
                    StringBuilder body = new StringBuilder();
                    for (String[] p : params) {
                        if (p[1] != null) {
                            body.append(body.length() > 0 ? "&" : "").append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
                        }
                    }
                    JSONObject answer = new JSONObject(NetUtils.read(NetUtils.postForm(API_URL + "t/add_multi", body.toString())));
                    int ret = answer.optInt("ret", -1);
                    // ret 0 = posted, 3 = authorisation refused (token expired or invalid).
                    result = new ModelResult(ret == 0, ret == 3, answer.optString("msg"));
                } catch (Exception e) {
                    result = new ModelResult(false, false, String.valueOf(e.getMessage()));
                }
                final ModelResult r = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(r);
                    }
                });
            }
        }.start();
    }
}
