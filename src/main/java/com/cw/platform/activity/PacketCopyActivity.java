/*
 * Full-screen screen that shows a gift code, taken from the intent_code extra, in a
 * GiftCodeDialogView and lets the user copy it. The copy button puts the text of the code field
 * onto the clipboard and shows a toast; the close button and the back key finish the activity.
 * Clicks that ClickUtil reports as too fast are ignored, and both clicks and touches hide the soft
 * keyboard.
 */
package com.cw.platform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.session.CountdownTask;
import com.cw.platform.ui.GiftCodeDialogView;

/**
 * 复制礼包码界面
 */
public class PacketCopyActivity extends BaseActivity implements View.OnClickListener {
	public static final int RESULT_CODE_COPY = 0x82;

	/**
	 * Content View
	 */
	private GiftCodeDialogView copyView;

	private static final int STATE_ACTION_START = 0x0080;
	private static final int STATE_ACTION_STOP = 0x0081;

	private boolean copying;

	private static CountdownTask dialogHelper;
	private int clickCount = 0;

	public static final String INTENT_CODE_KEY = "intent_code";
	private String code;

	private boolean finished = false;

	private String message;
	private LinearLayout contentLayout;
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		copyView = new GiftCodeDialogView(this);
		setContentView(copyView);

		readIntentCode();
		bindClickListeners();
	}

	private void readIntentCode() {
		Intent it = getIntent();
		if (it == null) finish();
		code = it.getStringExtra(INTENT_CODE_KEY);
		// The field is filled from the extra, but copying reads the field's current text, so any
		// edit made to it is what gets copied.
		copyView.getCodeEt().setText(code);
	}

	private void bindClickListeners() {
		copyView.getCopyBtn().setOnClickListener(this);
		copyView.getCloseBtn().setOnClickListener(this);
	}

	protected int retryCount = 0;
	protected String statusText = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// A click that follows another too quickly is dropped entirely, including the keyboard
		// hiding.
		if (!ClickUtil.isFastClick()) {
			hideSoftInput();
			if (v.equals(copyView.getCloseBtn())) {
				finish();
			} else if (v.equals(copyView.getCopyBtn())) {
				copyCodeToClipboard();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void copyCodeToClipboard() {
		// Uses the deprecated android.text.ClipboardManager, whose setText accepts any
		// CharSequence, which is why the deprecation warning is suppressed.
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(copyView.getCodeEt().getText());
		Toast.makeText(this, "复制成功！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeated events from a held key are passed to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself also close the keyboard.
		hideSoftInput();
		return super.onTouchEvent(event);
	}

	private static Thread timerThread;

	protected static final String TAG = PacketCopyActivity.class
			.getSimpleName();
}
