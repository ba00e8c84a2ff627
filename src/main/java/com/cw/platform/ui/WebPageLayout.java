/*
 * Builds a full-screen web page in code: a nav bar on top, a WebView body that takes all spare
 * height, and a call button at the bottom. The WebView runs with JavaScript and DOM storage on and
 * with form and password saving off. Its chrome client stretches a thin green bar across the
 * window width as a page loads. Callers reach the back button, title, WebView, progress bar and
 * call button through getters to load pages and attach handlers.
 */
package com.cw.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;

public class WebPageLayout extends LinearLayout {
    
    private LoginNavBar barView;
    private TextView progressTv;
    private WebView webView;
    private Button backBtn;
    private TextView contentTv;
    private Button callBtn;
    
    /**
     * Both constructors run initView, so the tree is built whether created in code or inflated.
     */
    public WebPageLayout(Context context) {
        super(context);
        initView(context);
    }
    
    public WebPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
    	setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.setBackgroundColor(0xffe9eaeb);
        // Read once and captured by the chrome client below; it is 0 when the context is not an
        // Activity, and then the progress bar never gains width.
        int width = getWindowWidth(context);
        
        //标题条
        barView = new LoginNavBar(context);
        RelativeLayout.LayoutParams lativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 40));
        barView.setLayoutParams(lativeLayoutParams);
        // INVISIBLE keeps the right button's space in the bar while hiding it.
        barView.getRightBtn().setVisibility(View.INVISIBLE);
        backBtn = barView.getLeftBtn();
        contentTv = barView.getTitleTv();
        addView(barView);
         
        //页面内容区域
        FrameLayout bodyFl = new FrameLayout(context);
        // Zero height plus weight 1 lets the body take whatever height the nav bar and call button
        // leave.
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0); 
        lpBody.weight = 1;
        bodyFl.setLayoutParams(lpBody);
        addView(bodyFl);
        
        LinearLayout llBody = new LinearLayout(context);
        llBody.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams lpBodyTemp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        llBody.setLayoutParams(lpBodyTemp);
        bodyFl.addView(llBody);
         
        //进度条
        progressTv = new TextView(context);
        // 5 raw pixels high, not dip; its width is set from load progress in onProgressChanged.
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 5);
        progressTv.setLayoutParams(lpProgress);
        progressTv.setBackgroundColor(0xff33ff33);
        llBody.addView(progressTv);
        progressTv.setVisibility(View.GONE);
           
        //web webView
        webView = new WebView(context);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        webView.setLayoutParams(webParams);
        webView.setHorizontalScrollBarEnabled(true);//显示水平滚动条
        webView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        webView.getSettings().setBuiltInZoomControls(false);// 不使用内置缩放控件
        webView.getSettings().setJavaScriptEnabled(true);// 可用JS 
        webView.getSettings().setDomStorageEnabled(true); // 启用DOM存储
        //禁止保存用户名密码
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LinearLayout.LayoutParams lpProgress = (LinearLayout.LayoutParams) progressTv.getLayoutParams();
                // Multiplying before dividing keeps integer precision: width 720 and progress 45
                // give 324 px.
                lpProgress.width = width * newProgress / 100;
                progressTv.setLayoutParams(lpProgress);
                // Shown only while a load is under way; at 0 and at 100 the bar is hidden.
                if (newProgress > 0 && newProgress < 100) {
                    progressTv.setVisibility(View.VISIBLE);
                } else {
                    progressTv.setVisibility(View.GONE);
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        llBody.addView(webView);
        
        // Added after llBody, so the FrameLayout draws it over the top edge of the web content.
        LinearLayout llShadow = new LinearLayout(context);
        llShadow.setBackgroundColor(0xffe9eaeb);
        FrameLayout.LayoutParams lpShadow = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llShadow.setLayoutParams(lpShadow);
        bodyFl.addView(llShadow);
        
        callBtn = new Button(context);
        LinearLayout.LayoutParams forgetAccountBtnParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dip2px(context, 40));
        forgetAccountBtnParams.topMargin = DensityUtil.dip2px(context, 30);
        forgetAccountBtnParams.bottomMargin = DensityUtil.dip2px(context, 30);
        // 70 dip side margins keep the call button narrower than the screen and centred.
        forgetAccountBtnParams.leftMargin = DensityUtil.dip2px(context, 70);
        forgetAccountBtnParams.rightMargin = DensityUtil.dip2px(context, 70);
        callBtn.setLayoutParams(forgetAccountBtnParams);
        callBtn.setBackgroundColor(Color.BLACK);
        callBtn.setBackgroundResource(DrawableIds.callButtonBackground);
        callBtn.setText(StringRes.callText);
        callBtn.setTextColor(Color.WHITE);
        callBtn.setTextSize(18);
        addView(callBtn);
        
    }
 
    
    /**
     * Returns the Activity's window width in pixels, or 0 when the context is not an Activity or
     * its WindowManager is null.
     */
    private int getWindowWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        int width = 0;
        if (context instanceof Activity) {
            WindowManager windowManager = ((Activity) context).getWindowManager();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
            } 
        }
        return width;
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

    public Button getCallBtn() {
        return callBtn;
    }

    public LoginNavBar getBarView() {
        return barView;
    }
}
