/*
 * Empty-state screen opened when the pack list is empty or fails to load. It runs fullscreen with
 * a GiftClaimedView as its content, and it closes on the title bar's right button or the first
 * back key press.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.ui.GiftClaimedView;

/**
 * 没有可显示的礼包时的界面
 */
public class PlPacketDefaultActivity extends BaseActivity implements View.OnClickListener{
	private GiftClaimedView giftView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		giftView = new GiftClaimedView(this);
		setContentView(giftView);
		bindListeners();
	}
	
	private void bindListeners(){
		// Only the bar's right button is wired to this listener, so onClick reacts to no other
		// view.
		giftView.getBarView().getRightBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();
		if(v.equals(giftView.getBarView().getRightBtn())){
			//点击右上角的X
			PlPacketDefaultActivity.this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// With a repeat count of 0, only the initial back press of a held key closes the screen;
		// repeat events go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getRepeatCount() == 0) {
			PlPacketDefaultActivity.this.finish();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the soft keyboard before the default handling runs.
		hideSoftInput();
		return super.onTouchEvent(event);
	}
}
