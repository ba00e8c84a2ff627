/*
 * Builds a login form in code as a vertical stack of rows: a hidden error line, an account field
 * taken from an inflated layout, a password field, a checked remember box with its label, a
 * register button and a right-aligned quick-register line. The one-argument constructor runs
 * buildLayout, which first picks margins and heights from the screen height and then creates the
 * rows from top to bottom, because the order of addView calls sets the order on screen. Callers
 * reach the created widgets through the getters to attach listeners, show errors or fill in text.
 * Nothing in this class handles input itself.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class LoginView2 extends LinearLayout {
	/**
	 * These ids are set on the password row, the password field, the checkbox and the remember
	 * row, so findViewById on this view can reach them. accountCbId is also the target of the
	 * label's RIGHT_OF rule.
	 */
	private static final int pwdLayoutId = 0x102;
	private static final int pwdEtId = 0x106;
	private static final int accountCbId = 0x108;
	private static final int rememberLayoutId = 0x109;

	private void buildLayout(Context context) {
		// 动态调整边间距
		int screenHeight = ScreenUtil.getScreenHeight(context);
		// Unmatched heights keep the defaults 10/10/40/34,
		// and the vertical gaps here are smaller than RegisterView's for the same screen.
		int pading1 = 10, padding2 = 10, inputHeight = 40, editHeight = 34;
		// Branch order matters: the 960-high, 640-wide case must be tested before the plain 960
		// case, or that screen would get the larger 20/25/50/45 set. A height that matches no
		// branch, such as 1024, keeps the defaults.
		if (screenHeight == 800) {
			pading1 = 10;
			padding2 = 10;
			inputHeight = 40;
			editHeight = 34;
		} else if (screenHeight == 854) {
			pading1 = 10;
			padding2 = 20;
			inputHeight = 40;
			editHeight = 34;

		} else if (screenHeight == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
			pading1 = 20;
			padding2 = 20;
			inputHeight = 40;
			editHeight = 34;

		} else if (screenHeight == 960) {
			pading1 = 20;
			padding2 = 25;
			inputHeight = 50;
			editHeight = 45;
		} else if (screenHeight >= 1280) {
			pading1 = 20;
			padding2 = 25;
			inputHeight = 50;
			editHeight = 45;
		} else if (screenHeight == 480) {
			pading1 = 10;
			padding2 = 10;
			inputHeight = 40;
			editHeight = 34;
		}
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout pwdErrorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdErrorLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		// Half the row gap, with integer division: a screen 854 high has padding2 20, which gives
		// a 10 dp top margin, and a plain 960 screen has 25, which gives 12.
		pwdErrorLayoutParams.topMargin = DensityUtil.dip2px(context, padding2/2);
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParams);
		addView(pwdErrorLayout);

		pwdErrorTv = new TextView(context);
		LinearLayout.LayoutParams pwdErrorTvParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// INVISIBLE, unlike GONE, keeps the row's height in the layout, so showing the error later
		// does not push the fields below it down.
		pwdErrorTv.setVisibility(View.INVISIBLE);
		pwdErrorTv.setLayoutParams(pwdErrorTvParams);
		pwdErrorTv.setTextColor(-71151);
		pwdErrorTv.setTextSize(14f);
		pwdErrorTv.setText("account TEST");
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.addView(pwdErrorTv);

		LinearLayout accountLayout = new LinearLayout(context);
		LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		accountLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		accountLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		accountLayout.setLayoutParams(accountLayoutParams);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(accountLayout);

		LinearLayout outLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(ResourceIds.LayoutRes.inputLayout, null, false);
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, editHeight));
		outLayout.setLayoutParams(accountParams);
		accountEt = (EditText) outLayout
				.findViewById(ResourceIds.IdRes.inputEt);
		accountEt.setCompoundDrawablesWithIntrinsicBounds(
				ResourceIds.DrawableIds.accountIcon, 0, 0, 0);
		accountEt.setHint(ResourceIds.StringRes.accountHint);
		accountEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
		accountEt.setTextColor(Color.BLACK);
		accountLayout.addView(outLayout);

		LinearLayout pwdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pwdLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		pwdLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		pwdLayoutParams.topMargin = DensityUtil.dip2px(context, padding2);
		pwdLayout.setLayoutParams(pwdLayoutParams);
		pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		pwdLayout.setId(pwdLayoutId);
		addView(pwdLayout);

		pwdEt = new EditText(context);
		LinearLayout.LayoutParams pwdEtParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, editHeight));
		pwdEt.setLayoutParams(pwdEtParams);
		pwdEt.setHint(ResourceIds.StringRes.pwdHint);
		pwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		pwdEt.setCompoundDrawablesWithIntrinsicBounds(
				ResourceIds.DrawableIds.pwdIcon, 0, 0, 0);
		pwdEt.setGravity(Gravity.CENTER_VERTICAL);
		pwdEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
		pwdEt.setSingleLine(true);
		// The password variation masks the typed characters.
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setFilters replaces any filters the field already had, so the filter built with 20 is
		// the only one on this field.
		pwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		Editable etEditable = pwdEt.getText();
		pwdEt.setTextSize(14f);
		pwdEt.setTextColor(Color.BLACK);
		pwdEt.setId(pwdEtId);
		// No text has been set yet, so this puts the cursor at position 0.
		Selection.setSelection(etEditable, etEditable.length());
		pwdLayout.addView(pwdEt);
		

		LinearLayout rememberLayout = new LinearLayout(context);
		LinearLayout.LayoutParams rememberLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rememberLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		rememberLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		rememberLayoutParams.topMargin = DensityUtil.dip2px(context, padding2/2);
		rememberLayout.setId(rememberLayoutId);
		rememberLayout.setLayoutParams(rememberLayoutParams);
		addView(rememberLayout);

		accountCb = new CheckBox(context);
		LinearLayout.LayoutParams accountCbParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 25));
		accountCb.setLayoutParams(accountCbParams);
		accountCb.setButtonDrawable(ResourceIds.DrawableIds.checkBoxDrawable);
		// The box starts checked. Its label gets text only through getRememberTv.
		accountCb.setChecked(true);
		accountCb.setId(accountCbId);
		rememberLayout.addView(accountCb);

		rememberTv = new TextView(context);
		RelativeLayout.LayoutParams rememberTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rememberTvParams.leftMargin = DensityUtil.dip2px(context, 3);
		rememberTvParams.addRule(RelativeLayout.RIGHT_OF, accountCbId);
		rememberTv.setLayoutParams(rememberTvParams);
		rememberTv.setTextSize(14f);
		rememberTv.setTextColor(-2698841);
		rememberLayout.addView(rememberTv);

		LinearLayout btnLayout = new LinearLayout(context);
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		btnLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		btnLayoutParams.topMargin = DensityUtil.dip2px(context, padding2);
		btnLayout.setLayoutParams(btnLayoutParams);
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		addView(btnLayout);

		registerBtn = new Button(context);
		LinearLayout.LayoutParams registerBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DensityUtil
						.dip2px(context, inputHeight));
		registerBtn.setLayoutParams(registerBtnParams);
		registerBtn
				.setBackgroundResource(ResourceIds.DrawableIds.registerBtnBackground);
		registerBtn.setText(ResourceIds.StringRes.registerText);
		registerBtn.setTextColor(Color.WHITE);
		registerBtn.setTextSize(20f);
		registerBtn.setShadowLayer(1f, 0, 1, -9758464);
		btnLayout.addView(registerBtn);

		LinearLayout quickRegLayout = new LinearLayout(context);
		LinearLayout.LayoutParams quickRegLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Only a right margin is set. Right gravity on both this row and its text keeps the
		// quick-register text against the right edge.
		quickRegLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		quickRegLayoutParams.topMargin = DensityUtil.dip2px(context, padding2);
		quickRegLayout.setGravity(Gravity.RIGHT);
		quickRegLayout.setLayoutParams(quickRegLayoutParams);
		addView(quickRegLayout);

		quickRegTv = new TextView(context);
		LinearLayout.LayoutParams quickRegTvParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		quickRegTv.setLayoutParams(quickRegTvParams);
		quickRegTv.setTextColor(-2698841);
		quickRegTv.setTextSize(14f);
		SpannableString ss = new SpannableString(getResources()
				.getString(ResourceIds.StringRes.quickRegText));
		// highlight characters 5..9 of the quick-register text
		ss.setSpan(new ForegroundColorSpan(
				-71151), 5, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		quickRegTv.setText(ss);
		quickRegTv.setGravity(Gravity.RIGHT);
		quickRegLayout.addView(quickRegTv);

	}

	private TextView rememberTv;
	private CheckBox accountCb;
	private TextView quickRegTv;
	private EditText pwdEt;
	private EditText accountEt;
	private Button registerBtn;
	private TextView pwdErrorTv;

	public LoginView2(Context context, AttributeSet attrs) {
		// This constructor, used when inflating from XML, does not call buildLayout. No children
		// are created, and every getter returns null.
		super(context, attrs);
	}

	public LoginView2(Context context) {
		super(context);
		buildLayout(context);
	}

	/**
	 * Each getter returns the widget that buildLayout created, not a copy, so changes made through
	 * it show on screen right away.
	 */
	public EditText getAccountEt() {
		return accountEt;
	}

	public EditText getPwdEt() {
		return pwdEt;
	}

	public Button getRegisterBtn() {
		return registerBtn;
	}

 
	public TextView getRememberTv() {
		return rememberTv;
	}

	public TextView getQuickRegTv() {
		return quickRegTv;
	}

	/**
	 * The error line starts INVISIBLE. Its message and visibility are left to whoever holds this
	 * reference.
	 */
	public TextView getPwdErrorTv() {
		return pwdErrorTv;
	}

	public CheckBox getAccountCb() {
		return accountCb;
	}

	
}
