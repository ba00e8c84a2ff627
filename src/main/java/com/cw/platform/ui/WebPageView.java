/*
 * Builds a full-screen web page view: a navigation bar on top and, below it, a body that stacks a
 * thin progress strip over a WebView, with a second layer drawn over them. A WebChromeClient
 * resizes and shows the strip while a page loads, using the screen width read once at build time.
 * Getters expose the WebView, the strip, and the bar's right button and title so outside code can
 * drive them.
 */
package com.cw.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;

public class WebPageView extends LinearLayout {
	private LoginNavBar barView;
	private WebView webView;
	private TextView progressTv;
	private Button backBtn;
	private TextView contentTv;
	
	public WebPageView(Context context) {
		super(context);
		buildLayout(context);
	}
	
	public WebPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildLayout(context);
	}
	
	private void buildLayout(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xffdfdfdf);
		final int width = getScreenWidth(context);
		
		barView = new LoginNavBar(context);
		RelativeLayout.LayoutParams titleParams = 
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		barView.setLayoutParams(titleParams);
		// The left bar button is hidden with INVISIBLE so it keeps its space; the right button is
		// reused as the back button and the title as contentTv.
		barView.getLeftBtn().setVisibility(android.view.View.INVISIBLE);
		
		backBtn = barView.getRightBtn();
		contentTv = barView.getTitleTv();
		
		this.addView(barView);
		
		FrameLayout bodyFl = new FrameLayout(context);
		// Zero height with weight 1 makes the body take all the height left under the 40 dip bar.
		LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lpBody.weight = 1;
		bodyFl.setLayoutParams(lpBody);
		this.addView(bodyFl);
		
		LinearLayout llBody = new LinearLayout(context);
		llBody.setOrientation(VERTICAL);
		llBody.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT));
		bodyFl.addView(llBody);
		
		progressTv = new TextView(context);
		// A 5 pixel tall strip, kept GONE until loading starts.
		progressTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
		progressTv.setBackgroundColor(0xff33ff33);
		llBody.addView(progressTv);
		progressTv.setVisibility(android.view.View.GONE);
		
		webView = new WebView(context);
		LinearLayout.LayoutParams webParams =	new LinearLayout.LayoutParams(
															LayoutParams.MATCH_PARENT, 	
															LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		
		WebChromeClient client = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LinearLayout.LayoutParams lpProgress = (LayoutParams) progressTv.getLayoutParams();
				// Width scales with progress, multiplying before dividing so integer math keeps
				// precision: a 1080 pixel screen at 45 gives 486. When the screen width is 0 the
				// strip stays zero-wide.
				lpProgress.width = width * newProgress / 100;
				progressTv.setLayoutParams(lpProgress);
				// Shown only strictly between 0 and 100, so the strip disappears once loading
				// completes.
				if (newProgress > 0 && newProgress < 100) {
					progressTv.setVisibility(VISIBLE);
				} else {
					progressTv.setVisibility(GONE);
				}
			}
		};
		webView.setWebChromeClient(client);
		llBody.addView(webView);
		
		LinearLayout llShadow = new LinearLayout(context);
		llShadow.setBackgroundColor(0xffdfdfdf);
		llShadow.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// Added after llBody, so the FrameLayout draws this layer on top of the body.
		bodyFl.addView(llShadow);

	}
	
	/**
	 * 获取屏幕宽
	 * 
	 * @param context
	 */
	private int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// Width comes from the default display only when the context is an Activity with a window
		// manager; any other context yields 0.
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			if (wm != null) {
				wm.getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				return width;
			} else {
				return 0;
			}
		} else {
			return 0;
		}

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
	
	public LoginNavBar getBarView(){
	return barView;
	}
}
