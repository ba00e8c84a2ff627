/*
 * Shows a full-screen web payment page and turns its outcome into a result on the platform's pay
 * listener. onCreate loads resource ids, registers with ActivityTracker, builds a WebPageView and
 * loads the page from the intent's url, param and method extras, by GET or POST. A navigation that
 * matches the callback URL reports CW_PAY_FINISH, while the on-screen back button or the back key
 * reports CW_CANCEL_PAY. Each of these paths then finishes the activity and calls exit, which may
 * close every tracked activity.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.WebPageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *Mo9Pay支付
 */
public class Mo9PayActivity extends Activity {
	
	public static final String URL_EXTRA = "url";
	public static final String PARAM_EXTRA = "param";
	public static final String CALLBACK_EXTRA = "callback";
	public static final String ORDER_NO_EXTRA = "orderno";
	public static final String METHOD_EXTRA = "method";
	private static final String TAG = Mo9PayActivity.class.getSimpleName();
	
	private WebPageView contentView;
	private WebView webView;
	private Button backButton;
	/**
	 * Read from CALLBACK_EXTRA in initView; shouldOverrideUrlLoading compares each navigation
	 * against it to detect the end of the payment.
	 */
	private String callbackUrl;
	/**
	 * Order number from ORDER_NO_EXTRA, sent together with the result by reportResult.
	 */
	private String orderNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Resource ids are loaded lazily; without them the page cannot be shown
		if (ResourceIds.LayoutRes.login_register == 0) {
			ResourceIds.init(this);
		}
		// A value that is still zero or negative after init means the ids were not found, so the
		// activity closes before any view is built and before it is registered.
		if (ResourceIds.LayoutRes.login_register <= 0) {
			finish();
			exit();
			return;
		}
		// Registered only after the resource check passes; onDestroy unregisters it.
		ActivityTracker.register(this);
		initView();
		setContentView(contentView);
		// Must follow initView, because initView is what assigns backButton.
		bindBackButton();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.unregister(this);
		exit();
	}
	
	private void bindBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CwPlatform.getInstance().getPayResultListener() != null) {
					CwPlatform.getInstance().getPayResultListener().callback(CwErrorCode.CW_CANCEL_PAY);
				}
				Mo9PayActivity.this.finish();
				exit();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void initView() {
		contentView = new WebPageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		contentView.getContentTv().setText("");
		
		backButton = contentView.getBackBtn();
		webView = contentView.getWebView();
		String payUrl = getIntent().getStringExtra(URL_EXTRA);
		String param = getIntent().getStringExtra(PARAM_EXTRA);
		callbackUrl = getIntent().getStringExtra(CALLBACK_EXTRA);
		orderNo = getIntent().getStringExtra(ORDER_NO_EXTRA);
		String method = getIntent().getStringExtra(METHOD_EXTRA);
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				Log.i(TAG, "error=" + error.toString());
				// Cancelling stops loading any page whose certificate check fails, so such a page
				// is not shown.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading=" + url);
				boolean ret;
				if (url.startsWith(callbackUrl) || callbackUrl.contains(url)) {
					// Reporting and closing are posted to the UI thread, while the WebView still
					// gets the default handling for this URL.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (CwPlatform.getInstance().getPayResultListener() != null) {
								CwPlatform.getInstance().getPayResultListener().callback(CwErrorCode.CW_PAY_FINISH);
							}
							Mo9PayActivity.this.finish();
							exit();
						}
						
					});
					ret = super.shouldOverrideUrlLoading(view, url);
				} else {
					// Any other URL is loaded into the same WebView and marked as handled, so it
					// does not leave this screen.
					view.loadUrl(url);
					ret = true;
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.i(TAG, "onPageStarted=" + url);
				super.onPageStarted(view, url, favicon);
			}

		});
		
		// "get" is matched in any case and appends the param as is, e.g. "pay" and "a=1" give
		// "pay?a=1". Any other method posts the param as a form body in UTF-8, as TenpayActivity does.
		if (method.toLowerCase().equals("get")) {
			webView.loadUrl(payUrl + "?" + param);
		} else {
			try {
				webView.postUrl(payUrl, param.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the order number and result with the cached login and server id; success and failure are
	 * both ignored.
	 */
	public void reportResult(String result) {
		// Reads the cached login twice, once for the user id and once for the token.
		ApiClient.reportPayResult(this, AccountCache.getLoginInfo(this).getUserId(), AccountCache.getLoginInfo(this).getToken(), AccountCache.getServerId(),
				orderNo, result, new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse response) {
			}

			@Override
			public void onError(int errorCode, String msg) {
			}
			
		});
	}
	
	private void exit() {
		// Only when AppConfig.exitWithActivity is set does this finish every activity tracked by
		// ActivityTracker, posted to the UI thread.
		if (AppConfig.exitWithActivity) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ActivityTracker.finishAll();
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
	    // Back reports a cancelled payment, the same as the on-screen back button, and consumes
	    // the event; other keys keep the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (CwPlatform.getInstance().getPayResultListener() != null) {
				CwPlatform.getInstance().getPayResultListener().callback(CwErrorCode.CW_CANCEL_PAY);
			}
    		finish();
    		exit();
    		ret = true;
	    } else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    
	    return ret;
	}

}
