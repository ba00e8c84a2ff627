/*
 * Builds a login form in code as a transparent vertical LinearLayout. Its rows are a hidden error
 * line, an account field inflated from a layout resource, a password field, one full-width action
 * button, and a bottom row with an icon, a service text and a forgot-password text. The
 * single-argument constructor calls buildLayout, which first derives four sizes from the screen
 * height and then adds each row in that fixed top-to-bottom order. Getters expose the widgets so
 * outside code can read the entered account and password, show errors and attach listeners;
 * buildLayout itself attaches none.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class LoginView extends LinearLayout {
	private RelativeLayout serviceLayout;
	private TextView serviceEt;
	private EditText accountEt;
	private EditText pwdEt;
	private CheckBox accountCb;
	private TextView forgetPwdTv;
	private Button loginBtn;
	private Button registerBtn;
	private ImageView iaroundIv;
	private ImageView weiboIv;
	private ImageView qqIv;
	private Button backBtn;
	private TextView pwdErrorTv;
	private TextView changeTv;
	private TextView forgetTv; // 忘记密码
	private TextView callServiceTv;
	

	/**
	 * 0x100 | 0x0a is 0x10a; it is the id of the bottom-row icon that callServiceTv anchors to
	 * with RIGHT_OF.
	 */
	private static final int ACCOUNT_ICON_ID = 0x100 | 0x0a;
	/**
	 * Ids 0x102 and 0x106 tag the password row and the password field, so either can be found with
	 * findViewById.
	 */
	private static final int PWD_LAYOUT_ID = 0x100 | 0x02;
	private static final int PWD_EDIT_ID = 0x100 | 0x06;
	/**
	 * Id of the service text in the bottom RelativeLayout; it must not clash with ACCOUNT_ICON_ID
	 * there.
	 */
	private static final int CALL_SERVICE_TV_ID = 11;

	public LoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginView(Context context) {
		super(context);
		buildLayout(context);
	}

	// 构建元素布局
	private void buildLayout(Context context) {

		// Four dip sizes come from the screen height: betweenWidth is the side margin, topWidth
		// the vertical gap between rows, btnHeight the action button height, and pwdHeight the
		// height of both input fields.
		int screenHeight = ScreenUtil.getScreenHeight(context);

		int betweenWidth = 10;
		int topWidth = 15;
		int btnHeight = 40;
		int pwdHeight = 34;
		
		// Branches only change the defaults of 10, 15, 40 and 34. Heights 800 and 480 keep them,
		// 854 raises topWidth to 25, and 960 by 640 uses 20, 25, 40 and 34. Any other 960 uses 20,
		// 35, 45 and 45, and 1280 or more uses 20, 35, 50 and 45.
		if (screenHeight == 800) {
			betweenWidth = 10;
			topWidth = 15;
			btnHeight = 40;
			pwdHeight = 34;
		} else if(screenHeight == 854) {
			betweenWidth = 10;
			topWidth = 25;
			btnHeight = 40;
			pwdHeight = 34;
		} else if(screenHeight == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
			betweenWidth = 20;
			topWidth = 25;
			btnHeight = 40;
			pwdHeight = 34;
		} else if(screenHeight == 960) {
			betweenWidth = 20;
			topWidth = 35;
			btnHeight = 45;
			pwdHeight = 45;
		} else if(screenHeight >= 1280) {
			betweenWidth = 20;
			topWidth = 35;
			btnHeight = 50;
			pwdHeight = 45;
		} else if(screenHeight == 480) {
			betweenWidth = 10;
			topWidth = 15;
			btnHeight = 40;
			pwdHeight = 34;
		}
		
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);

		// 密码账号登录提示
		LinearLayout pwdErrorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdErrorLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pwdErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, betweenWidth);
		// Half the row gap with integer division, so a topWidth of 25 gives 12 dip and 15 gives 7.
		pwdErrorLayoutParams.topMargin = DensityUtil.dip2px(context, topWidth/2);
		pwdErrorLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParams);
		this.addView(pwdErrorLayout);

		pwdErrorTv = new TextView(context);
		LinearLayout.LayoutParams pwdErrorTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// INVISIBLE rather than GONE keeps the line's height reserved, so showing an error later
		// does not push the fields down.
		pwdErrorTv.setVisibility(android.view.View.INVISIBLE);
		pwdErrorTv.setLayoutParams(pwdErrorTvParams);
		pwdErrorTv.setTextColor(0xfffeea11);
		pwdErrorTv.setTextSize(14);
		pwdErrorTv.setText("account TEST");
		pwdErrorTv.setGravity(android.view.Gravity.CENTER_VERTICAL);
		pwdErrorLayout.addView(pwdErrorTv);

		// 账号layout
		LinearLayout accountLayout = new LinearLayout(context);
		LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountLayoutParams.leftMargin = DensityUtil.dip2px(context, betweenWidth);
		accountLayoutParams.rightMargin = DensityUtil.dip2px(context, betweenWidth);
		accountLayout.setLayoutParams(accountLayoutParams);
		accountLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(accountLayout);

		// Inflated with a null root and attachToRoot false, so the resource's own root layout
		// params are dropped; the params set next give it full width and pwdHeight.
		LinearLayout outLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(ResourceIds.LayoutRes.inputLayout, null,
						false);
		LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, pwdHeight));
		outLayout.setLayoutParams(accountParams);
		// The inflated resource must contain an EditText with id inputEt; the cast throws if the
		// view is another type, and the calls after it throw NullPointerException if it is absent.
		accountEt = (EditText) outLayout
				.findViewById(ResourceIds.IdRes.inputEt);
		// Account icon is drawn at the left inside the field, and the 10 dip left padding set
		// below insets it from the field's edge.
		accountEt.setCompoundDrawablesWithIntrinsicBounds(
				ResourceIds.DrawableIds.accountIcon, 0, 0, 0);
		accountEt.setHint(ResourceIds.StringRes.accountHint);
		accountEt.setGravity(android.view.Gravity.CENTER_VERTICAL);
		accountEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
		accountEt.setTextColor(android.graphics.Color.BLACK);
		accountLayout.addView(outLayout);

		// 密码Layout
		LinearLayout pwdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pwdLayoutParams.leftMargin = DensityUtil.dip2px(context, betweenWidth);
		pwdLayoutParams.rightMargin = DensityUtil.dip2px(context, betweenWidth);
		pwdLayoutParams.topMargin = DensityUtil.dip2px(context, topWidth);
		pwdLayout.setLayoutParams(pwdLayoutParams);
		pwdLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		pwdLayout.setId(PWD_LAYOUT_ID);
		this.addView(pwdLayout);

		pwdEt = new EditText(context);
		LinearLayout.LayoutParams pwdEtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, pwdHeight));
		pwdEt.setLayoutParams(pwdEtParams);
		pwdEt.setHint(ResourceIds.StringRes.pwdHint);
		pwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		pwdEt.setCompoundDrawablesWithIntrinsicBounds(
				ResourceIds.DrawableIds.pwdIcon, 0, 0, 0);
		pwdEt.setGravity(android.view.Gravity.CENTER_VERTICAL);
		pwdEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
		pwdEt.setSingleLine(true);
		// Text with the password variation masks the typed characters.
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setFilters replaces any filters already on the field; MaxLengthInputFilter is given 20
		// as its limit.
		pwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		Editable editable = pwdEt.getText();
		pwdEt.setTextSize(14);
		pwdEt.setTextColor(android.graphics.Color.BLACK);
		pwdEt.setId(PWD_EDIT_ID);
		// Moves the cursor to the end of the field's text; at build time the text is empty, so
		// this places it at 0.
		Selection.setSelection(editable, editable.length());
		pwdLayout.addView(pwdEt);

		// 登录layout
		LinearLayout btnLayout = new LinearLayout(context);
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.leftMargin = DensityUtil.dip2px(context, betweenWidth);
		btnLayoutParams.rightMargin = DensityUtil.dip2px(context, betweenWidth);
		// Same topWidth gap above the button row as above the password row, keeping the rows
		// evenly spaced.
		btnLayoutParams.topMargin = DensityUtil.dip2px(context, topWidth);
		btnLayout.setLayoutParams(btnLayoutParams);
		btnLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(btnLayout);

		// The only action button added to the form, full width and btnHeight tall, using the login
		// background and text resources.
		registerBtn = new Button(context);
		LinearLayout.LayoutParams registerBtnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, btnHeight));
		registerBtn.setLayoutParams(registerBtnParams);
		registerBtn
				.setBackgroundResource(ResourceIds.DrawableIds.loginButtonBackground);
		registerBtn.setText(ResourceIds.StringRes.loginText);
		registerBtn.setTextColor(0xffffffff);
		registerBtn.setTextSize(20);
		// Text shadow with radius 1, no horizontal offset and one unit down.
		registerBtn.setShadowLayer(1, 0, 1, 0xff6b1900);
		btnLayout.addView(registerBtn);

		// Bottom row is a RelativeLayout so the icon and service text can sit at the left and the
		// forgot text at the right on one line.
		RelativeLayout infoLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infoLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		infoLayout.setLayoutParams(infoLayoutParams);
		this.addView(infoLayout);

		ImageView accountIv = new ImageView(context);
		LinearLayout.LayoutParams accountIvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		accountIv.setLayoutParams(accountIvParams);
		accountIv.setImageResource(ResourceIds.DrawableIds.accountIcon);
		accountIv.setId(ACCOUNT_ICON_ID);
		// Padding rather than margin shifts the icon: betweenWidth from the left edge and topWidth
		// + 5 down, which is 10 and 20 dip with the defaults.
		accountIv.setPadding(DensityUtil.dip2px(context, betweenWidth), DensityUtil.dip2px(context, topWidth+5),
				0, 0);
		infoLayout.addView(accountIv);

		callServiceTv = new TextView(context);
		RelativeLayout.LayoutParams callServiceTvParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		callServiceTvParams.addRule(RelativeLayout.RIGHT_OF, ACCOUNT_ICON_ID);
		// Same topWidth + 5 top padding as the icon keeps this text level with it; no text is set
		// here.
		callServiceTv.setPadding(0, DensityUtil.dip2px(context, topWidth+5), 0, 0);
		callServiceTv.setLayoutParams(callServiceTvParams);
		callServiceTv.setTextColor(0xff959395);
		callServiceTv.setTextSize(14);
		// This later call decides the final text color, the same rgb value used for forgetTv.
		callServiceTv.setTextColor(android.graphics.Color.rgb(214, 209, 167));
		callServiceTv.setId(CALL_SERVICE_TV_ID);
		infoLayout.addView(callServiceTv);

		forgetTv = new TextView(context);
		RelativeLayout.LayoutParams forgetTvParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge with a right margin of betweenWidth, mirroring the icon's left
		// inset, and with the same topWidth + 5 top offset.
		forgetTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetTvParams.setMargins(0, DensityUtil.dip2px(context, topWidth+5),
				DensityUtil.dip2px(context, betweenWidth), 0);
		forgetTv.setLayoutParams(forgetTvParams);
		forgetTv.setGravity(Gravity.CENTER_HORIZONTAL);
		forgetTv.setTextSize(14);
		forgetTv.setTextColor(android.graphics.Color.rgb(214, 209, 167));
		forgetTv.setText("忘记密码");
		infoLayout.addView(forgetTv);

	}

	/**
	 * Returns the account EditText found inside the inflated input layout.
	 */
	public EditText getAccountEt() {
		return accountEt;
	}

	public EditText getPwdEt() {
		return pwdEt;
	}

	public CheckBox getAccountCb() {
		return accountCb;
	}

	public TextView getForgetPwdTv() {
		return forgetPwdTv;
	}

	public Button getLoginBtn() {
		return loginBtn;
	}

	public Button getRegisterBtn() {
		return registerBtn;
	}

	public ImageView getIaroundIv() {
		return iaroundIv;
	}

	public ImageView getWeiboIv() {
		return weiboIv;
	}

	public ImageView getQqIv() {
		return qqIv;
	}

	public RelativeLayout getServiceLayout() {
		return serviceLayout;
	}

	public TextView getServiceEt() {
		return serviceEt;
	}

	public Button getBackBtn() {
		return backBtn;
	}

	public TextView getChangeTv() {
		return changeTv;
	}

	public TextView getForgetTv() {
		return forgetTv;
	}

	/**
	 * Returns the error line, which starts INVISIBLE and must be made visible to show a message.
	 */
	public TextView getPwdErrorTv() {
		return pwdErrorTv;
	}

	public TextView getCallServiceTv() {
		return callServiceTv;
	}

}
