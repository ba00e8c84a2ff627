/*
 * Serves as the entry menu for recovery: one button leads to account retrieval
 * (RetrieveAccountMethodActivity) and the other to password retrieval (RetrieveMethodActivity).
 * Both open on top of this page, while the back button and the back key finish it. Taps on the
 * background hide the soft keyboard.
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

/**
 * Uses ForgetPwdView with its default texts, unlike the two method screens that relabel it.
 */
public class RetrieveActivity extends BaseActivity implements View.OnClickListener {

	private ForgetPwdView layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为全屏模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout = new ForgetPwdView(RetrieveActivity.this);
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
		// Fast repeat taps are ignored, so one tap opens one screen.
		if(ClickUtil.isFastClick())
		{
			return;
		}
		hideSoftInput();
		// Neither forward branch calls finish, so this menu stays under the screen it opens.
		if (v.equals(layout.getBackBtn())) {
			// 返回
			finish();
		} else if (v.equals(layout.getforgetAccountBtn())) {
			//找回账号
			startActivity(new Intent(RetrieveActivity.this,
					RetrieveAccountMethodActivity.class));
		} else if (v.equals(layout.getforgetPwdBtn())) {
			// 找回密码
			startActivity(new Intent(RetrieveActivity.this,
					RetrieveMethodActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press closes the page; returning true consumes it.
		if ((KeyEvent.KEYCODE_BACK == keyCode)
				&& (event.getRepeatCount() == 0)) {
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
