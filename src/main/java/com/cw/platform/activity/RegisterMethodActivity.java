/*
 * Offers a choice between phone registration and quick registration by reusing ForgetPwdView, with
 * its two buttons relabelled and its bar, title and service text hidden. Each choice opens the
 * matching activity on top of this one. The back key reports a cancelled login and may hide the
 * floating window.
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
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.login2.ForgetPwdView;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ResourceIds;

/**
 * 选择注册方式界面
 */

public class RegisterMethodActivity extends BaseActivity implements View.OnClickListener {

	private ForgetPwdView methodView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题和状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		methodView = new ForgetPwdView(RegisterMethodActivity.this);
		// The account button becomes the phone-register choice and the password button becomes the
		// quick-register choice; onClick routes by these same buttons.
		methodView.getforgetAccountBtn().setText(getString(ResourceIds.StringRes.phone_register).toString());
		methodView.getforgetPwdBtn().setText(getString(ResourceIds.StringRes.quick_register).toString());
		methodView.getBarView().setVisibility(View.GONE);
		methodView.gettitleTv().setVisibility(View.GONE);
		methodView.getcallServiceTv().setVisibility(View.GONE);
		setContentView(methodView);
		bindListeners();

	}

	/**
	 * 事件绑定
	 */
	private void bindListeners() {

		methodView.getBackBtn().setOnClickListener(this);
		methodView.getforgetAccountBtn().setOnClickListener(this);
		methodView.getforgetPwdBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();
		// The on-screen back button only closes this screen; unlike the back key, it sends no
		// cancel callback and leaves the floating window as it is.
		if (v.equals(methodView.getBackBtn())) {
			finish();
		} else if (v.equals(methodView.getforgetAccountBtn())) {

			// 跳转到手机快速注册
			startActivity(new Intent(RegisterMethodActivity.this, PhoneRegisterActivity.class));
		} else if (v.equals(methodView.getforgetPwdBtn())) {
			// 跳转到快速注册界面
			startActivity(new Intent(RegisterMethodActivity.this, QuickRegisterActivity.class));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getRepeatCount() == 0)) {

			if (CwPlatform.getInstance().getCancelLogListener() != null) {
				CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
			}
			// The floating window is hidden only when the init info's buoy flag is set.
			if (AccountCache.getInitInfo(RegisterMethodActivity.this).isBuoyFlag()) {
				FloatWindowManager.getInstance(RegisterMethodActivity.this).hide();
			}
			finish();
			// Returning true stops the default back handling from also running.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside an input closes the soft keyboard.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

}
