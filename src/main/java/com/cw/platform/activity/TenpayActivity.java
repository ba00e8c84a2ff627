/*
 * Hosts a web page for a payment flow. It reads URL, parameters, method, callback prefix, order
 * number and title from the launching Intent. It loads the page by GET with the parameters after
 * "?", or by POST with them as the body. A navigation starting with the callback prefix reports
 * CW_PAY_FINISH to the platform pay-result listener and finishes. The back button or back key
 * reports CW_CANCEL_PAY. For one specific title, success and failure URL prefixes post messages to
 * messageHandler, which shows a confirm dialog that closes the page. The activity registers with
 * ActivityTracker in onCreate and unregisters in onDestroy.
 */
package com.cw.platform.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;

public class TenpayActivity extends Activity {

	private WebView webView;
	private String callbackUrl;
	private String orderNo;
	/**
	 * Intent extra keys read by loadPayPage. URL, param and method are used without null checks,
	 * so callers must supply them.
	 */
	public static final String URL_KEY = "url";
	public static final String PARAM_KEY = "param";
	public static final String CALLBACK_KEY = "callback";
	public static final String ORDERNO_KEY = "orderno";
	public static final String METHOD_KEY = "method";
	public static final String TITLENAME_KEY = "titlename";
	private WebPageView tenpayView;

	private Button backButton;

	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ActivityTracker.register(this); // 加入Activity列表

		// loadPayPage must run first because it creates tenpayView and assigns backButton, which
		// setContentView and bindBackButton use.
		loadPayPage();
		setContentView(tenpayView);

		bindBackButton();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.unregister(this); // 移出Activity列表
	}

	/**
	 * Reports cancellation only when a pay-result listener is registered, but finishes in either
	 * case.
	 */
	private void bindBackButton() {

		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//回调通知应用支付取消
				if (CwPlatform.getInstance().getPayResultListener()!= null) {
					CwPlatform.getInstance().getPayResultListener()
					.callback(CwErrorCode.CW_CANCEL_PAY);
				}
				finish();
			}
		});
	}

	private void loadPayPage() {

		Intent intent = getIntent();
		String url = intent.getStringExtra(URL_KEY);
		String param = intent.getStringExtra(PARAM_KEY);
		callbackUrl = intent.getStringExtra(CALLBACK_KEY);
		orderNo = intent.getStringExtra(ORDERNO_KEY);
		String method = intent.getStringExtra(METHOD_KEY);
		titleName = intent.getStringExtra(TITLENAME_KEY);
		tenpayView = new WebPageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		tenpayView.setLayoutParams(params);

		tenpayView.getContentTv().setText(titleName);

		backButton = tenpayView.getBackBtn();
		webView = tenpayView.getWebView();
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An empty callback prefix disables this match. Otherwise a prefix P matches P
				// itself or P followed by a query string.
				if (!StringUtils.isEmpty(callbackUrl)
						&& url.startsWith(callbackUrl)) {
					if(CwPlatform.getInstance().getPayResultListener() != null) {
						CwPlatform.getInstance().getPayResultListener()
						.callback(CwErrorCode.CW_PAY_FINISH);
					}
					finish();
					// Returning false lets the WebView carry on with this load even though finish
					// has been requested.
					return false;
				} else {
					Logger.i("1111", url);
					// Only for this title: a URL with the success prefix posts message 0, one with
					// the failure prefix posts message 1, and any other URL loads here.
					if ("MyCard".equals(titleName)) {

						if (url.startsWith("http://success.pay.example")) {
							messageHandler.sendEmptyMessage(0);
							return false;
						} else if (url.startsWith("http://fail.pay.example")) {
							messageHandler.sendEmptyMessage(1);
							return false;
						} else {
							view.loadUrl(url);
							return true;
						}
					}
					// Loading the URL in this view and returning true keeps every other navigation
					// inside the embedded WebView.
					view.loadUrl(url);
					return true;
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.i("alipay", "error=" + error.toString());
				// Any SSL error cancels the load, so the page fails instead of continuing.
				handler.cancel();
			}
		});

		Logger.i("1111", "url = " + url);
		Logger.i("1111", "param = " + param);
		Logger.i("1111", "method = " + method);
		// The method is matched case-insensitively, so "GET" loads url + "?" + param. Any other
		// value posts param as bytes in the platform default charset.
		if (method.toLowerCase().equals("get")) {
			webView.loadUrl(url + "?" + param);
		} else {
			webView.postUrl(url, param.getBytes());
		}
	}

	/**
	 * 结果提交给服务器
	 */
	protected void submitResult(String result) {
		// Reports the result for orderNo using the cached user id, session id and server id; both
		// callbacks are empty, so the reply is ignored.
		ApiClient.reportPayResult(this, AccountCache.getLoginInfo(this).getUserId(),
						AccountCache.getLoginInfo(this).getSessionId(), AccountCache.getServerId(),
						orderNo, result,
						new ResultCallback() {
							@Override
							public void onSuccess(BaseResponse response) {
							
							}

							@Override
							public void onError(int errorCode, String msg) {
							}
						});
	}


	/**
	 * Created with the no-argument constructor at field initialisation, so it handles messages on
	 * the thread that builds the activity.
	 */
	Handler messageHandler = new Handler() {

		AlertDialog.Builder dialogBuilder = null;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Success message: a non-cancelable dialog with the service phone whose confirm
				// button finishes the page; no pay-result callback is made here.
				dialogBuilder = new AlertDialog.Builder(TenpayActivity.this)
						.setTitle(ResourceIds.StringRes.tip_title)
						.setMessage("若1-5分钟内没到账，请致电客服"+AccountCache.getInitInfo(TenpayActivity.this).getServicePhone())
						.setCancelable(false)
						.setPositiveButton(getString(ResourceIds.StringRes.confirm).toString(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}

										});
				dialogBuilder.create().show();
				break;

			case 1:
				// Failure message: same dialog shape with the pay-fail text; confirming finishes
				// the page.
				dialogBuilder = new AlertDialog.Builder(TenpayActivity.this)
						.setTitle(ResourceIds.StringRes.tip_title)
						.setMessage(getString(ResourceIds.StringRes.payFailTip).toString())
						.setCancelable(false)
						.setPositiveButton(getString(ResourceIds.StringRes.confirm).toString(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
				dialogBuilder.create().show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press, repeats included, reports cancellation when a listener exists and
		// finishes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			//回调通知应用支付取消
			if (CwPlatform.getInstance().getPayResultListener()!= null) {
				CwPlatform.getInstance().getPayResultListener()
				.callback(CwErrorCode.CW_CANCEL_PAY);
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
