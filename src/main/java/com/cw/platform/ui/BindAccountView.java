/*
 * Builds, in code, an Android account-binding screen with these rows from top to bottom: a nav
 * bar, an avatar with account and security-level labels, a warning line, a phone row with a code
 * button, a code row with a submit button, and a notice text. buildLayout picks row heights,
 * button heights and margins from the screen height, then adds the children in on-screen order to
 * this vertical LinearLayout. Built views are kept in fields and returned by getters, and the
 * class registers no listeners itself. Only the one-argument constructor runs buildLayout.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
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
 * 账号绑定页面view构建类
 */
public class BindAccountView extends LinearLayout {
	/**
	 * Created in buildLayout; its left button is cached in leftBtn and its right button is hidden.
	 */
	private LoginNavBar barView;
	private Button leftBtn;
	private EditText accountEt;
	private EditText phoneEt;
	private TextView tickTv;
	private Button codeBtn;
	private EditText codeEt;
	private Button sureBtn;
	private TextView phoneErrorTv;
	private TextView codeErrorTv;
	private TextView phoneTipTv;
	private TextView accountErrorTv;
	private TextView titleTv;
	private LinearLayout popUpLayout;
	private TextView pwdErrorTv;
	private TextView otherTv;//添加温馨提示
	private TextView levelTv;//账号安全级别
	private TextView nameTv;//账号
	/**
	 * Ids used only for RelativeLayout rules: 512 lets infoLayout sit RIGHT_OF the avatar, and 513
	 * lets levelTv sit BELOW the name label.
	 */
	private static final int AVATAR_ID = 512;
	private static final int NAME_ID = 513;
	public BindAccountView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs);
	}

	public BindAccountView(Context context,
						   AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * The only constructor that calls buildLayout and fills the fields the getters return.
	 */
	public BindAccountView(Context context)
	{
		super(context);
		buildLayout(context);
	}
	/**
	 * 构建页面view
	 * @param context
	 */
	private void buildLayout(Context context)
	{
		// The height from ScreenUtil is compared against exact values, so a close but unlisted
		// height gets the defaults below.
		int height = ScreenUtil.getScreenHeight(context);
		// Defaults used when no branch matches, for example a height of 720 or 1080, since 1080 is
		// below 1280 and equals none of the listed values.
		int celHeight =70;
		int tvSize = 14;
		int btnHeight = 45;
		int marginTop = 20;
		int marginBetween = 10;
		if(height == 800 ||height == 854)
		{
			celHeight = 90;
			marginTop = 20;
			marginBetween = 10;
			btnHeight = 55;
		}else if(height == 960 && 640 == ScreenUtil.getScreenWidth(context)){
			celHeight = 80;
			marginTop = 10;
			btnHeight = 45;
			marginBetween= 10;
		}else if(height == 960){
			celHeight = 100;
			marginTop = 35;
			btnHeight = 55;
			marginBetween = 20;
		}else if(height >= 1280)
		{
			celHeight = 110;
			marginTop = 40;
			btnHeight = 55;
			marginBetween = 20;
		}else if(height == 480)
		{
			celHeight = 70;
			marginTop = 20;
			btnHeight = 45;
			marginBetween = 10;
		}else if(height <= 320)
		{
			celHeight = 60;
			marginTop = 5;
			btnHeight = 40;
			marginBetween = 10;
		}
		setBackgroundColor(0xffdfdfdf);
		// Children stack in addView order, so the sequence of addView calls below fixes the
		// on-screen order.
		setOrientation(VERTICAL);
		barView = new LoginNavBar(context);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 40));
		barView.setLayoutParams(titleParams);
		leftBtn = barView.getLeftBtn();
		// INVISIBLE, unlike GONE, keeps the button's space in the bar's layout.
		barView.getRightBtn().setVisibility(View.INVISIBLE);
		barView.getTitleTv().setText("账号绑定");
		addView(barView);

		RelativeLayout accountLayout = new RelativeLayout(context);
		// The row height tracks celHeight, for example 90 dp on 800- or 854-tall screens.
		LayoutParams accountLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, celHeight));
		accountLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		accountLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		accountLayoutParams.topMargin = DensityUtil.dip2px(context, 10);
		accountLayout.setLayoutParams(accountLayoutParams);
		accountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(accountLayout);
		// 头像
		ImageView avatarIv = new ImageView(context);
		// The square avatar is celHeight minus 5 dp on each side, for example 85 dp when celHeight
		// is 90.
		RelativeLayout.LayoutParams avatarIvParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, celHeight - 5),DensityUtil.dip2px(context, celHeight -5));
		avatarIvParams.topMargin = DensityUtil.dip2px(context, 5);
		avatarIvParams.bottomMargin = DensityUtil.dip2px(context, 5);
		avatarIvParams.leftMargin = DensityUtil.dip2px(context, 2);
		avatarIvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		avatarIv.setLayoutParams(avatarIvParams);
		avatarIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		avatarIv.setImageResource(ResourceIds.DrawableIds.avatarIcon);
		// The id must be set before infoLayout's RIGHT_OF rule is resolved at layout time.
		avatarIv.setId(AVATAR_ID);
		accountLayout.addView(avatarIv);
		// 布局
		RelativeLayout infoLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Places the name and level labels to the right of the avatar, which carries AVATAR_ID.
		infoLayoutParams.addRule(RelativeLayout.RIGHT_OF,AVATAR_ID);
		infoLayout.setGravity(Gravity.CENTER_VERTICAL);
		infoLayout.setLayoutParams(infoLayoutParams);
		accountLayout.addView(infoLayout);
		// 账号
		nameTv = new TextView(context);
		RelativeLayout.LayoutParams nameTvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nameTvParams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
		nameTvParams.leftMargin = DensityUtil.dip2px(context, 10);
		nameTvParams.rightMargin = DensityUtil.dip2px(context, 10);
		nameTv.setLayoutParams(nameTvParams);
		// Default text; callers can change it through getNameTv.
		nameTv.setText("账号：demouser001");
		nameTv.setSingleLine(true);
		// Together with single-line mode and END ellipsizing, long account names are cut with an
		// ellipsis at 150 dp.
		nameTv.setMaxWidth(DensityUtil.dip2px(context, 150));
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setTextColor(0xff676767);
		nameTv.setId(NAME_ID);
		infoLayout.addView(nameTv);
		// 安全级别
		levelTv = new TextView(context);
		RelativeLayout.LayoutParams levelTvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Depends on nameTv carrying NAME_ID so that the level line sits under the name.
		levelTvParams.addRule(RelativeLayout.BELOW,NAME_ID);
		levelTvParams.leftMargin = DensityUtil.dip2px(context, 10);
		levelTvParams.rightMargin = DensityUtil.dip2px(context, 10);
		levelTv.setLayoutParams(levelTvParams);
		levelTv.setText("账号安全级别：高风险");
		levelTv.setSingleLine(true);
		levelTv.setMaxWidth(DensityUtil.dip2px(context, 150));
		levelTv.setEllipsize(TextUtils.TruncateAt.END);
		levelTv.setTextColor(0xff676767);
		infoLayout.addView(levelTv);

		LinearLayout pwdErrorLayout = new LinearLayout(context);
		LayoutParams pwdErrorLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		pwdErrorLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		pwdErrorLayoutParams.topMargin = DensityUtil.dip2px(context, 10);
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParams);
		addView(pwdErrorLayout);
		// 安全提示
		pwdErrorTv = new TextView(context);
		LayoutParams pwdErrorTvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdErrorTv.setLayoutParams(pwdErrorTvParams);
		pwdErrorTv.setTextColor(0xff000000);	//设置默认颜色
		pwdErrorTv.setTextSize(14);				//设置默认字号
		pwdErrorTv.setText("你当前账号安全系数较低，建议绑定手机！");	//设置默认文本
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorTv.setVisibility(View.VISIBLE);	//设置默认可见
		pwdErrorLayout.addView(pwdErrorTv);
		// 手机号码输入布局
		LinearLayout phoneLayout = new LinearLayout(context);
		LayoutParams phoneLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		phoneLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		phoneLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		phoneLayoutParams.topMargin = DensityUtil.dip2px(context, 10);
		phoneLayout.setLayoutParams(phoneLayoutParams);
		phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
		phoneLayout.setOrientation(HORIZONTAL);
		addView(phoneLayout);
		// 手机框
		phoneEt = new EditText(context);
		// Both children use MATCH_PARENT widths, so the negative leftover space is shared by
		// weight. The field gives up 1/3 and the button 2/3 of the overflow, which leaves the
		// field roughly two thirds of the row and the button one third.
		LayoutParams phoneEtParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		phoneEtParams.weight = 1;
		phoneEt.setLayoutParams(phoneEtParams);
		phoneEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		phoneEt.setHint(context.getString(ResourceIds.StringRes.phoneHint).toString());
		phoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);		//设置输入类型
		// setFilters replaces the whole filter array, so this filter is the only one on the field.
		phoneEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(11)});		//设置最大长度为11
		phoneEt.setTextSize(tvSize);
		phoneEt.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
		phoneEt.setSingleLine(true);
		phoneEt.setTextColor(0xff000000);
		phoneLayout.addView(phoneEt);
		// 手机button
		codeBtn = new Button(context);
		// Weight 2 with MATCH_PARENT is what makes the button the narrower of the two columns.
		LayoutParams codeBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		codeBtnParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		codeBtnParams.weight = 2;
		codeBtn.setLayoutParams(codeBtnParams);
		codeBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
		codeBtn.setText(context.getString(ResourceIds.StringRes.getCodeText).toString());
		codeBtn.setTextColor(0xffffffff);
		codeBtn.setTextSize(tvSize);
		codeBtn.setGravity(Gravity.CENTER);
		phoneLayout.addView(codeBtn);

		LinearLayout codeLayout = new LinearLayout(context);
		LayoutParams codeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		codeLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		codeLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		// Unlike the fixed 10 dp above the phone row, this gap follows marginTop, for example 35
		// dp on a 960-tall screen that is not 640 wide.
		codeLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		codeLayout.setLayoutParams(codeLayoutParams);
		codeLayout.setGravity(Gravity.CENTER_VERTICAL);
		codeLayout.setOrientation(HORIZONTAL);
		addView(codeLayout);
		// 验证码框
		codeEt = new EditText(context);
		// Uses the same weights and height as the phone row, so the field and button columns line
		// up across both rows.
		LayoutParams codeEtParams = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, btnHeight));
		codeEtParams.weight = 1;
		codeEt.setLayoutParams(codeEtParams);
		codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		codeEt.setHint(context.getString(ResourceIds.StringRes.codeHint).toString());
		codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The code field accepts numeric input only and is limited by its own filter instance.
		codeEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(5)});		//设置最大长度为5
		codeEt.setTextSize(tvSize);
		codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
		codeEt.setSingleLine(true);
		codeEt.setTextColor(0xff000000);
		codeLayout.addView(codeEt);
		// 提交button
		sureBtn = new Button(context);
		LayoutParams sureBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, btnHeight));
		sureBtnParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		sureBtnParams.weight = 2;
		sureBtn.setLayoutParams(sureBtnParams);
		sureBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
		sureBtn.setText("立即绑定");
		sureBtn.setTextColor(0xffffffff);
		sureBtn.setTextSize(tvSize);
		codeLayout.addView(sureBtn);

		// 温馨提示布局
		LinearLayout otherLayout = new LinearLayout(context);
		LayoutParams otherLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otherLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		otherLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		// Doubles marginTop, so the gap is 80 dp on heights of 1280 and above and 10 dp on heights
		// of 320 and below.
		otherLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop*2);
		// The layout gravity is RIGHT, but otherTv fills the width and sets LEFT gravity, so the
		// text still reads left-aligned.
		otherLayout.setGravity(Gravity.RIGHT);
		otherLayout.setLayoutParams(otherLayoutParams);
		addView(otherLayout);
		// 温馨提示条目
		otherTv = new TextView(context);
		LayoutParams otherTvParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		otherTv.setLayoutParams(otherTvParams);

		// The doubled newlines leave a blank line between the heading and each numbered item.
		SpannableString ss = new SpannableString("温馨提示：\n\n1.手机仅作为身份验证，不收取任何费用，请放心使用。\n\n2.本公司承诺保障你的隐私，不会泄露你的手机号码。");
		otherTv.setText(ss);
		otherTv.setTextSize(13);
		otherTv.setTextColor(0xff000000);
		// LinkMovementMethod lets any clickable spans in this text respond to taps.
		otherTv.setMovementMethod(LinkMovementMethod.getInstance());
		otherTv.setGravity(Gravity.LEFT);
		otherLayout.addView(otherTv);

	}

	/**
	 * The same Button object the nav bar returned from getLeftBtn during buildLayout.
	 */
	public Button getLeftBtn() {
		return leftBtn;
	}

	public EditText getAccountEt() {
		return accountEt;
	}

	/**
	 * Returns the phone field limited by the 11-length filter.
	 */
	public EditText getPhoneEt() {
		return phoneEt;
	}

	public TextView getTickTv() {
		return tickTv;
	}

	/**
	 * The caller attaches the send-code action here, because this view adds no listeners.
	 */
	public Button getCodeBtn() {
		return codeBtn;
	}

	public EditText getCodeEt() {
		return codeEt;
	}

	/**
	 * The caller attaches the bind action and reads phoneEt and codeEt for its input.
	 */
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

	public LinearLayout getPopUpLayout() {
		return popUpLayout;
	}

	/**
	 * Returns the warning label, which starts visible with default text and size, so callers can
	 * change or hide it.
	 */
	public TextView getPwdErrorTv() {
		return pwdErrorTv;
	}

	/**
	 * Returns the notice label that holds the span-capable text.
	 */
	public TextView getOtherTv() {
		return otherTv;
	}

	/**
	 * Its text set in buildLayout is only a default.
	 */
	public TextView getLevelTv() {
		return levelTv;
	}

	/**
	 * Returns the nav bar whose title was set and whose right button was hidden during
	 * buildLayout.
	 */
	public LoginNavBar getBarView() {
		return barView;
	}

	/**
	 * The name label anchors levelTv through NAME_ID, so changing its id breaks the BELOW rule.
	 */
	public TextView getNameTv() {
		return nameTv;
	}
}
