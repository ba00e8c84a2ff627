/*
 * Builds, entirely in code, a popup panel that shows a gift redemption code with a copy button.
 * The root is a transparent vertical layout holding a fixed-size panel. The panel has a
 * close-button row, a centered title flanked by two decor images, a tip text, and a row with a
 * read-only code field and the copy button. The single-argument constructor runs buildLayout,
 * which first picks a spacing and a button height from the screen height and then adds the
 * children top to bottom. The getters hand out the built widgets, which is how outside code can
 * attach listeners or put text into the code field.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

/**
 * 领取礼包兑换码对话框
 */
public class GiftCodeDialogView extends LinearLayout {
	private EditText accountEt;
	private EditText phoneEt;
	private EditText codeEt;
	private TextView tickTv;
	private Button copyBtn;
	private Button rightBtn;
	private TextView phoneErrorTv;
	private TextView codeErrorTv;
	private TextView accountErrorTv;
	private TextView phoneTipTv;
	/**
	 * Fixed-size panel that holds every visible child; the root only contributes the margins
	 * around it.
	 */
	private LinearLayout popUpLayout;
	private TextView titleTv;
	private TextView otherTv;
	private Button closeBtn;
	private TextView tipTv;

	private static final int ACCOUNT_ICON_ID = 0x100 | 0x0a;
	/**
	 * Id given to titleTv so the two decor images can be placed with LEFT_OF and RIGHT_OF rules;
	 * 0x100 | 0x09 is 0x109, and it must stay unique among titleLayout's children.
	 */
	private static final int TITLE_TV_ID = 0x100 | 0x09;

	public GiftCodeDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public GiftCodeDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GiftCodeDialogView(Context context) {
		super(context);
		buildLayout(context);
	}

	// 构建元素布局
	private void buildLayout(Context context) {

		// Screen height from ScreenUtil picks two dip sizes used later: betweenWidth is the gap
		// between the code field and the copy button, btnHeight is the height of both.
		int screenHeight = ScreenUtil.getScreenHeight(context);

		int betweenWidth = 30;
		int btnHeight = 40;

		// Every listed branch sets the gap to 20, and the button height to 45 for 800, 854 and
		// 960, to 50 for 1280 and above, and to 40 for 480 and below; a 720-high screen matches
		// none and keeps 30 and 40.
		if (screenHeight == 800) {
			betweenWidth = 20;
			btnHeight = 45;
		} else if (screenHeight == 854) {
			betweenWidth = 20;
			btnHeight = 45;
		} else if (screenHeight == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
			betweenWidth = 20;
			btnHeight = 45;
		} else if (screenHeight == 960) {
			betweenWidth = 20;
			btnHeight = 45;
		} else if (screenHeight >= 1280) {
			betweenWidth = 20;
			btnHeight = 50;
		} else if (screenHeight <= 480) {
			betweenWidth = 20;
			btnHeight = 40; 
		}

		// Transparent root so only the panel's own drawable is seen; vertical so the panel sits
		// below its top margin.
		this.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		this.setOrientation(LinearLayout.VERTICAL);

		// 主面板
		popUpLayout = new LinearLayout(context);
		// Panel is a fixed 280 by 230 dip, so extra or taller rows are clipped by this height
		// instead of growing the panel.
		LinearLayout.LayoutParams popUpLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 280),
				DensityUtil.dip2px(context, 230));
		popUpLayoutParams.leftMargin = DensityUtil.dip2px(context, 15);
		popUpLayoutParams.rightMargin = DensityUtil.dip2px(context, 15);
		popUpLayoutParams.topMargin = DensityUtil.dip2px(context, 75);
		popUpLayoutParams.bottomMargin = DensityUtil.dip2px(context, 75);
		popUpLayout.setLayoutParams(popUpLayoutParams);
		popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
		popUpLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(popUpLayout);

		// Full-width row whose RIGHT gravity pushes the 25 dip close button to the panel's right
		// edge.
		LinearLayout closeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		closeLayout.setGravity(android.view.Gravity.RIGHT);
		closeLayout.setLayoutParams(closeLayoutParams);
		popUpLayout.addView(closeLayout);

		closeBtn = new Button(context);
		LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context,
						25));
		closeBtn.setLayoutParams(closeBtnParams);
		closeBtn.setBackgroundResource(ResourceIds.DrawableIds.CLOSE_BTN_BG);
		closeLayout.addView(closeBtn);

		// 标题栏
		RelativeLayout titleLayout = new RelativeLayout(context);
		// Title row is a RelativeLayout 30 dip tall, so the decor images can be positioned
		// relative to the centered title.
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 30));
		titleLayout.setLayoutParams(titleLayoutParams);
		popUpLayout.addView(titleLayout);

		titleTv = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleTv.setLayoutParams(titleParams);
		titleTv.setText("领取礼包兑换码");
		titleTv.setTextSize(18);
		titleTv.setTextColor(0xff0066ff);
		// The id must be set for the LEFT_OF and RIGHT_OF rules below to find their anchor;
		// without it the decor images lose their placement beside the title.
		titleTv.setId(TITLE_TV_ID);
		titleLayout.addView(titleTv);

		ImageView leftIv = new ImageView(context);
		RelativeLayout.LayoutParams leftIvParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 75),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftIvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftIvParams.addRule(RelativeLayout.LEFT_OF, TITLE_TV_ID);
		// These margins are raw pixels, not dip: 20 px down from the vertical center and a 10 px
		// gap toward the title.
		leftIvParams.setMargins(0, 20, 10, 0);
		leftIv.setLayoutParams(leftIvParams);
		leftIv.setBackgroundResource(ResourceIds.DrawableIds.TITLE_LEFT_DECOR);
		titleLayout.addView(leftIv);

		ImageView rightIv = new ImageView(context);
		RelativeLayout.LayoutParams rightIvParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 75),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightIvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightIvParams.addRule(RelativeLayout.RIGHT_OF, TITLE_TV_ID);
		// Mirror of the left image: a 10 px gap from the title on its left and 20 px down.
		rightIvParams.setMargins(10, 20, 0, 0);
		rightIv.setLayoutParams(rightIvParams);
		rightIv.setBackgroundResource(ResourceIds.DrawableIds.TITLE_RIGHT_DECOR);
		titleLayout.addView(rightIv);

		// 提示
		LinearLayout tipLayout = new LinearLayout(context);
		LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
		tipLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
		tipLayoutParams.topMargin = DensityUtil.dip2px(context, 10);
		tipLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		tipLayout.setLayoutParams(tipLayoutParams);
		popUpLayout.addView(tipLayout);

		tipTv = new TextView(context);
		LinearLayout.LayoutParams tipTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tipTv.setLayoutParams(tipTvParams);
		SpannableString ss = new SpannableString(
				"点击“复制”按钮，复制以下礼包兑换码并回到游戏中兑换。\n\n注：每个兑换码只能使用一次");
		// Blue span over indices 2 to 6, end exclusive: index 2 is the opening quote mark and 5
		// the closing one, so the quoted copy word is colored together with its quotes.
		ss.setSpan(new ForegroundColorSpan(0xff0066ff), 2, 6,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Second span runs from 29, the first character after the two newlines, to 42, the
		// string's length, covering the whole note line. Any edit to the text means recounting
		// both ranges, since an end past the length makes setSpan throw IndexOutOfBoundsException.
		ss.setSpan(new ForegroundColorSpan(0xff0066ff), 29, 42,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipTv.setText(ss);
		tipTv.setTextSize(14);
		tipTv.setTextColor(0xff666666);
		tipTv.setGravity(android.view.Gravity.CENTER_VERTICAL);
		tipLayout.addView(tipTv);

		// 兑换码Layout
		LinearLayout codeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		codeLayoutParams.leftMargin = DensityUtil.dip2px(context, 5);
		codeLayoutParams.rightMargin = DensityUtil.dip2px(context, 5);
		// 30 dip top margin separates the code row from the tip text.
		codeLayoutParams.topMargin = DensityUtil.dip2px(context, 30);
		codeLayout.setLayoutParams(codeLayoutParams);
		codeLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		codeLayout.setOrientation(LinearLayout.HORIZONTAL);
		popUpLayout.addView(codeLayout);

		codeEt = new EditText(context);
		// Fixed 180 dip width and the shared btnHeight, so the field lines up in height with the
		// copy button beside it.
		LinearLayout.LayoutParams codeEtParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(context, 180),
				DensityUtil.dip2px(context, btnHeight));
		codeEt.setLayoutParams(codeEtParams);
		codeEt.setBackgroundResource(ResourceIds.DrawableIds.CODE_EDIT_BG);
		// The number input type only shapes the keyboard. With focus, click and long-click all
		// turned off below, the user can neither type in, select nor copy from the field, so its
		// text comes only from code.
		codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEt.setTextSize(14);
		codeEt.setSingleLine(true);
		codeEt.setTextColor(android.graphics.Color.BLACK);
		codeEt.setFocusable(false);
		codeEt.setClickable(false);
		codeEt.setLongClickable(false);
		codeLayout.addView(codeEt);

		// 复制Layout
		LinearLayout btnLayout = new LinearLayout(context);
		// MATCH_PARENT width inside the horizontal row gives this column whatever space is left
		// after the 180 dip field and the betweenWidth margin.
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.leftMargin = DensityUtil.dip2px(context, betweenWidth);
		btnLayout.setLayoutParams(btnLayoutParams);
		btnLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		codeLayout.addView(btnLayout);

		copyBtn = new Button(context);
		// Button fills the column width and uses btnHeight, matching the code field's height.
		LinearLayout.LayoutParams copyBtnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, btnHeight));
		copyBtn.setLayoutParams(copyBtnParams);
		copyBtn.setBackgroundResource(ResourceIds.DrawableIds.COPY_BTN_BG);
		copyBtn.setText("复 制");
		copyBtn.setTextColor(0xffffffff);
		copyBtn.setTextSize(16);
		btnLayout.addView(copyBtn);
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

	/**
	 * Returns the copy button; buildLayout sets no click listener on it.
	 */
	public Button getCopyBtn() {
		return copyBtn;
	}

	/**
	 * Returns the code field; since the user cannot edit it, setText through this reference is how
	 * it gets content.
	 */
	public EditText getCodeEt() {
		return codeEt;
	}

	/**
	 * Returns the close button; no listener is attached to it here.
	 */
	public Button getCloseBtn() {
		return closeBtn;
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
	 * Returns the fixed-size panel that contains all other built children.
	 */
	public LinearLayout getPopUpLayout() {
		return popUpLayout;
	}

	public TextView getTipTv() {
		return tipTv;
	}
	public TextView getOtherTv(){
	return otherTv;
	}

}
