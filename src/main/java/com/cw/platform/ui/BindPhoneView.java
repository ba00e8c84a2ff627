/*
 * Builds in code a pop-up panel for binding a phone number. It holds a title bar, a warning line,
 * a row with a numeric phone field and a send-code button, a row with a numeric code field and a
 * submit button, and a hint line at the bottom. initView picks margins and field heights from the
 * screen size and places the panel inside a transparent vertical container. The class registers no
 * listeners; getters expose the buttons, fields and labels so outside code can handle taps and
 * read the entered number and code.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class BindPhoneView extends LinearLayout {
	private Button rightBtn, codeBtn, sureBtn;
	private EditText accountEt, phoneEt, codeEt;
	private TextView tickTv, accountErrorTv, phoneErrorTv, codeErrorTv,
			phoneTipTv, titleTv, pwdErrorTv, otherTv;
	private LinearLayout popUpLayout;

	public BindPhoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public BindPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindPhoneView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Builds the tree from top to bottom. Each popUpLayout.addView appends a row, so the order of
	 * these calls is the visual order inside the panel.
	 */
	private void initView(Context context) {
		// 根据分辨率进行UI适配
		int screenHeight = ScreenUtil.getScreenHeight(context);
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int margewidth = 10;
		int margeTop = 5;
		int btnHeight = 40;
		// The first matching branch wins, and every branch keeps margewidth at 10, so only the top
		// gap and field height vary. A height of 854 gives 15 and 45, as does 960 by 640. Any
		// other 960, or a height of 1280 and up, gives 45 and 50. Unmatched heights such as 720
		// keep 10, 5 and 40, the same as 480.
		if (screenHeight == 800) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 5;
			// 按钮高度
			btnHeight = 42;
		} else if (screenHeight == 854) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 15;
			// 按钮高度
			btnHeight = 45;
		} else if ((screenHeight == 960) && (640 == ScreenUtil.getScreenWidth(context))) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 15;
			// 按钮高度
			btnHeight = 45;
		} else if (screenHeight == 960) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 45;
			// 按钮高度
			btnHeight = 50;
		} else if (screenHeight >= 1280) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 45;
			// 按钮高度
			btnHeight = 50;
		} else if ((screenHeight == 480)) {
			// 外边距宽度
			margewidth = 10;
			// 外边距高度
			margeTop = 5;
			// 按钮高度
			btnHeight = 40;
		}

		// 设置背景颜色
		setBackgroundColor(0x0);
		// 设置主容器布局方向
		setOrientation(VERTICAL);

		// 弹出框的layout
		popUpLayout = new LinearLayout(context);
		// 控件布局参数
		LinearLayout.LayoutParams popUpLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 对于小分辨率，设置对话框展示的位置
		popUpLayoutP.leftMargin = DensityUtil.dip2px(context, 5);
		popUpLayoutP.rightMargin = DensityUtil.dip2px(context, 5);
		// The panel gets 115 above and below unless the height is 320 or less or the screen is
		// exactly 960 by 640, which get 50. For example, 800 by 480 gives 115, 960 by 640 gives
		// 50, and 960 by 540 gives 115. With MATCH_PARENT height, the panel is the container's
		// height minus both margins.
		if ((screenHeight > 320) && ((screenHeight != 960) || (screenWidth != 640))) {
			popUpLayoutP.topMargin = DensityUtil.dip2px(context, 115);
			popUpLayoutP.bottomMargin = DensityUtil.dip2px(context, 115);
		} else {
			popUpLayoutP.topMargin = DensityUtil.dip2px(context, 50);
			popUpLayoutP.bottomMargin = DensityUtil.dip2px(context, 50);
		}

		popUpLayout.setLayoutParams(popUpLayoutP);
		// 设置弹出框的背景
		popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
		// 设置弹出框的布局方向
		popUpLayout.setOrientation(LinearLayout.VERTICAL);
		// 添加到主容器中
		addView(popUpLayout);

		// 视图标题容器
		NavBar titleView = new NavBar(context);
		// 标题容器参数
		LinearLayout.LayoutParams titleViewP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		titleViewP.topMargin = DensityUtil.dip2px(context, 15);
		titleView.setLayoutParams(titleViewP);

		// The title bar's right button and title label are kept in fields so getRightBtn and
		// getTitleTv can hand them out.
		rightBtn = titleView.getRightBtn();
		titleTv = titleView.getTitleTv();
		// GONE removes the left button from the bar's layout entirely, not just from view.
		titleView.getLeftBtn().setVisibility(View.GONE);
		titleView.getTitleTv().setText("账号绑定");
		// 添加到总容器中
		popUpLayout.addView(titleView);

		LinearLayout pwdErrorLayout = new LinearLayout(context);
		// 控件布局参数
		LinearLayout.LayoutParams pwdErrorLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		// Integer division halves the top gap for the warning line: 5 gives 2, 15 gives 7 and 45
		// gives 22.
		pwdErrorLayoutP.topMargin = DensityUtil.dip2px(context, margeTop / 2);
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutP);
		popUpLayout.addView(pwdErrorLayout);
		// 安全提示
		pwdErrorTv = new TextView(context);
		// 布局参数
		LinearLayout.LayoutParams pwdErrorTvP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorTv.setLayoutParams(pwdErrorTvP);
		pwdErrorTv.setTextColor(0xFFFEEA11);
		// 设置显示文字的大小
		pwdErrorTv.setTextSize(14);
		pwdErrorTv.setText("你当前账号安全系数较低，建议绑定手机！");
		// 垂直居中显示
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		// The warning is shown from the start; callers can hide it or change its text through
		// getPwdErrorTv.
		pwdErrorTv.setVisibility(View.VISIBLE);
		// 添加到主容器中
		pwdErrorLayout.addView(pwdErrorTv);
		// 手机容器
		LinearLayout phoneLayout = new LinearLayout(context);
		// 控制布局参数
		LinearLayout.LayoutParams phoneLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		phoneLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		phoneLayout.setLayoutParams(phoneLayoutP);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);// 垂直居中
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 添加到主容器中
		popUpLayout.addView(phoneLayout);
		// 手机号
		phoneEt = new EditText(context);
		// 输入框布局参数
		LinearLayout.LayoutParams phoneP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		// The field and the send-code button are both MATCH_PARENT wide, with weights 1 and 2.
		// LinearLayout therefore shares out a negative leftover by weight. For a row width W and
		// button margin m, the field gets 2W/3 - m/3 and the button W/3 - 2m/3, so the field takes
		// about two thirds.
		phoneP.weight = 1;
		phoneEt.setLayoutParams(phoneP);
		// 设置输入框的背景
		phoneEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		// 输入框的提示语
		phoneEt.setHint(context.getString(ResourceIds.StringRes.phoneHint)
				.toString());
		// 输入内容为数字
		phoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 输入过滤
		phoneEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(11) });
		// 输入文字大小
		phoneEt.setTextSize(14);
		// 左移补间
		phoneEt.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		// 只能输入一行
		phoneEt.setSingleLine(true);
		// 字体颜色黑色
		phoneEt.setTextColor(0xFF000000);
		// The field accepts digits only and stays on one line. setFilters replaces any filters the
		// EditText already had with the single MaxLengthInputFilter built with 11.
		phoneLayout.addView(phoneEt);

		// 发送验证码
		codeBtn = new Button(context);
		// 按钮布局参数
		LinearLayout.LayoutParams cBtnP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		cBtnP.weight = 2;
		cBtnP.leftMargin = DensityUtil.dip2px(context, margewidth);
		codeBtn.setLayoutParams(cBtnP);
		// 设置按钮背景
		codeBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
		codeBtn.setText(context.getString(ResourceIds.StringRes.getCodeText)
				.toString());
		codeBtn.setTextColor(0xFFFFFFFF);
		codeBtn.setTextSize(14);
		// CENTER gravity centres the label inside the button's fixed btnHeight.
		codeBtn.setGravity(Gravity.CENTER);
		phoneLayout.addView(codeBtn);

		// 验证码
		LinearLayout codeLayout = new LinearLayout(context);
		// 布局参数
		LinearLayout.LayoutParams codeLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		codeLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		codeLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		// The code row takes the full margeTop above it. The phone row above has no top margin and
		// sits straight under the warning line.
		codeLayoutP.topMargin = DensityUtil.dip2px(context, margeTop);
		codeLayout.setLayoutParams(codeLayoutP);
		codeLayout.setGravity(Gravity.CENTER_VERTICAL);
		codeLayout.setOrientation(LinearLayout.HORIZONTAL);
		popUpLayout.addView(codeLayout);
		// 验证码输入框
		codeEt = new EditText(context);
		// 输入布局参数
		LinearLayout.LayoutParams eP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		// This uses the same MATCH_PARENT split with weights 1 to 2 and the same button margin as
		// the phone row. As a result, the code field and submit button match the widths of the
		// field and button above.
		eP.weight = 1;
		codeEt.setLayoutParams(eP);
		// 设置背景
		codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		// 设置提示语
		codeEt.setHint(context.getString(ResourceIds.StringRes.codeHint)
				.toString());
		codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The filter is built with 5 for the code field, against 11 for the phone number.
		codeEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(5) });
		// 设置字体大小
		codeEt.setTextSize(14);
		// 左移补间
		codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
		// 只能输入一行
		codeEt.setSingleLine(true);
		// 设置输入字体颜色
		codeEt.setTextColor(0xFF000000);
		codeLayout.addView(codeEt);

		// 提交
		sureBtn = new Button(context);
		// 按钮布局参数
		LinearLayout.LayoutParams sBtnP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		sBtnP.leftMargin = DensityUtil.dip2px(context, margewidth);
		sBtnP.weight = 2;
		sureBtn.setLayoutParams(sBtnP);
		// 设置背景
		sureBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
		sureBtn.setText("立即绑定");
		sureBtn.setTextColor(0xFFFFFFFF);
		sureBtn.setTextSize(14);
		codeLayout.addView(sureBtn);

		// 底部提示文字
		otherTv = new TextView(context);
		// 控件布局参数
		LinearLayout.LayoutParams otherTvP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// No text is set here; callers fill the bottom hint through getOtherTv.
		otherTv.setLayoutParams(otherTvP);
		otherTv.setTextSize(12);
		otherTv.setTextColor(0xFFD6D1A7);
		otherTv.setGravity(Gravity.LEFT);
		LinearLayout otherLayout = new LinearLayout(context);
		// 控件布局参数
		LinearLayout.LayoutParams otherLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otherLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		otherLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		otherLayoutP.topMargin = DensityUtil.dip2px(context, margeTop);
		// LEFT gravity on both the wrapper and the label keeps the hint against the left margin,
		// which is the same margewidth the rows above use.
		otherLayout.setGravity(Gravity.LEFT);
		otherLayout.setLayoutParams(otherLayoutP);
		otherLayout.addView(otherTv);
		popUpLayout.addView(otherLayout);
	}

	public Button getRightBtn() {
		return rightBtn;
	}

	public EditText getAccountEt() {
		return accountEt;
	}

	public EditText getPhoneEt() {
		return phoneEt;
	}

	public TextView getTickTv() {
		return tickTv;
	}

	public Button getCodeBtn() {
		return codeBtn;
	}

	public EditText getCodeEt() {
		return codeEt;
	}

	public Button getSureBtn() {
		return sureBtn;
	}

	public TextView getPhoneErrorTv() {
		return phoneErrorTv;
	}

	public TextView getcodeErrorTv() {
		return codeErrorTv;
	}

	public TextView getAccountErrorTv() {
		return accountErrorTv;
	}

	public TextView getphoneTipTv() {
		return phoneTipTv;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	/**
	 * Returns the panel itself, which is the only child added directly to this view.
	 */
	public LinearLayout getPopUpLayout() {
		return popUpLayout;
	}

	/**
	 * @return the pwdErrorTv
	 */
	public TextView getPwdErrorTv() {
		return pwdErrorTv;
	}

	/**
	 * @return the otherTv
	 */
	public TextView getOtherTv() {
		return otherTv;
	}

}
