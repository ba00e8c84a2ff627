/*
 * Builds a change-password form entirely in code: a LoginNavBar title strip, a hidden red tip
 * line, three labelled password rows and a submit button. initView runs from both constructors. It
 * first picks spacing and control heights from the screen size, then nests the rows inside
 * dataLayout, which sits under the nav bar and centers them vertically. The view holds no
 * behaviour of its own. Its getters hand out the buttons, the three password fields and the tip
 * text, so the owning screen can read input, show errors and attach click handling.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class ChangePwdView extends LinearLayout {
	/**
	 * The three password inputs, shown on screen in the order old, new, repeat; each one is masked
	 * and carries a MaxLengthInputFilter built with 20.
	 */
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText renewPwdEt;
	/**
	 * Error line above the fields. It is created INVISIBLE with placeholder text, so callers must
	 * set both its text and its visibility before it shows anything useful.
	 */
	private TextView accountTipTv;
	private Button sureBtn;
	private Button backBtn;
	/**
	 * Right button of the nav bar. initView hides it with GONE, but getFinishBtn still returns it.
	 */
	private Button rightBtn;

	/**
	 * Both constructors build the full child tree at once, so the view is complete whether it is
	 * inflated from XML or created in code.
	 */
	public ChangePwdView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	public ChangePwdView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The screen height is read once here; the width is only queried inside the 960 and 1280
	 * branches.
	 */
	private void initView(Context context) {
		int screenHeight;
		screenHeight = ScreenUtil.getScreenHeight(context);

		// Spacing and control sizes depend on the screen size
		int marginBetween = 15;
		int marginTop = 20;
		int btnHeight = 40;
		int editHeight = 34;
		// Heights are matched exactly, so only the listed sizes change the defaults of 15, 20, 40
		// and 34. For example, 800 or 854 gives 30, 25, 55 and 45, while a 1024-high screen keeps
		// all four defaults.
		if (screenHeight == 800 || screenHeight == 854) {
			marginBetween = 30;
			marginTop = 25;
			btnHeight = 55;
			editHeight = 45;

		} else if (screenHeight == 960) {

			// At 960 high only marginTop differs: 25 for a 640-wide screen and 30 for any other
			// width.
			if (640 == ScreenUtil.getScreenWidth(context)) {
				marginBetween =30;
				marginTop = 25;
				btnHeight = 55;
				editHeight = 45;
			} else {
				marginBetween = 30;
				marginTop = 30;
				btnHeight = 55;
				editHeight = 45;
			}
		} else if (screenHeight == 1280) {
			// At 1280 high, a 720-wide screen gets a side spacing of 30 and any other width gets
			// 40; both get a top spacing of 40.
			if (720 == ScreenUtil.getScreenWidth(context)) {
				marginBetween = 30;
				marginTop = 40;
				btnHeight = 55;
				editHeight = 45;
			} else {
				marginBetween = 40;
				marginTop = 40;
				btnHeight = 55;
				editHeight = 45;
			}
		} else if (screenHeight >= 1280) {
			marginBetween =40;
			marginTop = 40;
			btnHeight = 55;
			editHeight = 45;
		} else if (screenHeight == 480) {
			// Same values as the defaults except the edit height, which is 36 instead of 34.
			marginBetween = 15;
			marginTop = 20;
			btnHeight = 40;
			editHeight = 36;
		}
		setBackgroundColor(0xffdfdfdf);
		setOrientation(LinearLayout.VERTICAL);

		LoginNavBar navBar = new LoginNavBar(context);
		RelativeLayout.LayoutParams titleParms = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 40));
		navBar.setLayoutParams(titleParms);
		// Back and right buttons are taken from the nav bar before it is added. The right one is
		// hidden, so only the back button and the title show.
		backBtn = navBar.getLeftBtn();
		navBar.getTitleTv().setText("修改密码");
		rightBtn = navBar.getRightBtn();
		rightBtn.setVisibility(View.GONE);
		addView(navBar);

		// dataLayout fills all the space below the nav bar and centers its rows vertically, so any
		// extra height ends up above and below the form rather than only at the bottom.
		LinearLayout dataLayout = new LinearLayout(context);
		LinearLayout.LayoutParams dataLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// This side spacing of marginBetween applies to every row inside dataLayout, including the
		// submit row.
		dataLayoutParams.leftMargin = DensityUtil.dip2px(context,
				marginBetween);
		dataLayoutParams.rightMargin = DensityUtil.dip2px(
				context, marginBetween);
		dataLayout.setLayoutParams(dataLayoutParams);
		dataLayout.setOrientation(LinearLayout.VERTICAL);
		dataLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout accountLayout = new LinearLayout(context);
		LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		accountLayoutParams.topMargin = DensityUtil.dip2px(context,
				marginTop);
		accountLayout.setLayoutParams(accountLayoutParams);
		accountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);

		accountTipTv = new TextView(context);
		LinearLayout.LayoutParams accountTipTvParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		accountTipTv.setLayoutParams(accountTipTvParams);
		accountTipTv.setText("error!!");
		accountTipTv.setTextColor(0xffff0000);
		// INVISIBLE rather than GONE keeps the tip's height reserved, so showing it later does not
		// push the password rows down.
		accountTipTv.setVisibility(View.INVISIBLE);
		accountTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
		accountLayout.addView(accountTipTv);
		dataLayout.addView(accountLayout);

		LinearLayout oldPwdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams oldPwdLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		oldPwdLayout.setLayoutParams(oldPwdLayoutParams);
		oldPwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		oldPwdLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView oldPwdTv = new TextView(context);
		LinearLayout.LayoutParams oldPwdTvParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Label and field both ask for MATCH_PARENT width, with weights 5 and 2. LinearLayout then
		// shares the negative excess by weight: for a row width W, the label gets W minus 5/7 W,
		// which is 2/7 W, and the field gets 5/7 W. The larger weight therefore yields the
		// narrower view.
		oldPwdTvParams.weight = 5f;
		oldPwdTv.setLayoutParams(oldPwdTvParams);
		oldPwdTv.setText("当前密码：");
		oldPwdTv.setSingleLine(true);
		oldPwdTv.setTextColor(0xFF000000);
		oldPwdTv.setGravity(Gravity.LEFT);
		oldPwdLayout.addView(oldPwdTv);

		oldPwdEt = new EditText(context);
		LinearLayout.LayoutParams oldPwdEtParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, editHeight));
		oldPwdEtParams.weight = 2f;
		oldPwdEt.setLayoutParams(oldPwdEtParams);
		oldPwdEt.setHint("请输入旧密码");
		oldPwdEt.setSingleLine(true);
		// Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
		oldPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setFilters replaces any filters already on the EditText, and each field gets its own
		// filter instance.
		oldPwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		oldPwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		oldPwdEt.setTextSize(14f);
		oldPwdEt.setTextColor(Color.BLACK);
		oldPwdLayout.addView(oldPwdEt);
		dataLayout.addView(oldPwdLayout);

		LinearLayout newPwdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams newPwdLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,

				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The new and repeat rows sit marginTop below the row before them. The old-password row
		// has no top margin and relies on the tip row's margin above it.
		newPwdLayoutParams.topMargin = DensityUtil.dip2px(context,
				marginTop);
		newPwdLayout.setLayoutParams(newPwdLayoutParams);
		newPwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		newPwdLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView newPwdTv = new TextView(context);
		LinearLayout.LayoutParams newPwdTvParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		newPwdTvParams.weight = 5f;

		newPwdTv.setLayoutParams(newPwdTvParams);
		newPwdTv.setText("新密码：");
		newPwdTv.setSingleLine(true);
		newPwdTv.setTextColor(0xFF000000);
		newPwdLayout.addView(newPwdTv);

		newPwdEt = new EditText(context);
		LinearLayout.LayoutParams newPwdEtParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, editHeight));
		newPwdEtParams.weight = 2f;
		newPwdEt.setLayoutParams(newPwdEtParams);
		newPwdEt.setHint("请输入新密码");
		newPwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		newPwdEt.setSingleLine(true);
		newPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		newPwdEt.setTextSize(14f);
		newPwdEt.setTextColor(Color.BLACK);
		newPwdLayout.addView(newPwdEt);
		dataLayout.addView(newPwdLayout);

		LinearLayout renewPwdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams renewPwdLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		renewPwdLayoutParams.topMargin = DensityUtil.dip2px(context,
				marginTop);
		renewPwdLayout.setLayoutParams(renewPwdLayoutParams);
		renewPwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		renewPwdLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView renewPwdTv = new TextView(context);
		LinearLayout.LayoutParams renewPwdTvParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		renewPwdTvParams.weight = 5f;

		renewPwdTv.setLayoutParams(renewPwdTvParams);
		renewPwdTv.setText("再次输入：");
		renewPwdTv.setSingleLine(true);
		renewPwdTv.setTextColor(0xFF000000);
		renewPwdLayout.addView(renewPwdTv);

		renewPwdEt = new EditText(context);
		LinearLayout.LayoutParams renewPwdEtParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, editHeight));
		renewPwdEtParams.weight = 2f;
		renewPwdEt.setLayoutParams(renewPwdEtParams);
		renewPwdEt.setHint("请重复输入新密码");
		renewPwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		renewPwdEt.setSingleLine(true);
		renewPwdEt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		renewPwdEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
		renewPwdEt.setTextSize(14f);
		renewPwdEt.setTextColor(Color.BLACK);
		renewPwdLayout.addView(renewPwdEt);
		dataLayout.addView(renewPwdLayout);

		// bottomLayout is a child of dataLayout, so its own marginBetween side margins add to the
		// ones already on dataLayout. With marginBetween 30, the button is inset by 60 before
		// dip2px scaling on each side.
		LinearLayout bottomLayout = new LinearLayout(context);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		bottomLayoutParams.leftMargin = DensityUtil.dip2px(context,
				marginBetween);
		bottomLayoutParams.rightMargin = DensityUtil.dip2px(
				context, marginBetween);
		// The gap above the button is double the row spacing; a marginTop of 25 becomes 50 on an
		// 800-high screen.
		bottomLayoutParams.topMargin = DensityUtil.dip2px(context,
				marginTop * 2);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

		sureBtn = new Button(context);
		LinearLayout.LayoutParams sureBtnParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, btnHeight));
		sureBtn.setLayoutParams(sureBtnParams);
		sureBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
		sureBtn.setTextColor(Color.WHITE);
		// Adds a dark shadow, radius 1, offset one unit down, behind the white label.
		sureBtn.setShadowLayer(1, 0, 1, 0xff891f02);
		sureBtn.setTextSize(18f);
		sureBtn.setText("提交");
		bottomLayout.addView(sureBtn);
		dataLayout.addView(bottomLayout);
		addView(dataLayout);
	}

	/**
	 * Getters return the same instances that initView created.
	 */
	public Button getLeftBtn() {
		return backBtn;
	}

	/**
	 * Returns the nav bar's right button, which initView leaves GONE; any caller that wants it
	 * shown has to change its visibility.
	 */
	public Button getFinishBtn() {
		return rightBtn;
	}

	public Button getSureBtn() {
		return sureBtn;
	}

	public EditText getOldPwdEt() {
		return oldPwdEt;
	}

	public EditText getNewPwdEt() {
		return newPwdEt;
	}

	public EditText getRenewPwdEt() {
		return renewPwdEt;
	}

	public TextView getAccountTipTv() {
		return accountTipTv;
	}

}
