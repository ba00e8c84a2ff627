/*
 * Builds, entirely in code, a vertical account screen: a nav bar, an avatar with the account name
 * under it, a change-password row, a phone-binding row with a status label on its right, and an
 * exit button. initView chooses sizes and margins once from the screen height, and sometimes the
 * width. It then reuses them for every row, so all rows share the same side margins. Both
 * constructors run initView, so every view exists once construction returns. The class sets no
 * listeners itself; the getters hand the rows, button, labels and nav bar to outside code, which
 * wires the clicks and fills in the text.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class AccountSecurityView extends LinearLayout {
	/**
	 * Kept in fields so the getters can return them after initView. The two rows are returned as
	 * whole RelativeLayouts, so callers get the entire row rather than just its icon or its text.
	 */
	private RelativeLayout changePwdLayout, bindPhoneLayout;
	private ImageView upAvatarIv, avatarIv, loginTypeIv;
	private TextView nameTv, bindStateTv;
	private Button exitBtn;
	private LoginNavBar navBar;

	/**
	 * Ids given to children with setId, because RelativeLayout rules name a sibling by id.
	 * AVATAR_ID anchors the name label, and the two icon ids anchor the text in their rows. Each
	 * id only needs to be unique within its own RelativeLayout.
	 */
	private static final int AVATAR_ID = 0X200;
	private static final int NAME_ID = 0X201;
	private static final int PWD_TIP_ICON_ID = 0X202;
	private static final int PWD_TIP_TEXT_ID = 0X203;
	private static final int BIND_PHONE_ICON_ID = 0X204;
	private static final int BIND_PHONE_TEXT_ID = 0X205;

	public AccountSecurityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AccountSecurityView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Builds the child tree in display order: nav bar, account block, change-password row, phone
	 * row and exit block. Each addView appends to this vertical LinearLayout, so reordering the
	 * addView calls reorders the screen.
	 */
	private void initView(Context context) {
		// 根据不同分辨率设置高度参数
		int height = ScreenUtil.getScreenHeight(context);
		// These defaults apply when no branch below matches. For example, a height of 720 or 1024
		// keeps 10, 90, 45, 30 and 145.
		int margewidth = 10; // 外边距度
		int celHeight = 90; // 头像容器高度
		int btnHeight = 45; // 按钮高度
		int margeTop = 30; // 上边距高度
		int whithNameTv = 145; // name的Tv的宽度

		// Branches are tried in order and the first match wins, so the narrower tests must stay
		// above the broader ones. A screen 800 high and at most 480 wide gets a side margin of 15,
		// while 800 by 540 falls to the next branch and gets 25. Likewise 1280 by 720 takes its
		// exact branch with margin 25 before the >= 1280 branch can give 45, as it does for a
		// height of 1920.
		if (height == 800 && ScreenUtil.getScreenWidth(context) <= 480) {
			celHeight = 100;
			margewidth = 15;
			whithNameTv = 270;
			margeTop = 40;
			btnHeight = 50;
		} else if (height == 800 || height == 854) {
			celHeight = 100;
			margewidth = 25;
			whithNameTv = 270;
			margeTop = 40;
			btnHeight = 50;
		} else if ((height == 960) && (640 == ScreenUtil.getScreenWidth(context))) {
			celHeight = 100;
			margewidth = 25;
			whithNameTv = 270;
			margeTop = 40;
			btnHeight = 50;
		} else if (height == 960) {
			celHeight = 100;
			margewidth = 25;
			whithNameTv = 270;
			margeTop = 55;
			btnHeight = 50;
		} else if ((height == 1280) && (720 == ScreenUtil.getScreenWidth(context))) {
			celHeight = 100;
			margewidth = 25;
			whithNameTv = 270;
			margeTop = 65;
			btnHeight = 55;
		} else if (height >= 1280) {
			celHeight = 100;
			margewidth = 45;
			whithNameTv = 270;
			margeTop = 65;
			btnHeight = 55;
		} else if ((height == 480)) {
			celHeight = 90;
			margewidth = 5;
			margeTop = 30;
			btnHeight = 45;
			whithNameTv = 145;

		}

		// 设置背景颜色
		setBackgroundColor(0xFFDFDFDF);
		// 设置纵向
		setOrientation(VERTICAL);

		// 设置登录布局
		navBar = new LoginNavBar(context);
		// 布局参数
		RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		navBar.setLayoutParams(titleP);

		// 默认标题
		navBar.getLeftBtn().setVisibility(View.INVISIBLE);
		navBar.getTitleTv().setText(ResourceIds.StringRes.accountTitle);
		// The right button is forced visible. The left button above is INVISIBLE, which hides it
		// but keeps its space in the bar, unlike GONE.
		navBar.getRightBtn().setVisibility(View.VISIBLE);

		// 添加到view中
		addView(navBar);

		// 设置所有控件布局容器
		RelativeLayout accountLayout = new RelativeLayout(context);
		// 控件布局参数
		LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Only the account block gets a fixed top margin of 20. Its side margins use margewidth
		// like every other row, so the blocks line up on both sides.
		layoutP.topMargin = DensityUtil.dip2px(context, 20);
		layoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		layoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		accountLayout.setLayoutParams(layoutP);
		// 设置控件的布局位置
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);

		// 图标
		avatarIv = new ImageView(context);
		// 图片布局参数
		RelativeLayout.LayoutParams imageP = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, celHeight - 5),
				DensityUtil.dip2px(context, celHeight - 5));
		// The avatar is square at celHeight - 5, and with 5 above and 5 below it takes celHeight +
		// 5 vertically. For example, when celHeight is 100 it is 95 plus 10, which is 105.
		imageP.topMargin = DensityUtil.dip2px(context, 5);
		imageP.bottomMargin = DensityUtil.dip2px(context, 5);
		imageP.leftMargin = DensityUtil.dip2px(context, 2);
		imageP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avatarIv.setLayoutParams(imageP);
		// 图片填充比例
		avatarIv.setScaleType(ScaleType.FIT_CENTER);
		// 设置图片
		avatarIv.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
		// 设置ID并添加到layout布局
		avatarIv.setId(AVATAR_ID);
		accountLayout.addView(avatarIv);

		// 用户名称
		nameTv = new TextView(context);
		// Tv的布局参数
		RelativeLayout.LayoutParams nameP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// BELOW the avatar id places the label under the image. Without this rule both children
		// would sit at the top of the RelativeLayout and overlap.
		nameP.addRule(RelativeLayout.BELOW, AVATAR_ID);
		nameP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		nameTv.setLayoutParams(nameP);
		nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
		// 默认
		nameTv.setText("账号：demo000000000000");
		// A single line with a maximum width and END ellipsis cuts long names with an ellipsis
		// instead of wrapping them. The limit is 145 on the small and unmatched screens and 270 on
		// the larger branches.
		nameTv.setSingleLine(true);
		nameTv.setMaxWidth(DensityUtil.dip2px(context, whithNameTv));
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setTextColor(0xFF676767);
		nameTv.setId(NAME_ID);
		accountLayout.addView(nameTv);

		// 添加到主容器中
		addView(accountLayout);

		// 更改密码容器
		changePwdLayout = new RelativeLayout(context);
		// 布局参数
		LinearLayout.LayoutParams changePwdLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		// Only this row gets margeTop above it. The phone row below has no top margin, so the two
		// rows stack directly against each other.
		changePwdLayoutP.topMargin = DensityUtil.dip2px(context, margeTop);
		changePwdLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		changePwdLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		changePwdLayout.setLayoutParams(changePwdLayoutP);
		changePwdLayout
				.setBackgroundResource(ResourceIds.DrawableIds.changePwdBg);
		// 密码锁
		ImageView pwdTipIv = new ImageView(context);
		RelativeLayout.LayoutParams pwdTipIvP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 左右边距
		pwdTipIvP.leftMargin = DensityUtil.dip2px(context, 10);
		pwdTipIvP.rightMargin = DensityUtil.dip2px(context, 10);
		// 图片在容器中的位置
		pwdTipIvP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		pwdTipIv.setLayoutParams(pwdTipIvP);
		pwdTipIv.setImageResource(ResourceIds.DrawableIds.pwdLockIcon);
		pwdTipIv.setId(PWD_TIP_ICON_ID);
		changePwdLayout.addView(pwdTipIv);
		// 安全问题文字
		TextView pwdTipTv = new TextView(context);
		RelativeLayout.LayoutParams pwdTipTVP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RIGHT_OF the lock icon id places the text after the icon and its 10 right margin. Both
		// are vertically centred within the row's btnHeight.
		pwdTipTVP.addRule(RelativeLayout.RIGHT_OF, PWD_TIP_ICON_ID);
		pwdTipTVP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		pwdTipTv.setLayoutParams(pwdTipTVP);
		pwdTipTv.setId(PWD_TIP_TEXT_ID);
		pwdTipTv.setTextColor(0xFF676767);
		pwdTipTv.setText(ResourceIds.StringRes.changePwdText);
		changePwdLayout.addView(pwdTipTv);

		addView(changePwdLayout);
		// 绑定手机号容器
		bindPhoneLayout = new RelativeLayout(context);
		// 布局参数
		LinearLayout.LayoutParams bindPhoneLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		bindPhoneLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		bindPhoneLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		bindPhoneLayout.setLayoutParams(bindPhoneLayoutP);
		bindPhoneLayout
				.setBackgroundResource(ResourceIds.DrawableIds.bindPhoneBg);
		// 绑定手机号锁
		ImageView bindPhoneIv = new ImageView(context);
		RelativeLayout.LayoutParams bindPhoneIvP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bindPhoneIvP.leftMargin = DensityUtil.dip2px(context, 10);
		bindPhoneIvP.rightMargin = DensityUtil.dip2px(context, 10);
		bindPhoneIvP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		bindPhoneIv.setLayoutParams(bindPhoneIvP);
		bindPhoneIv.setImageResource(ResourceIds.DrawableIds.bindPhoneIcon);
		bindPhoneIv.setId(BIND_PHONE_ICON_ID);
		bindPhoneLayout.addView(bindPhoneIv);
		// 绑定手机号文字
		TextView bindPhoneTv = new TextView(context);
		RelativeLayout.LayoutParams bindPhoneTvP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bindPhoneTvP.addRule(RelativeLayout.RIGHT_OF, BIND_PHONE_ICON_ID);
		bindPhoneTvP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		bindPhoneTv.setLayoutParams(bindPhoneTvP);
		bindPhoneTv.setId(BIND_PHONE_TEXT_ID);
		bindPhoneTv.setTextColor(0xFF676767);
		bindPhoneTv.setText("账号安全绑定");
		bindPhoneLayout.addView(bindPhoneTv);
		// 绑定风险状态
		bindStateTv = new TextView(context);
		RelativeLayout.LayoutParams bindStateTvP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the row's right edge with a right margin of 10, opposite the icon and text on
		// the left. Of the two setTextColor calls below, the later one is the colour shown.
		bindStateTvP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		bindStateTvP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		bindStateTvP.rightMargin = DensityUtil.dip2px(context, 10);
		bindStateTv.setLayoutParams(bindStateTvP);
		bindStateTv.setTextColor(0xFF676767);
		bindStateTv.setText("高风险");
		bindStateTv.setTextColor(0xFFFF0000);
		bindPhoneLayout.addView(bindStateTv);

		addView(bindPhoneLayout);
		// 控件布局容器
		RelativeLayout exitLayout = new RelativeLayout(context);
		// MATCH_PARENT height lets this block take whatever vertical space is left below the rows.
		// The button inside has no placement rules, so it sits at the block's top with its own
		// btnHeight.
		LinearLayout.LayoutParams exitLayoutP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		exitLayoutP.leftMargin = DensityUtil.dip2px(context, margewidth);
		exitLayoutP.rightMargin = DensityUtil.dip2px(context, margewidth);
		exitLayoutP.topMargin = DensityUtil.dip2px(context, margeTop);
		exitLayout.setLayoutParams(exitLayoutP);
		// 按钮
		exitBtn = new Button(context);
		// 按钮布局参数
		RelativeLayout.LayoutParams exitBtnP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		exitBtn.setLayoutParams(exitBtnP);
		// 默认设置
		exitBtn.setBackgroundResource(ResourceIds.DrawableIds.exitBtnBg);
		exitBtn.setTextColor(0xFFFFFFFF);
		// Draws a text shadow of radius 1, shifted 1 down and 0 sideways.
		exitBtn.setShadowLayer(1, 0, 1, 0xFF891F02);
		// The 18 is in sp, the unit that setTextSize(float) uses.
		exitBtn.setTextSize(18);
		exitBtn.setText(ResourceIds.StringRes.exitText);
		exitLayout.addView(exitBtn);
		// 添加到主容器
		addView(exitLayout);
	}

	public RelativeLayout getChangePwdLayout() {
		return changePwdLayout;
	}

	public RelativeLayout getBindPhoneLayout() {
		return bindPhoneLayout;
	}

	public ImageView getUpAvatarIv() {
		return upAvatarIv;
	}

	/**
	 * Returns the status label at the right end of the phone row; callers can replace its default
	 * text and colour.
	 */
	public TextView getBindState() {
		return bindStateTv;
	}

	public Button getExitBtn() {
		return exitBtn;
	}

	public ImageView getAvatarIv() {
		return avatarIv;
	}

	public TextView getNameTv() {
		return nameTv;
	}

	public ImageView getLoginTypeIv() {
		return loginTypeIv;
	}

	/**
	 * Returns the nav bar itself, which gives callers its title and both buttons, including the
	 * right button made visible in initView.
	 */
	public LoginNavBar getBarView() {
		return navBar;
	}

}
