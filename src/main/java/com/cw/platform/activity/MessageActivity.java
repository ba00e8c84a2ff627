/*
 * Shows a signed web page inside a WebPageView titled as messages. onCreate makes sure the
 * resource ids are loaded and registers the activity with ActivityTracker. initViews then builds
 * the view, sets a WebViewClient and loads the page, and onDestroy unregisters the activity. The
 * query string is built from the app id and the cached user id, signed with the cached init
 * content, and appended to the pay URL.
 */
package com.cw.platform.activity;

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
import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.WebPageView;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.CryptoUtils;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.LayoutRes;

public class MessageActivity extends BaseActivity {
    public static final String URL_EXTRA = "url";
    private static final String TAG = MessageActivity.class.getSimpleName();

    private WebPageView    contentView;
	private WebView        webView;
	private Button         backButton;
	private Button         nextButton;
    private String  signedParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
     
		// A zero layout id means ResourceIds has not been filled yet; if the id is still not
		// positive after init, the views cannot be built, so the activity closes.
		if(LayoutRes.login_register==0){
			//未初始化
			ResourceIds.init(this);
		}
		if (LayoutRes.login_register <= 0) {
			finish();
			return;
		}
      
        //注册Activity
        ActivityTracker.register(this);
		
		// 初始化界面
		initViews();
		setContentView(contentView);
		// 监听并处理关闭/返回事件
		bindBackButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    //取消注册Activity
		ActivityTracker.unregister(this);
	}
  
	
	private void bindBackButton(){
	     
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;
	}
	
	//初始化界面
	private void initViews() {
		contentView = new WebPageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		contentView.getContentTv().setText("消息");
		// The back button is taken here and wired in bindBackButton, so initViews must run first.
		backButton = contentView.getBackBtn();
		webView = contentView.getWebView();
		
		    String url=AccountCache.getInitInfo(this).getPayUrl();
		    String parameters="protocol="+"10000"+"&appid="+AppConfig.appId+"&userid="
	                             +AccountCache.getLoginInfo(this).getUserId()+"&screenOrientation=1";
		    
		    Log.i(TAG, "Msg content="+parameters);
		    
		    // Every link is loaded in this same WebView, and an SSL error cancels the load instead
		    // of proceeding.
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
					handler.cancel();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Logger.i(TAG, "onPageStarted=" + url);
		        	super.onPageStarted(view, url, favicon);
		        }
			});
		  
		    
		        try {
		        	 // The signing key is the content from the cached init info; if signing
		        	 // throws, the method returns and nothing is loaded.
		        	 signedParams = CryptoUtils.sign(parameters, AccountCache.getInitInfo(this).getContent());
		        } catch (Exception e1) {
		      	   Log.e(TAG, "Message params sign failed", e1);
		      	   return;
		        }
		        
		        Log.i(TAG,"Content ="+ (AccountCache.getInitInfo(this).getContent() == null ? "null" : "******"));
		        
		        
		        // The signed string is appended after a "?" to the pay URL from the init info.
		        webView.loadUrl(url+"?"+signedParams);
	}
}
