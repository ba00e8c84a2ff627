/*
 * Builds a feedback screen entirely in code as a vertical LinearLayout with a light-gray
 * background and horizontally centered children. The children are a 40dp navigation bar, a 150dp
 * square image view and a multi-line text box prefilled with a message that includes the app's
 * label. The text box's side margins and height are chosen from the screen's pixel height, and
 * from its width when the height is 960. Callers use the getters to reach the bar's buttons and
 * title, the image view and the text box so they can attach behavior.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.MaxLengthInputFilter;

public class FeedbackView extends LinearLayout {

	/**
	 * Does not call initView, so a view inflated from XML gets no children and every getter
	 * returns null.
	 */
	public FeedbackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedbackView(Context context) {
		super(context);
		initView(context);
	}

	private LoginNavBar barView;

	private Button backBtn;

	private TextView titleTv;

	private Button shareBtn;

	private ImageView picIv;

	private EditText contentEt;

	private Button okBtn;

	private Button cancelBtn;

	private TextView subtitleTv;

	/**
	 * Runs once from the Context constructor and fills every field, so the getters only return
	 * non-null values after this has run.
	 */
	private void initView(Context context) {

		int screenHeight = ScreenUtil.getScreenHeight(context);

		int contentMargin;
		// Picks the text box's left and right margin in dp: 800 or 854 tall gives 30; 960 tall by
		// 640 wide gives 25 and any other 960 gives 35; 1280 or more gives 45; 480 or less gives
		// 25; every other height gives 30.
		if (screenHeight == 800 || screenHeight == 854) {
			contentMargin = 30;
		} else if (screenHeight == 960
				&& 640 == ScreenUtil.getScreenWidth(context)) {
			contentMargin = 25;
		} else if (screenHeight == 960) {
			contentMargin = 35;
		} else if (screenHeight >= 1280) {
			contentMargin = 45;
		} else if (screenHeight <= 480) {
			contentMargin = 25;
		} else {
			contentMargin = 30;
		}

		// Reads the app label through its resource id; getString throws if the application
		// declares no label resource (labelRes 0).
		String labelName = context.getString(
				context.getApplicationInfo().labelRes).toString();

		Logger.i("testing", "labelName = " + labelName);

		setBackgroundColor(0xffdfdfdf);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// 设置为垂直布局,这些内容别忘记
		setOrientation(LinearLayout.VERTICAL);

		barView = new LoginNavBar(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 40));
		barView.setLayoutParams(layoutParams);

		// The three fields keep references to the bar's own views, so changes made through the
		// getters act on the bar itself.
		backBtn = barView.getLeftBtn();

		shareBtn = barView.getRightBtn();

		titleTv = barView.getTitleTv();

		// The single-argument setTextSize uses sp units.
		barView.getLeftBtn().setTextSize(14);
		barView.getRightBtn().setTextSize(14);
		barView.getTitleTv().setText(
				context.getString(ResourceIds.StringRes.feedbackTitle)
						.toString());

		addView(barView);

		picIv = new ImageView(context);

		android.widget.LinearLayout.LayoutParams picIvLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 150), DensityUtil.dip2px(context, 150));

		picIvLayoutParams.topMargin = DensityUtil.dip2px(context, 20);

		picIv.setLayoutParams(picIvLayoutParams);

		picIv.setScaleType(ScaleType.FIT_CENTER);

		addView(picIv);

		contentEt = new EditText(context);

		// Height starts at 150dp; the 480-or-less branch keeps that same value, so only heights of
		// exactly 800 or 854 change it, to 170dp.
		android.widget.LinearLayout.LayoutParams conentTvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 150));
		if (480 >= screenHeight) {
			conentTvLayoutParams.height = DensityUtil.dip2px(context, 150);
		}else if(800 == screenHeight || 854 == screenHeight){
			conentTvLayoutParams.height = DensityUtil.dip2px(context, 170);
		}
		
		conentTvLayoutParams.leftMargin = DensityUtil
				.dip2px(context, contentMargin);
		conentTvLayoutParams.rightMargin = DensityUtil.dip2px(context,
				contentMargin);
		conentTvLayoutParams.topMargin = DensityUtil.dip2px(context, 20);

		contentEt.setLayoutParams(conentTvLayoutParams);

		contentEt.setBackgroundResource(ResourceIds.DrawableIds.feedbackInputBg);

		// The feedbackContent string is formatted with the app label as its argument.
		contentEt.setText(context.getString(ResourceIds.StringRes.feedbackContent, labelName).toString());
		contentEt.setSingleLine(false);
		contentEt.setGravity(Gravity.TOP | Gravity.LEFT);
		contentEt.setTextSize(18);

		// The multi-line flag together with setSingleLine(false) lets Enter insert newlines and
		// lets the text wrap.
		contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// setFilters replaces any filters the EditText already had, so this MaxLengthInputFilter
		// with 140 is the only one.
		contentEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(140) });

		contentEt.setTextColor(Color.BLACK);

		addView(contentEt);

	}

	public Button getBackBtn() {
		return backBtn;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public LoginNavBar getBarView() {
		return barView;
	}

	public Button getShareBtn() {
		return shareBtn;
	}



	public ImageView getPicIv() {
		return picIv;
	}

	/**
	 * Returns the EditText that holds the feedback text.
	 */
	public EditText getConentTv() {
		return contentEt;
	}
}
