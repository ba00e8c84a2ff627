/*
 * Lets the user choose how to recover a forgotten account. It reuses the two-button ForgetPwdView
 * and relabels it: the first button retrieves by phone and opens ForgetAccountActivity, and the
 * second retrieves by mail and opens ForgetAccountMailActivity. The back button and the back key
 * close the page.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.login2.ForgetPwdView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds;

/**
 * 选择找回帐号的方式
 */
public class RetrieveAccountMethodActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate and relabelled before it is set as the content view.
	 */
	private ForgetPwdView layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout = new ForgetPwdView(RetrieveAccountMethodActivity.this);

		// Getter names come from the forgot-password screen: getforgetAccountBtn becomes the phone
		// option and getforgetPwdBtn the mail option.
		layout.getforgetAccountBtn().setText(
				getString(ResourceIds.StringRes.RETRIEVE_BY_PHONE).toString());
		layout.getforgetPwdBtn().setText(
				getString(ResourceIds.StringRes.RETRIEVE_BY_MAIL).toString());
		layout.gettitleTv().setText(
				getString(ResourceIds.StringRes.RETRIEVE_ACCOUNT_TITLE).toString());
		// Makes the customer-service text visible on this choice screen.
		layout.getcallServiceTv().setVisibility(View.VISIBLE);

		setContentView(layout);
		bindListeners();
	}

	/**
	 * 绑定元素监听器
	 */
	private void bindListeners() {
		layout.getBackBtn().setOnClickListener(this);
		layout.getforgetAccountBtn().setOnClickListener(this);
		layout.getforgetPwdBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dropping fast repeat taps keeps a double tap from opening the same retrieval page twice.
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();
		// The retrieval pages open on top without finishing this one, so leaving them returns
		// here; only the back button closes this page.
		if (v.equals(layout.getBackBtn())) {
			// 返回
			finish();
		} else if (v.equals(layout.getforgetAccountBtn())) {
			// 通过手机找回帐号
			startActivity(new Intent(RetrieveAccountMethodActivity.this,
					ForgetAccountActivity.class));
		} else if (v.equals(layout.getforgetPwdBtn())) {
			// 通过邮箱找回帐号
			startActivity(new Intent(RetrieveAccountMethodActivity.this,
					ForgetAccountMailActivity.class));
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down closes the page; the event is consumed.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {
			// 返回
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
