/*
 * Builds a registration popup in code: a transparent root holding one vertical panel with a
 * background, which stacks a navigation bar, a hidden error line, account and password fields, a
 * checked remember box with its label, and a register button. The one-argument constructor runs
 * buildLayout, which picks paddings and heights by screen height, sets the panel's margins, then
 * adds each row in display order. The bar's left button is kept as the back button, and the other
 * created widgets are exposed through getters for callers to wire up.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class RegisterView extends LinearLayout {
	/**
	 * These are the same id values as the login view. findViewById searches only the tree it is
	 * called on, so each view resolves them within its own children.
	 */
	private static final int pwdLayoutId = 0x102;
	private static final int pwdEtId = 0x106;
	private static final int accountCbId = 0x108;
	private static final int rememberLayoutId = 0x109;

	public RegisterView(Context context, AttributeSet attrs) {
		// This constructor does not call buildLayout, so no children exist and the getters return
		// null.
		super(context, attrs);
	}

	public RegisterView(Context context) {
		super(context);
		buildLayout(context);
	}

	@SuppressWarnings("deprecation")
	private void buildLayout(Context context) {
		// 动态调整边间距
		int screenHeight = ScreenUtil.getScreenHeight(context);
		// The width is read only to tell the 960x640 case apart.
		int width = ScreenUtil.getScreenWidth(context);
		// The defaults differ from the login view only in padding2, 15 instead of 10. A height no
		// branch matches, such as 720, keeps this set.
		int pading1 = 10, padding2 = 15, inputHeight = 40, editHeight = 34;
		if (screenHeight == 800) {
			pading1 = 10;
			padding2 = 15;
			inputHeight = 40;
			editHeight = 34;
		} else if (screenHeight == 854) {
			pading1 = 10;
			padding2 = 25;
			inputHeight = 40;
			editHeight = 34;

		} else if (screenHeight == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
			pading1 = 20;
			padding2 = 25;
			inputHeight = 40;
			editHeight = 34;

		} else if (screenHeight == 960) {
			pading1 = 20;
			padding2 = 35;
			inputHeight = 50;
			editHeight = 45;
		} else if (screenHeight >= 1280) {
			pading1 = 20;
			padding2 = 35;
			inputHeight = 50;
			editHeight = 45;
		} else if (screenHeight == 480) {
			pading1 = 10;
			padding2 = 15;
			inputHeight = 40;
			editHeight = 34;
		}
		// The root holds only popUpLayout, so LinearLayout's default horizontal orientation does
		// not affect how the rows stack.
		this.setBackgroundColor(Color.TRANSPARENT);
		popUpLayout = new LinearLayout(context);
		LinearLayout.LayoutParams polarLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		polarLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
		polarLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
		// The panel fills the root minus its margins, so the margins set its size. A screen 854
		// high gets 115 dp above and below, while a 960x640 screen, or any height of 320 or less,
		// gets 50 dp each.
		if (screenHeight > 320 && !(screenHeight == 960 && width == 640)) {
			polarLayoutParams.topMargin = DensityUtil.dip2px(context, 115);
			polarLayoutParams.bottomMargin = DensityUtil.dip2px(context, 115);
		} else {
			polarLayoutParams.topMargin = DensityUtil.dip2px(context, 50);
			polarLayoutParams.bottomMargin = DensityUtil.dip2px(context, 50);
		}
		popUpLayout.setLayoutParams(polarLayoutParams);
		
		popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);


		popUpLayout.setOrientation(LinearLayout.VERTICAL);
		addView(popUpLayout);

		NavBar barView = new NavBar(context);
		// The bar is a fixed 40 dp tall and sits 15 dp below the top of the panel in every screen
		// case.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dip2px(context, 40));
		titleParams.topMargin =DensityUtil.dip2px(context, 15);
		barView.setLayoutParams(titleParams);
		// The back button is the bar's own left button, not a view created here, and getBackBtn
		// returns this same object.
		backBtn = barView.getLeftBtn();
		barView.getTitleTv().setText("1\u79d2\u6ce8\u518c");
		// GONE frees the right button's space in the bar, not just hiding it.
		barView.getRightBtn().setVisibility(View.GONE);
		popUpLayout.addView(barView);

		LinearLayout pwdErrorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdErrorLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		// Integer division of the row gap: 35 gives 17 dp, 25 gives 12 and 15 gives 7.
		pwdErrorLayoutParams.topMargin = DensityUtil.dip2px(context, padding2/2);
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParams);
		popUpLayout.addView(pwdErrorLayout);

		pwdErrorTv = new TextView(context);
		LinearLayout.LayoutParams pwdErrorTvParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorTv.setLayoutParams(pwdErrorTvParams);
		pwdErrorTv.setTextColor(-71151);
		pwdErrorTv.setTextSize(14f);
		pwdErrorTv.setText("account TEST");
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		// INVISIBLE keeps this line's height, so showing an error later does not shift the fields
		// below.
		pwdErrorTv.setVisibility(View.INVISIBLE);
		pwdErrorLayout.addView(pwdErrorTv);

		LinearLayout accountLayout = new LinearLayout(context);
		LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		accountLayoutParams.leftMargin = DensityUtil.dip2px(context, pading1);
		accountLayoutParams.rightMargin = DensityUtil.dip2px(context, pading1);
		accountLayout.setLayoutParams(accountLayoutParams);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		popUpLayout.addView(accountLayout);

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
		popUpLayout.addView(pwdLayout);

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
		// setFilters replaces any existing filters, so the one built with 20 is the only filter on
		// the password field.
		pwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		Editable etEditable = pwdEt.getText();
		pwdEt.setTextSize(14f);
		pwdEt.setTextColor(Color.BLACK);
		pwdEt.setId(pwdEtId);
		// The field is still empty here, so the cursor goes to position 0.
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
		popUpLayout.addView(rememberLayout);

		accountCb = new CheckBox(context);
		LinearLayout.LayoutParams accountCbParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 25));
		accountCb.setLayoutParams(accountCbParams);
		accountCb
				.setButtonDrawable(ResourceIds.DrawableIds.checkBoxDrawable);
		// The box starts checked. The label beside it has no text until a caller sets it through
		// getRememberTv.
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
		popUpLayout.addView(btnLayout);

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

	}

	private TextView rememberTv;
	private CheckBox accountCb;

	private EditText pwdEt;
	private EditText accountEt;
	private Button registerBtn;
	private ImageView backIv;
	private TextView pwdErrorTv;
	private TextView accountErrorTv;
	private LinearLayout popUpLayout;
	/**
	 * Each getter returns the live widget, so changes made through it appear in the popup
	 * directly.
	 */
	public EditText getPwdEt() {
		return pwdEt;
	}

	public EditText getAccountEt() {
		return accountEt;
	}

	public Button getRegisterBtn() {
		return registerBtn;
	}

	private TextView titleTv;
	private Button backBtn;
	private TextView phoneTipTv;

	public Button getBackBtn() {
		return backBtn;
	}

	public TextView getPwdErrorTv() {
		return pwdErrorTv;
	}

	public TextView getPhoneTipTv() {
		return phoneTipTv;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public TextView getAccountErrorTv() {
		return accountErrorTv;
	}

	public ImageView getBackIv() {
		return backIv;
	}
	/**
	 * The panel that holds every row is exposed whole, so callers can change its background or
	 * margins after construction.
	 */
	public LinearLayout getPopUpLayout() {
		return popUpLayout;
	}
	
	public TextView getRememberTv() {
		return rememberTv;
	}
	public CheckBox getAccountCb() {
		return accountCb;
	}
	
}
