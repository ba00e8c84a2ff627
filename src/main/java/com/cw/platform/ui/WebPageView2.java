/*
 * Builds a full browser screen: a navigation bar at the top, then a weighted body holding a thin
 * green progress strip above a WebView, with an empty grey layer on top. The bar's left button and
 * title view are kept as backBtn and contentTv, so callers can handle going back and set the page
 * title. The right button is hidden. The WebView allows JavaScript, DOM storage and zoom, saves no
 * forms or passwords, and uses a fixed user-agent. A WebChromeClient stretches the strip across
 * the screen width as loading progresses.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;

public class WebPageView2 extends LinearLayout {

	public WebPageView2(Context context) {
		super(context);
		initView(context);
	}
	
	public WebPageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private WebView webView;
	private TextView progressTv;
	private TextView contentTv;
	private Button backBtn;
	
	private void initView(Context context){
		setOrientation(VERTICAL);
		setBackgroundColor(0xffdfdfdf);
		
		//3、顶部view
		int width = getScreenWidth(context);
		LoginNavBar barView = new LoginNavBar(context);
		// The bar height comes from DensityUtil.dip2px(context, 40) and its width matches the
		// parent.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		barView.setLayoutParams(titleParams);
		// INVISIBLE keeps the right button's space in the bar while hiding it.
		barView.getRightBtn().setVisibility(View.INVISIBLE);
		
		// These are the bar's own views, not copies. Click listeners or text set through
		// getBackBtn() and getContentTv() act directly on the bar.
		backBtn = barView.getLeftBtn();
		contentTv = barView.getTitleTv();
		addView(barView);
		
		FrameLayout bodyFl=new FrameLayout(context);
		// Zero height plus weight 1 makes the body take every pixel below the bar.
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
		// 5 raw pixels high, and GONE until loading reports progress.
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
		// JavaScript is turned on for pages shown here, and DOM storage below lets them keep data
		// locally.
		webView.getSettings().setJavaScriptEnabled(true);
		//离线缓存需要设置DomStorage
		webView.getSettings().setDomStorageEnabled(true);
		//不保存表单数据和密码
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		// Every request from this WebView sends this fixed user-agent string instead of the
		// default one.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Android; iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10");
		WebChromeClient client = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// progressTv sits in llBody, a LinearLayout, so its params are
				// LinearLayout.LayoutParams and the cast succeeds.
				LinearLayout.LayoutParams lpProgress = (LayoutParams) progressTv.getLayoutParams();
				// Integer math, multiplying first. For example, a width of 720 at 50% gives
				// 36000/100, which is 360 px, half the screen.
				lpProgress.width = (width * newProgress)/100;
				progressTv.setLayoutParams(lpProgress);
				// Visible only while loading is partway (1 to 99). At 0 and at 100 the strip is
				// GONE and takes no space.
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
        // Added after llBody, so it is layered above the body, starting at its top-left corner.
        bodyFl.addView(llShadow);
	}
	
	/**
	 * Reads widthPixels from the default display, only when the context is an Activity. Otherwise
	 * the result is 0 and the strip never gains width.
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

	public Button getBackBtn() {
		return backBtn;
	}

	public WebView getWebView() {
		return webView;
	}

	public TextView getProgressTv() {
		return progressTv;
	}

	public TextView getContentTv() {
		return contentTv;
	}
}
