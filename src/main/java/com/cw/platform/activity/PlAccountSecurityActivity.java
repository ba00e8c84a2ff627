/*
 * Account security screen built on ForgetPwdView. Its two buttons are relabelled as bind or unbind
 * for phone and for mail. The bound flags are read from the cached login in onCreate, and they
 * decide both the button texts and which activity each click opens. Every opened activity receives
 * the preActivity extra naming this screen.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.login2.ForgetPwdView;
import com.cw.platform.session.AccountCache;

public class PlAccountSecurityActivity extends BaseActivity implements
        View.OnClickListener {

    private ForgetPwdView securityView;
	/**
	 * Both flags are read only in refreshBindButtons, called from onCreate, so labels and click
	 * targets reflect the login info from when the screen was created.
	 */
	private boolean bindPhone;
	private boolean bindMail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        securityView = new ForgetPwdView(this);
        setContentView(securityView);  
        refreshBindButtons();
        bindListeners();
    }

    private void bindListeners() {
        securityView.getBackBtn().setOnClickListener(this);
        // The view's "forget account" button acts as the phone bind/unbind button, and its "forget
        // password" button acts as the mail bind/unbind button.
        securityView.getforgetAccountBtn().setOnClickListener(this);
        securityView.getforgetPwdBtn().setOnClickListener(this);
    }
    
    /**
     * Sets each button's text from its cached bound flag: bound shows the unbind text, unbound
     * shows the bind text. Example: phone bound and mail unbound gives "unbind phone" and "bind
     * mail".
     */
    private void refreshBindButtons() {
        bindPhone = AccountCache.getLoginInfo(this).isBandPhoneFlag();
        bindMail = AccountCache.getLoginInfo(this).isBandMailFlag();
		// 1.设置 绑定手机按钮
		if (bindPhone) {
			securityView.getforgetAccountBtn().
					setText(getString(ResourceIds.StringRes.unbindPhone).toString());
		} else {
			securityView.getforgetAccountBtn().
					setText(getString(ResourceIds.StringRes.bindPhone).toString());
		}
		// 2.设置 绑定邮箱按钮
		if (bindMail) {
			securityView.getforgetPwdBtn().
					setText(getString(ResourceIds.StringRes.unbindMail).toString());
		} else {
			securityView.getforgetPwdBtn().
					setText(getString(ResourceIds.StringRes.bindMail).toString());
		}
		// The reused view's title is replaced with the security title.
		securityView.gettitleTv().setText(getString(ResourceIds.StringRes.accountSecurityTitle).toString());
		// 3.设置 拨打客服tv GONE
        securityView.getcallServiceTv().setVisibility(View.GONE);
	}

    @Override
    public void onClick(View v) {
    	// Clicks that ClickUtil reports as too fast are ignored, including back.
    	if(!ClickUtil.isFastClick()){
    	hideSoftInput();
        if (v.equals(securityView.getBackBtn())) {
            finish();
        } else if(v.equals(securityView.getforgetAccountBtn())){
        	if (bindPhone) {
                    Intent i = new Intent(this, UnBindPhoneActivity.class);
                    Bundle bundle = new Bundle();
                    // preActivity names this screen for the opened activity; the same extra is
                    // passed in all four branches.
                    bundle.putString("preActivity", "PlAccountSecurityActivity");
                    i.putExtras(bundle);
                    startActivity(i);
			}else{
                    Intent i = new Intent(this, BindPhoneActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("preActivity", "PlAccountSecurityActivity");
                    i.putExtras(bundle);
                    startActivity(i);
			}
		} else if(v.equals(securityView.getforgetPwdBtn())){
        	if (bindMail) {
        		Intent i = new Intent(this, UnBindMailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("preActivity", "PlAccountSecurityActivity");
                i.putExtras(bundle);
                startActivity(i);
			}else{
				Intent i = new Intent(this, BindMailActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("preActivity", "PlAccountSecurityActivity");
		        i.putExtras(bundle);
		        startActivity(i);
			}
				
		} 
    	}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back-key event finishes the screen; repeats from a held key, and all
        // other keys, go to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching outside the inputs hides the soft keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
}
