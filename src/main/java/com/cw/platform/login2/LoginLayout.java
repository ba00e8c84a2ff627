/*
 * Builds a login form in code and fits it to the current screen size. The one-argument constructor
 * runs buildLayout. It reads the screen width and height and picks margins and field heights from
 * a small table of exact sizes. It then stacks rows inside a full-size RelativeLayout: account
 * field, account error, password field, password error, login button, and a row with a remember
 * checkbox and a forgot-password link. A hidden third-party strip is pinned to the bottom. The
 * rows are chained by fixed view ids and BELOW rules, and the getters return the views the build
 * created.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.ui.MaxLengthInputFilter;

/**
 * 
 * 自定义登陆布局
 *
 */
public class LoginLayout extends RelativeLayout{
	/**
	 * Builds no child views, like the two-argument constructor, so every view field stays null and
	 * each getter returns null after this path.
	 */
	public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The only constructor that calls buildLayout, so the view fields are filled in before it
	 * returns.
	 */
	public LoginLayout(Context context) {
		super(context);
		buildLayout(context);
	}

	
	/**
	 * 创建自定义登陆界面
	 * 除登陆按钮及账号密码输入框，其他宽度都可根据此登陆布局项的宽度适配 （即用LayoutParams.MATCH_PARENT）
	 * @param context 上下文
	 */
	private void buildLayout(Context context) {
		// Both values are screen pixels, compared below against exact sizes, so a screen that
		// matches no branch keeps the default margins.
		int width = ScreenUtil.getScreenWidth(context);
		int height = ScreenUtil.getScreenHeight(context);
		
		Logger.i("1111111111111111", "width="+width);
		Logger.i("1111111111111111", "height="+height);
		
		// marginHeightByDP is the top gap above each row, and thirdHeightByDP is the fixed height
		// of the bottom third-party strip.
		int marginHeightByDP = 5;
		int thirdHeightByDP = 70;
		
		/*设置 登陆按钮 距离屏幕左/右的长度 根据分辨率的不同而设置的dp */
		int loginBtnMarginLeftDP = 150;
		/*设置 忘记密码 距离屏幕右侧的长度 根据分辨率的不同而设置的dp */
		int forgetPwdRightDP = 20;
		/*设置 账号输入框/密码输入框 距离左右两边的长度 根据分辨率的不同而设置的dp */
		int accountMarginDP = 110;
		/*执行适配分辨率*/
		if (width == 800 || width == 854) {
			// Width table as gap/button/forgot/field margins in dp: 800 or 854 gives
			// 10/170/60/130, 960 with height 640 gives 15/190/60/150, any other 960 gives
			// 15/200/60/160, 1280 or wider gives 20/210/80/170, and 480 gives 5/140/30/100. Any
			// other width, such as 720, keeps the defaults 5/150/20/110.
			marginHeightByDP = 10;
			
			loginBtnMarginLeftDP = 170;
			forgetPwdRightDP = 60;
			accountMarginDP = 130;
			
		} else if (width == 960 && 640 == ScreenUtil.getScreenHeight(context)) {
			// Tested ahead of the plain width-960 branch, which would otherwise catch every 960
			// screen and make this case unreachable.
			marginHeightByDP = 15;
			
			loginBtnMarginLeftDP = 190;
			forgetPwdRightDP = 60;
			accountMarginDP = 150;

		} else if (width == 960) {
			marginHeightByDP = 15;
			
			loginBtnMarginLeftDP = 200;
			forgetPwdRightDP = 60;
			accountMarginDP = 160;

		} else if (width >= 1280) {
			// Uses >= rather than ==, so every screen at least 1280 wide lands here.
			marginHeightByDP = 20;
			
			loginBtnMarginLeftDP = 210;
			forgetPwdRightDP = 80;
			accountMarginDP = 170;

		} else if (width == 480) {
			marginHeightByDP = 5;
			
			loginBtnMarginLeftDP = 140;
			forgetPwdRightDP = 30;
			accountMarginDP = 100;
		}
		
		/*---------------------界面创建部分-----------------------*/
		/*创建总的界面*/
		setBackgroundColor(0xffdfdfdf);
		
		/*创建RelativeLayout：子元素的放置均相对于 父布局 或 其它子元素*/
		RelativeLayout contentLayout = new RelativeLayout(context);
		// This layout fills the whole LoginLayout.
		RelativeLayout.LayoutParams contentLayoutParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		contentLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		
		contentLayout.setLayoutParams(contentLayoutParam);
		contentLayout.setId(contentLayoutId);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// The form rows go into contentLayout, while the third-party strip is added to LoginLayout
		// itself.
		addView(contentLayout);
		
		/*创建LinearLayout（内放 账户输入框布局）：子元素按照 Orientation（水平/垂直） 层次水平或垂直排列*/
		final LinearLayout accountLayout = new LinearLayout(context);
		// The same left and right margin on each side sets the row's width. At width 800 the row
		// is 800px minus twice 130dp converted to pixels.
		RelativeLayout.LayoutParams accountLayoutParam =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		accountLayoutParam.leftMargin = DensityUtil.dip2px(context, accountMarginDP);
		accountLayoutParam.rightMargin = DensityUtil.dip2px(context, accountMarginDP);
		accountLayoutParam.topMargin =  DensityUtil.dip2px(context, marginHeightByDP);
		
		accountLayout.setLayoutParams(accountLayoutParam);
		// This row has no BELOW rule, so it heads the stack, and the account error row hangs from
		// this id.
		accountLayout.setId(accountLayoutId);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		contentLayout.addView(accountLayout);
		
		/*加载输入框布局*/
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null root drops the layout parameters declared on the XML root, so
		// explicit LinearLayout parameters are set right after.
		LinearLayout outAccountLayout = 
				(LinearLayout)inflater.inflate(ResourceIds.LayoutRes.inputLayout, null, false);
		LinearLayout.LayoutParams  outLayoutParam = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		outLayoutParam.leftMargin = DensityUtil.dip2px(context, 5);
		// Field height by screen height: exactly 480 gives 32dp, 800 or 854 gives 34dp, and
		// anything under 480 gives 28dp. Any other height keeps WRAP_CONTENT. The password field
		// repeats this table, so both must change together to stay the same height.
		if (480 == height) {
			outLayoutParam.height = DensityUtil.dip2px(context, 32);
		} else if (800 == height || 854 == height) {
			outLayoutParam.height = DensityUtil.dip2px(context, 34);
		} else if (height < 480){
			outLayoutParam.height = DensityUtil.dip2px(context, 28);
		}
	
		outAccountLayout.setLayoutParams(outLayoutParam);
		/*EditText 账号输入框*/
		accountEt = (EditText)outAccountLayout.findViewById(ResourceIds.IdRes.inputEt);
		// findViewById returns null when the inflated layout has no inputEt view, so this call
		// throws in that case. A view of another type already fails at the cast above.
		accountEt.setTextColor(0xff000000);
		
		accountLayout.addView(outAccountLayout);
		
		/*---------------------输入框 错误提示界面创建部分-----------------------*/
		/*层布局*/
		RelativeLayout accountErrorLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams accountErrorLayoutParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		
		// Uses the same side margins as the input rows, so the error text lines up under the
		// account field.
		accountErrorLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The BELOW rules hang on the rows' ids, which stack them: account, account error,
		// password, password error, login button, remember row.
		accountErrorLayoutParam.addRule(RelativeLayout.BELOW, accountLayoutId);
		accountErrorLayoutParam.leftMargin = DensityUtil.dip2px(context, accountMarginDP);
		accountErrorLayoutParam.rightMargin = DensityUtil.dip2px(context, accountMarginDP);
		
		accountErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountErrorLayout.setId(accountErrorLayoutId);
		accountErrorLayout.setLayoutParams(accountErrorLayoutParam);
		
		contentLayout.addView(accountErrorLayout);
		
		
		/*账号错误提示TextView*/
		accountErrorTv = new TextView(context);
		RelativeLayout.LayoutParams accountErrorTvParam = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		accountErrorTvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		accountErrorTvParam.leftMargin = DensityUtil.dip2px(context, 4);
		
		// INVISIBLE rather than GONE keeps the line's height reserved, so showing an error later
		// does not shift the password row, button or links.
		accountErrorTv.setVisibility(View.INVISIBLE);
		accountErrorTv.setLayoutParams(accountErrorTvParam);
		accountErrorTv.setTextColor(0xffff0000);
		accountErrorTv.setTextSize(16);
		accountErrorTv.setText("account TEST");
		accountErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		
		accountErrorLayout.addView(accountErrorTv);
		
		/*---------------------密码输入界面层布局创建-----------------------*/
		
		/*创建LinearLayout*/
		final LinearLayout pwdLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams pwdLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		
		// Anchored below the account error row rather than the account row, so the reserved error
		// line sits between the two fields.
		pwdLayoutParam.addRule(RelativeLayout.BELOW, accountErrorLayoutId);
		pwdLayoutParam.leftMargin = DensityUtil.dip2px(context, accountMarginDP);
		pwdLayoutParam.rightMargin = DensityUtil.dip2px(context, accountMarginDP);
		pwdLayoutParam.topMargin =DensityUtil.dip2px(context, marginHeightByDP);
		
		pwdLayout.setLayoutParams(pwdLayoutParam);
		pwdLayout.setId(pwdLayoutId);
		pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		contentLayout.addView(pwdLayout);
		
		/*创建EditText 密码输入框*/
		pwdEt = new EditText(context);
		
		LinearLayout.LayoutParams pwdEtParam = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		
		if (480 == height) {
			pwdEtParam.height = DensityUtil.dip2px(context, 32);
		} else if (800 == height || 854 == height) {
			pwdEtParam.height = DensityUtil.dip2px(context, 34);
		} else if (height < 480) {
			pwdEtParam.height = DensityUtil.dip2px(context, 28);
		}
		// The 5dp left margin matches the one on the inflated account layout, so both fields start
		// at the same x position.
		pwdEtParam.leftMargin = DensityUtil.dip2px(context, 5);
		
		pwdEt.setLayoutParams(pwdEtParam);
		pwdEt.setHint(ResourceIds.StringRes.pwdHint);
		pwdEt.setId(pwdEtId);
		pwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
		pwdEt.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.pwdIcon,0, 0, 0);
		pwdEt.setGravity(Gravity.CENTER_VERTICAL);
		pwdEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
		pwdEt.setSingleLine(true);
		// Text with the password variation masks the input.
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// setFilters replaces the field's whole filter array, so this is the only filter on the
		// password field.
		pwdEt.setFilters(new InputFilter[]{
				new MaxLengthInputFilter(20)
		});
		pwdEt.setTextSize(14);
		pwdEt.setTextColor(0xff000000);
		
		// Moves the cursor to the end of whatever text the field holds at this point.
		Editable text = pwdEt.getText();
		Selection.setSelection(text, text.length());
		
		pwdLayout.addView(pwdEt);
		
		/*---------------------密码错误提示界面创建部分-----------------------*/
		/*层布局*/
		RelativeLayout pwdErrorLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams pwdErrorLayoutParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT);
		
		pwdErrorLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Gives the password side the same reserved error line as the account side.
		pwdErrorLayoutParam.addRule(RelativeLayout.BELOW, pwdLayoutId);
		pwdErrorLayoutParam.leftMargin = DensityUtil.dip2px(context, accountMarginDP);
		pwdErrorLayoutParam.rightMargin = DensityUtil.dip2px(context, accountMarginDP);
		
		pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdErrorLayout.setId(pwdErrorLayoutId);
		pwdErrorLayout.setLayoutParams(pwdErrorLayoutParam);
		
		contentLayout.addView(pwdErrorLayout);
		
		/*密码错误提示TextView*/
		pwdErrorTv = new TextView(context);
		RelativeLayout.LayoutParams pwdErrorTvParam = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		
		pwdErrorTvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		pwdErrorTvParam.leftMargin = DensityUtil.dip2px(context, 4);
		
		pwdErrorTv.setVisibility(View.INVISIBLE);
		pwdErrorTv.setLayoutParams(pwdErrorTvParam);
		pwdErrorTv.setTextColor(0xffff0000);
		pwdErrorTv.setTextSize(16);
		pwdErrorTv.setText("pwd TEST....");
		pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
		
		pwdErrorLayout.addView(pwdErrorTv);
		
		/*创建Button 登陆按钮*/
		loginBtn = new Button(context);
		// Fixed 40dp height. The equal margins from loginBtnMarginLeftDP centre the button and set
		// its width, for example 150dp per side on a screen outside the table.
		RelativeLayout.LayoutParams loginBtnParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
						DensityUtil.dip2px(context, 40 ));
		
		// Anchored below the password error row, so showing that error never moves the button.
		loginBtnParam.addRule(RelativeLayout.BELOW, pwdErrorLayoutId);
		loginBtnParam.leftMargin = DensityUtil.dip2px(context, loginBtnMarginLeftDP);
		loginBtnParam.rightMargin = DensityUtil.dip2px(context, loginBtnMarginLeftDP);
		loginBtnParam.topMargin = DensityUtil.dip2px(context, marginHeightByDP);
		
		loginBtn.setLayoutParams(loginBtnParam);
		loginBtn.setBackgroundResource(ResourceIds.DrawableIds.loginButtonBackground);
		loginBtn.setText(ResourceIds.StringRes.loginText);
		loginBtn.setTextColor(0xffffffff);
		loginBtn.setTextSize(20);
		loginBtn.setShadowLayer(1, 0, 1, 0xff959395);
		loginBtn.setId(loginBtnId);
		
		contentLayout.addView(loginBtn);

		
		/* 创建记住账号/忘记密码布局 */
		RelativeLayout rememberLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rememberLayoutParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		// Only a right margin is set. The row starts at contentLayout's left edge, and the
		// forgot-password link sits forgetPwdRightDP in from the right.
		rememberLayoutParam.rightMargin = DensityUtil.dip2px(context, forgetPwdRightDP);
		rememberLayoutParam.topMargin = DensityUtil.dip2px(context, marginHeightByDP);
		rememberLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Chains the last row to the login button's id, ending the stack.
		rememberLayoutParam.addRule(RelativeLayout.BELOW, loginBtnId);
		
		rememberLayout.setId(rememberLayoutId);
		rememberLayout.setLayoutParams(rememberLayoutParam);
		
		contentLayout.addView(rememberLayout);
		
		/*创建CheckBox  记住账号框*/
		accountCb = new CheckBox(context);
		// A 25dp square, 10dp in from the left and pinned to the row's left edge.
		RelativeLayout.LayoutParams accountCbParam = 
				new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 25),
						DensityUtil.dip2px(context, 25));
		
		accountCbParam.leftMargin =  DensityUtil.dip2px(context, 10);
		accountCbParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		accountCbParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		// Starts hidden but checked, so it reads as checked while the user cannot see or tap it.
		accountCb.setVisibility(View.INVISIBLE);
		accountCb.setLayoutParams(accountCbParam);
		accountCb.setButtonDrawable(ResourceIds.DrawableIds.checkBoxDrawable);
		accountCb.setButtonDrawable(null);
		accountCb.setChecked(true);
		accountCb.setId(accountCbId);
		
		rememberLayout.addView(accountCb);
		
		/*记住账号TextView*/
		TextView rememberTv = new TextView(context);
		RelativeLayout.LayoutParams rememberTvParam = 
				new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 100),
						LayoutParams.WRAP_CONTENT);
		
		rememberTvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rememberTvParam.addRule(RelativeLayout.RIGHT_OF, -1);
		
		rememberTv.setVisibility(View.INVISIBLE);
		rememberTv.setLayoutParams(rememberTvParam);
		rememberTv.setText(ResourceIds.StringRes.rememberAccount);
		rememberTv.setTextSize(16);
		rememberTv.setTextColor(0xff676767);
		
		rememberLayout.addView(rememberTv);
		
		/*忘记密码 textview*/
		forgetPwdTv = new TextView(context);
		RelativeLayout.LayoutParams forgetPwdTvParam = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
		
		// Pinned to the row's right edge, which is inset by the row's right margin.
		forgetPwdTvParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdTvParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		forgetPwdTv.setLayoutParams(forgetPwdTvParam);
		forgetPwdTv.setTextColor(0xff2364a5);
		// ORs the underline flag into the current paint flags, so any flags already set are kept.
		forgetPwdTv.getPaint().setFlags(forgetPwdTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgetPwdTv.setTextSize(16);
		forgetPwdTv.setText(ResourceIds.StringRes.forgetPwd);
		forgetPwdTv.setGravity(Gravity.RIGHT);
		
		rememberLayout.addView(forgetPwdTv);
		
		/*----------------------------第三方登录布局----------------------------*/
		LinearLayout bottomLayout = new LinearLayout(context);
		// A fixed-height strip pinned to the bottom of LoginLayout. It is added after
		// contentLayout, so it draws over the lower part of that full-size area.
		RelativeLayout.LayoutParams bottomLayoutParam = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(context, thirdHeightByDP));
		
		bottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		bottomLayout.setLayoutParams(bottomLayoutParam);
		bottomLayout.setOrientation(LinearLayout.VERTICAL);
		// The strip, its tip text and the icon row all start INVISIBLE. bottomLayout and
		// thirdLayout have no getter, so making an icon visible through its getter still leaves it
		// inside invisible parents.
		bottomLayout.setVisibility(View.INVISIBLE);
		
		addView(bottomLayout);
		
		TextView thirdTipTv = new TextView(context);
		LinearLayout.LayoutParams thirdTipTvParam = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		
		thirdTipTvParam.leftMargin = DensityUtil.dip2px(context, 30);
		
		thirdTipTv.setLayoutParams(thirdTipTvParam);
		thirdTipTv.setText(ResourceIds.StringRes.thirdLoginTip);
		thirdTipTv.setTextColor(0xff676767);
		thirdTipTv.setTextSize(16);
		thirdTipTv.setVisibility(View.INVISIBLE);
		
		bottomLayout.addView(thirdTipTv);
		
		LinearLayout thirdLayout = new LinearLayout(context);
		LinearLayout.LayoutParams thirdLayoutParam =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		
		// Places the icon row 30dp from the left to line up with the tip text, with 5dp above and
		// 10dp below.
		thirdLayoutParam.bottomMargin = DensityUtil.dip2px(context, 10);
		thirdLayoutParam.leftMargin = DensityUtil.dip2px(context, 30);
		thirdLayoutParam.topMargin = DensityUtil.dip2px(context, 5);
		
		thirdLayout.setLayoutParams(thirdLayoutParam);
		thirdLayout.setOrientation(LinearLayout.HORIZONTAL);
		thirdLayout.setVisibility(View.INVISIBLE);
		
		bottomLayout.addView(thirdLayout);
		
		/*第三方登录ImageView： iaround登录按钮*/
		iaroundIv = new ImageView(context);
		LinearLayout.LayoutParams iaroundIvParam =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		
		iaroundIv.setLayoutParams(iaroundIvParam);
		iaroundIv.setImageResource(ResourceIds.DrawableIds.iaroundIcon);
		iaroundIv.setVisibility(View.INVISIBLE);
		
		thirdLayout.addView(iaroundIv);
		
		/*第三方登录ImageView： 微博登录按钮*/
		weiboIv = new ImageView(context);
		LinearLayout.LayoutParams weiboIvParam =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		
		// A 15dp gap before each later icon. The first icon has none, so it lines up with the tip
		// text.
		weiboIvParam.leftMargin = DensityUtil.dip2px(context, 15);
		
		weiboIv.setLayoutParams(weiboIvParam);
		weiboIv.setImageResource(ResourceIds.DrawableIds.weiboIcon);
		weiboIv.setVisibility(View.INVISIBLE);
		
		thirdLayout.addView(weiboIv);
		
		/*第三方登录ImageView： QQ登录按钮*/
		qqIv = new ImageView(context);
		LinearLayout.LayoutParams qqIvParam =
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						LayoutParams.WRAP_CONTENT);
		
		qqIvParam.leftMargin = DensityUtil.dip2px(context, 15);
		
		qqIv.setLayoutParams(qqIvParam);
		qqIv.setImageResource(ResourceIds.DrawableIds.qqIcon);
		qqIv.setVisibility(View.INVISIBLE);
		
		thirdLayout.addView(qqIv);
	}
	
	
	/**
	 * Fixed ids used by setId and the BELOW rules. RelativeLayout resolves each rule by id among
	 * siblings, so the ids used in one parent must stay distinct.
	 */
	private static final int pwdLayoutId = 258;
	private static final int pwdEtId = 262;
	private static final int accountCbId = 264;
	private static final int rememberLayoutId = 265;
	private static final int accountLayoutId = 257;
	private static final int loginBtnId = 259;
	private static final int contentLayoutId = 263;
	private static final int spareId256 = 256;
	private static final int spareId272 = 272;
	private static final int accountErrorLayoutId = 273;
	private static final int pwdErrorLayoutId = 274;
	
	
	/* 控件 */
	private EditText accountEt;
	/**
	 * All view fields are assigned only in buildLayout, so they are null until it has run.
	 */
	private EditText pwdEt;
	private TextView forgetPwdTv;
	private Button loginBtn;
	private TextView accountErrorTv;
	private TextView pwdErrorTv;
	
	private CheckBox accountCb;
	
	/*第三方登录标识*/
	private ImageView iaroundIv;
	private ImageView weiboIv;
	private ImageView qqIv;
	
	
	
	/**
	 * 登陆 账号输入框
	 * @return EditText
	 */
	public EditText getAccountEt() {
		// Returns the EditText found inside the inflated input layout, unlike the password field,
		// which is created in code.
		return accountEt;
	}
	
	/**
	 * 登陆 密码输入框
	 * @return EditText
	 */
	public EditText getPwdEt() {
		// Returns the field with the password input type and the single filter set in buildLayout.
		return pwdEt;
	}
	
	/**
	 * 记住账号框：默认 选中、不可见
	 * @return CheckBox
	 */
	public CheckBox getAccountCb() {
		// Returns the box still invisible and checked. Its button drawable was last set to null.
		return accountCb;
	}
	
	
	/**
	 * 登陆 “忘记密码” 按钮
	 * @return TextView
	 */
	public TextView getForgetPwdTv() {
		return forgetPwdTv;
	}
	
	/**
	 * 账号输入错误提示字符
	 * @return TextView
	 */
	public TextView getAccountErrorTv() {
		// Starts INVISIBLE with placeholder text, and its line's space is already reserved in the
		// stack.
		return accountErrorTv;
	}
	
	/**
	 * 密码输入错误提示字符
	 * @return TextView
	 */
	public TextView getPwdErrorTv() {
		// Same setup as the account error text, in the line below the password row.
		return pwdErrorTv;
	}
	
	/**
	 * 登陆按钮
	 * @return Button
	 */
	public Button getLoginBtn() {
		// Its width comes from the screen-width table through loginBtnMarginLeftDP.
		return loginBtn;
	}
	
	/**
	 * 第三方登录ImageView： iaround登录按钮
	 * @return ImageView
	 */
	public ImageView getIaroundIv() {
		// Hidden together with its parent rows, which are not exposed by any getter.
		return iaroundIv;
	}
	
	/**
	 * 第三方登录ImageView： 微博登录按钮
	 * @return ImageView
	 */
	public ImageView getWeiboIv() {
		// Second icon in the bottom row, 15dp after the first.
		return weiboIv;
	}
	
	/**
	 * 第三方登录ImageView： QQ登录按钮
	 * @return ImageView
	 */
	public ImageView getQqIv() {
		// Last icon in the bottom row, also hidden with its parents.
		return qqIv;
	}
}
