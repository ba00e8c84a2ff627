/*
 * Offers a phone hotline as the other way to recover a password. onCreate keeps the caller's
 * activeType and shows the hotline from the cached init info, with the number underlined and
 * coloured; tapping it opens the dialer. The left button and the back key both return to
 * ForgetPwdActivity and hand activeType back to it.
 */
package com.cw.platform.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.ForgotPwdView;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.StringUtils;

/**
 * 其他方式找回密码界面
 *
 */
public class FindPwdOtherMethodActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Uses the same key as ForgetPwdActivity.INTENT_ACTIVE, so activeType survives the round trip
	 * between the two screens.
	 */
	public static final String INTENT_ACTIVE = "intent_active";

	private ForgotPwdView layout;
	private String activeType;
	private String servicePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new ForgotPwdView(this);
		setContentView(layout);
		bindListeners();

		//获取上一界面传递来的值
		Intent it = getIntent();
		if (it != null) {
			activeType = it.getStringExtra(INTENT_ACTIVE);
		}

		//显示客服热线
		servicePhone = AccountCache.getInitInfo(this).getServicePhone();

		// If the cached init info has no hotline, a built-in number is shown and dialled instead,
		// so the label and the tel: URI are never built from an empty value.
		if(StringUtils.isEmpty(servicePhone)) servicePhone = "000-00000001";  //未获取到客服热线时使用默认号码

		SpannableString ss = new SpannableString("客服热线：" + servicePhone);
		// The label prefix is five characters, so both spans run from 5 to 5 + length. A
		// 12-character number gets spans 5 to 17, which covers only the number.
		ss.setSpan(new UnderlineSpan(), 5, (servicePhone.length() + 5), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xFFFEEA11), 5, (servicePhone.length() + 5), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		layout.getCallServiceTv().setText(ss);

		//隐藏第二个客服热线
		layout.getCallService1Tv().setVisibility(View.GONE);
	}

	private void bindListeners() {
		layout.getLeftBtn().setOnClickListener(this);
		layout.getCallServiceTv().setOnClickListener(this);
		layout.getCallService1Tv().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (ClickUtil.isFastClick()) return;
		hideSoftInput ();

		// Passing activeType back lets ForgetPwdActivity choose its own return screen. finish()
		// keeps this screen off the back stack.
		if (v.equals(layout.getLeftBtn())) {
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_ACTIVE, activeType);
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else if (v.equals(layout.getCallServiceTv())) {
			Uri number = Uri.parse("tel:" + servicePhone);
			Intent it = new Intent(Intent.ACTION_DIAL, number);
			startActivity(it);
		} else if (v.equals(layout.getCallService1Tv())) {
			Uri number = Uri.parse("tel:" + "000-00000002");
			Intent it = new Intent(Intent.ACTION_DIAL, number);
			startActivity(it);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, so holding back starts a single
		// ForgetPwdActivity.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_ACTIVE, activeType);
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput ();
		return super.onTouchEvent(event);
	}

}
