/*
 * Provides a browser panel with a thin green load-progress strip over a WebView. These fill a
 * weighted body area, and an empty grey layer is stacked on top of them. The WebView gets
 * JavaScript, DOM storage and built-in zoom. It saves no form data or passwords and sends a fixed
 * user-agent string. Its WebChromeClient resizes and shows or hides the strip as each page loads,
 * scaling by a screen width read once during construction. Callers load content through
 * getWebView().
 */
package com.cw.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebPageBodyView extends LinearLayout {

	public WebPageBodyView(Context context) {
		super(context);
		initView(context);
	}
	
	public WebPageBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private WebView webView;
	private TextView progressTv;
	
	private void initView(Context context){
		setOrientation(VERTICAL);
		setBackgroundColor(0xffdfdfdf);
		
		// The width is read only once and captured by the client below, so later size changes do
		// not rescale the strip.
		int width = getScreenWidth(context);
		
		FrameLayout bodyFl=new FrameLayout(context);
		// A height of 0 with weight 1 gives the body all the vertical space this layout has left.
		LinearLayout.LayoutParams lpBody=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lpBody.weight = 1;
		bodyFl.setLayoutParams(lpBody);
		addView(bodyFl);
		
		LinearLayout llBody=new LinearLayout(context);
		llBody.setOrientation(VERTICAL);
		FrameLayout.LayoutParams flParams=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llBody.setLayoutParams(flParams);
		bodyFl.addView(llBody);
		
		//5、进度条
		progressTv = new TextView(context);
		// The strip is 5 raw pixels high, not dp. It stays GONE until the first progress callback.
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, 5);
		progressTv.setLayoutParams(params);
		progressTv.setBackgroundColor(0xff33ff33);
		llBody.addView(progressTv);
		progressTv.setVisibility(View.GONE);
		
//		5、内容显示view
		webView = new WebView(context);
		LinearLayout.LayoutParams pars=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(pars);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		//离线缓存需要设置DomStorage
		webView.getSettings().setDomStorageEnabled(true);
		//不保存表单数据和密码
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		// Replaces the WebView's default user-agent string with this fixed one for every request
		// it makes.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Android; iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10");
		WebChromeClient client = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The cast holds because progressTv's parent, llBody, is a LinearLayout. Here the
				// bare LayoutParams resolves to LinearLayout.LayoutParams.
				LinearLayout.LayoutParams lpProgress = (LayoutParams) progressTv.getLayoutParams();
				// The code multiplies before dividing, so integer math keeps the fraction. For
				// example, a width of 1080 at 37% gives 39960/100, which is 399 px.
				lpProgress.width = (width * newProgress)/100;
				progressTv.setLayoutParams(lpProgress);
				// The strip shows only for values 1 to 99. At 0 (not started) and at 100
				// (finished) it is hidden.
				if( newProgress >0 && newProgress<100 ){
					progressTv.setVisibility(View.VISIBLE);
				}else{
					progressTv.setVisibility(View.GONE);
				}
			}
		};
		webView.setWebChromeClient(client);
        llBody.addView(webView);

        LinearLayout llShadow = new LinearLayout(context);
        llShadow.setBackgroundColor(0xffdfdfdf);
        FrameLayout.LayoutParams shadowLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llShadow.setLayoutParams(shadowLp);
        // Added after llBody, so it is drawn above it in the FrameLayout, anchored at the top-left
        // by default.
        bodyFl.addView(llShadow);
	}
	
	/**
	 * Returns the default display's width in pixels, but only for an Activity context. For any
	 * other context it returns 0, and the strip then gets zero width at every progress value.
	 */
	private int getScreenWidth(Context context) {
		int screen = 0;
		DisplayMetrics dm = new DisplayMetrics();
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			if (wm != null) {
				Display display = wm.getDefaultDisplay();
				display.getMetrics(dm);
				screen = dm.widthPixels;
			}
		}
		return screen;
	}

	public WebView getWebView() {
		return webView;
	}

	public TextView getProgressTv() {
		return progressTv;
	}
}
