/*
 * Builds a contact-help popup. A transparent root holds one background panel, popUpLayout, inset
 * from the screen edges. Inside it are stacked a NavBar title strip, a heading line, two fixed
 * contact lines and two more text rows. Spacing comes from an exact-match table on screen height
 * and width, while the panel's vertical inset comes from a separate rule. The two phone text views
 * are added with no text; callers fill them through their getters and handle back through
 * getLeftBtn.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class ForgotPwdView extends LinearLayout {

	/**
	 * The web and mail lines get their text in initView, and no getter exposes them.
	 */
	private TextView webTv;
	private TextView mailTv;
	/**
	 * Two phone rows that are styled but carry no text until whoever holds the view sets it
	 * through the getters.
	 */
	private TextView callServiceTv;
	private TextView callService1Tv;
	private TextView pwdErrorTv;
	private Button backBtn;
	/**
	 * Panel that carries the popup background and holds every visible child.
	 */
	private LinearLayout popUpLayout;

	public ForgotPwdView(Context context, AttributeSet attrs, int defStyle) {
		super(context);

	}

	public ForgotPwdView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ForgotPwdView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Height and width are read once; the width matters only for the 960-high case and for the
	 * panel inset.
	 */
	private void initView(Context context) {
		int screenHeight = ScreenUtil.getScreenHeight(context);
	    int screenWidth= ScreenUtil.getScreenWidth(context);
		
		// Spacing depends on the screen size
		int marginBetween = 10;
		int marginTop = 15;
		// Only exact matches change the defaults. 800 keeps a side spacing of 10 with a top
		// spacing of 20, and 854 gets a top spacing of 30. Heights with no branch, such as 1024,
		// stay at 10 and 15, and the 480 branch sets the same values as the defaults.
		if (screenHeight == 800) {
			marginBetween = 10;
			marginTop = 20;
		} else if (screenHeight == 854) {
			marginBetween = 10;
			marginTop = 30;
		} else if (screenHeight == 960) {

			// At 960 high, the side spacing is 20, and the top spacing is 30 for a 640 width and
			// 35 for any other width.
			if (640 == screenWidth) {
				marginBetween = 20;
				marginTop = 30;
			} else {
				marginBetween = 20;
				marginTop = 35;
			}
		} else if (screenHeight >= 1280) {
			
			marginBetween = 20;
			marginTop = 35;
		} else if (screenHeight == 480) {
			marginBetween =10;
			marginTop = 15;
		}

		// A fully transparent root lets whatever is behind the view show through the margins
		// around the panel.
		setBackgroundColor(0x00000000);
		setOrientation(LinearLayout.VERTICAL);

		popUpLayout = new LinearLayout(context);
		LinearLayout.LayoutParams popUpLayoutParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		// The panel's side insets stay at 5 whatever the screen size.
		popUpLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
		popUpLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
		// Vertical insets are 115 dp unless the screen height is 320 or less, or the screen is
		// exactly 960 by 640. Those cases get 50 dp. For example, 854 gives 115 dp, and 960
		// with 640 gives 50 dp.
		if (screenHeight > 320&&(screenHeight!=960||screenWidth!=640)) {
			popUpLayoutParams.topMargin = DensityUtil.dip2px(context, 115);
			popUpLayoutParams.bottomMargin = DensityUtil.dip2px(context, 115);
		} else {
			popUpLayoutParams.topMargin = DensityUtil.dip2px(context, 50);
			popUpLayoutParams.bottomMargin = DensityUtil.dip2px(context, 50);
		}
		popUpLayout.setLayoutParams(popUpLayoutParams);
		popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
		popUpLayout.setOrientation(LinearLayout.VERTICAL);
		addView(popUpLayout);

		NavBar mNavBar = new NavBar(context);
		LinearLayout.LayoutParams navBarParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 40));
		// The nav bar is 40 high and sits 15 below the panel's top edge. Its right button is
		// hidden, and its left button is kept as backBtn.
		navBarParams.topMargin = DensityUtil.dip2px(context, 15);
		mNavBar.setLayoutParams(navBarParams);
		backBtn = mNavBar.getLeftBtn();
		mNavBar.getTitleTv().setText("找回密码");
		mNavBar.getRightBtn().setVisibility(View.GONE);
		popUpLayout.addView(mNavBar);
		
		
		LinearLayout pwdErrorLayout = new LinearLayout(context);
		LinearLayout.LayoutParams pwdErrorLayoutParams = new LinearLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		// The heading row is indented by marginBetween but, unlike the rows after it, has no top
		// margin.
		pwdErrorLayoutParams.leftMargin =  DensityUtil.dip2px(context, marginBetween);
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParams);
		popUpLayout.addView(pwdErrorLayout);
		pwdErrorTv = new TextView(context);
		LinearLayout.LayoutParams pwdErrorTvParams = new LinearLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		pwdErrorTv.setLayoutParams(pwdErrorTvParams);
		pwdErrorTv.setTextColor(0xFFFEEA11);
		pwdErrorTv.setTextSize(16f);
		pwdErrorTv.setText("你可以通过以下方式联系我们：");
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorTv.setVisibility(View.VISIBLE);
		pwdErrorLayout.addView(pwdErrorTv);
		
		LinearLayout webLayout = new LinearLayout(context);
		LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		webLayoutParams.leftMargin = DensityUtil.dip2px(context,
				marginBetween);
		webLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);

		webLayout.setLayoutParams(webLayoutParams);
		webLayout.setGravity(Gravity.CENTER_VERTICAL);
		webLayout.setOrientation(LinearLayout.HORIZONTAL);
		popUpLayout.addView(webLayout);

		webTv = new TextView(context);
		LinearLayout.LayoutParams webTvParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		webTv.setLayoutParams(webTvParams);
		webTv.setTextColor(0xFFD6D1A7);
		webTv.setTextSize(16f);
		webTv.setText("官网地址：www.game-portal.example");
		webTv.setGravity(Gravity.CENTER_VERTICAL);
		webLayout.addView(webTv);

		LinearLayout mailLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mailLayoutParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		mailLayoutParams.leftMargin = DensityUtil.dip2px(context,
				marginBetween);
		// Only the mail row also sets a right margin, which narrows its MATCH_PARENT width on that
		// side.
		mailLayoutParams.rightMargin = DensityUtil.dip2px(context,
				marginBetween);
		mailLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		mailLayout.setLayoutParams(mailLayoutParams);
		mailLayout.setGravity(Gravity.CENTER_VERTICAL);
		mailLayout.setOrientation(LinearLayout.HORIZONTAL);
		popUpLayout.addView(mailLayout);

		mailTv = new TextView(context);
		LinearLayout.LayoutParams mailTvParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		mailTv.setLayoutParams(mailTvParams);
		mailTv.setTextColor(0xFFD6D1A7);
		mailTv.setTextSize(16f);
		mailTv.setText("客服邮箱：support@game-portal.example");
		mailTv.setGravity(Gravity.CENTER_VERTICAL);
		mailLayout.addView(mailTv);

		LinearLayout callLayout = new LinearLayout(context);
		LinearLayout.LayoutParams callLayoutParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);

		// callLayout sets no orientation, so it uses LinearLayout's default horizontal direction.
		callLayoutParams.leftMargin = DensityUtil.dip2px(context,
				marginBetween);
		callLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		callLayout.setLayoutParams(callLayoutParams);
		popUpLayout.addView(callLayout);

		callServiceTv = new TextView(context);
		LinearLayout.LayoutParams callServiceTvParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		callServiceTv.setLayoutParams(callServiceTvParams);
		callServiceTv.setTextColor(0xff959395);
		callServiceTv.setTextSize(16f);
		callServiceTv.setTextColor(0xFFD6D1A7);
		callLayout.addView(callServiceTv);

		LinearLayout phoneLayout = new LinearLayout(context);

		LinearLayout.LayoutParams liLayoutParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		// This row uses fixed side margins of 20 instead of marginBetween. It lines up with the
		// rows above only when marginBetween is 20, as on 960-high and taller screens.
		liLayoutParams.leftMargin = DensityUtil.dip2px(context, 20);
		liLayoutParams.rightMargin = DensityUtil.dip2px(context, 20);
		liLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		phoneLayout.setLayoutParams(liLayoutParams);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);

		popUpLayout.addView(phoneLayout);

		// Like callServiceTv, this view wraps its content and shows nothing until text is set on
		// it.
		callService1Tv = new TextView(context);
		LinearLayout.LayoutParams callService1TvParams = new LinearLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		callService1Tv.setLayoutParams(callService1TvParams);
		callService1Tv.setTextColor(0xff959395);
		callService1Tv.setTextSize(16f);
		callService1Tv.setTextColor(0xFFD6D1A7);
		phoneLayout.addView(callService1Tv);

	}

	/**
	 * Getters return the views created in initView.
	 */
	public Button getLeftBtn() {
		return backBtn;
	}

	public TextView getCallServiceTv() {
		return callServiceTv;
	}

	public TextView getCallService1Tv() {
		return callService1Tv;
	}
}
