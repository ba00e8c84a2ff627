/*
 * Builds a transparent account panel in code, made of three stacked sections. The first is a row
 * with the account label, the account text, a logo and a message badge. The second is a full-width
 * enter-game button, and the third is a row with an account icon, a service text, and
 * right-aligned switch-account and forgot-password links. buildLayout sizes margins, button height
 * and text width from the screen dimensions, creates each child and keeps it in a field. The
 * getters expose those widgets so the owning code can fill in text and attach listeners.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.ResourceIds.DrawableIds;

/**
 * 账户视图
 */
public class AccountView extends LinearLayout{
    /**
     * These are ids for widgets that a sibling's RIGHT_OF rule refers to. A RelativeLayout
     * resolves such rules only against children of the same layout that carry the id.
     */
    private static final int accountTipId = 263;
    private static final int accountIconId = 266;
    private static final int callServiceId = 11;
    /**
     * 账户
     */
    private TextView accountTv;
    /**
     * 密码
     */
    private EditText pwdEt;
    /**
     * 记住账户
     */
    private CheckBox accountCb;
    /**
     * 忘记密码
     */
    private TextView forgetPwdTv;
    /**
     * 登陆
     */
    private Button loginBtn;
    /**
     * 注册
     */
    private Button registerBtn;

    private ImageView iaroundIv;
    private ImageView weiboIv;
    private ImageView qqIv;
    private RelativeLayout serviceLayout;
    private TextView serviceEt;
    private Button leftBtn;

    private TextView changeTv;
    private TextView forgetTv;
    private TextView callServiceTv;
    private ImageView logoIv;

    private TextView messageTv;
    
	public AccountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

    public AccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
	public AccountView(Context context) {
		super(context);
		buildLayout(context);
	}

	private void buildLayout(Context context) {
		// Sizes are chosen by exact screen pixel height. A height that matches no branch, such as
		// 720, keeps the defaults: 10 dp gaps, a 10 dp top margin, a 40 dp button, forgetMargin 40
		// and accountMargin 1.
		int screenHeight = ScreenUtil.getScreenHeight(context);
		int marginBetween = 10;
		int marginTop = 10;
		int btnHeight = 40;
		int forgetMargin = 40;
		int accountMargin = 1;

		// This is the screen width in pixels divided by five, later passed through dip2px as the
		// account text's maximum width. A 720-pixel-wide screen gives 144.
		int showTextWidth = ScreenUtil.getScreenWidth(context)/5;
		Logger.i("", "textWidth="+showTextWidth);
		if(screenHeight == 800){
			marginBetween = 10;
			marginTop = 15;
			btnHeight = 40;
			forgetMargin = 70;
		}else if(screenHeight == 854){
			marginBetween = 10;
			marginTop = 20;
			btnHeight = 40;
			forgetMargin = 70;
			accountMargin  =10;
		}else if(screenHeight == 960 && 640==ScreenUtil.getScreenWidth(context)){
			marginBetween = 20;
			marginTop = 20;
			btnHeight = 50;
			forgetMargin = 70;
			accountMargin  = 20;
		}else if(screenHeight == 960){
			marginBetween = 20;
			marginTop = 40;
			btnHeight = 50;
			accountMargin  = 20;
		}else if(screenHeight >= 1280){
			marginBetween = 20;
			marginTop = 50;
			btnHeight = 50;
			forgetMargin = 100;
			accountMargin  = 20;
			showTextWidth=ScreenUtil.getScreenWidth(context)/5 - 10;
		}else if(screenHeight == 480){
			marginBetween = 10;
			marginTop = 10;
			btnHeight = 40;
			forgetMargin = 40;
		}
		setBackgroundColor(Color.TRANSPARENT);
		setOrientation(VERTICAL);
		//账户栏目
		RelativeLayout accountInfoLayout = new RelativeLayout(context);		
		// This is the first section, the account row, inset by marginBetween on the left and
		// right.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// dip2px is applied once to each margin, the same as the top margin.
		layoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		layoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		layoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		accountInfoLayout.setGravity(Gravity.CENTER_VERTICAL);		
		accountInfoLayout.setLayoutParams(layoutParams);
		addView(accountInfoLayout);
		
		TextView accountTipTv = new TextView(context);		
		RelativeLayout.LayoutParams accountTipTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountTipTvParams.leftMargin = DensityUtil.dip2px(context, 3);
		accountTipTvParams.addRule(RelativeLayout.CENTER_VERTICAL);	
		accountTipTv.setLayoutParams(accountTipTvParams);
		// The top padding is accountMargin converted to pixels plus 40 raw pixels, so only the
		// accountMargin part scales with density. accountTv below uses the same padding, so the
		// label and the account text line up.
		accountTipTv.setPadding(DensityUtil.dip2px(context, marginBetween), DensityUtil.dip2px(context, accountMargin)+40, 0, 0);
		accountTipTv.setText("账号：");
		accountTipTv.setTextSize(15);
		accountTipTv.setId(accountTipId);
		accountTipTv.setTextColor(Color.parseColor("#d6d1a7"));
		accountInfoLayout.addView(accountTipTv);
		
		accountTv = new TextView(context);		
		RelativeLayout.LayoutParams accountTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountTvParams.leftMargin = DensityUtil.dip2px(context, 3);
		// This rule depends on the label carrying accountTipId; it places the account text
		// immediately to the label's right.
		accountTvParams.addRule(RelativeLayout.RIGHT_OF,accountTipId);
		accountTvParams.addRule(RelativeLayout.CENTER_VERTICAL);		
		accountTv.setLayoutParams(accountTvParams);
		accountTv.setPadding(0, DensityUtil.dip2px(context, accountMargin)+40, 0, 0);
		accountTv.setTextSize(15);
		// The text is multi-line with a maximum width, so a long account name wraps onto further
		// lines once it reaches showTextWidth.
		accountTv.setSingleLine(false);
		accountTv.setMaxWidth(DensityUtil.dip2px(context, showTextWidth));
		accountTv.setTextColor(Color.parseColor("#d6d1a7"));
		accountInfoLayout.addView(accountTv);
		
		logoIv = new ImageView(context);		
		RelativeLayout.LayoutParams logoIvParams = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 55));
		logoIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The logo and the badge both align to the parent's right edge. The logo sits 10 px
		// further in and 10 px lower than the badge. Because the badge is added afterwards, it is
		// drawn over the logo's upper-right corner.
		logoIvParams.setMargins(0, DensityUtil.dip2px(context, accountMargin)+30, DensityUtil.dip2px(context, marginBetween)+10, 0);
		logoIv.setLayoutParams(logoIvParams);
	  	logoIv.setBackgroundResource(DrawableIds.logoBg);
	  	accountInfoLayout.addView(logoIv);
	  	
	  	messageTv = new TextView(context);		
		RelativeLayout.LayoutParams messageIvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageIvParams.setMargins(0, DensityUtil.dip2px(context, accountMargin)+20, DensityUtil.dip2px(context, marginBetween), 0);
		messageTv.setLayoutParams(messageIvParams);
		messageTv.setBackgroundResource(DrawableIds.messageBadgeBg);
		messageTv.setGravity(Gravity.CENTER_HORIZONTAL);
		messageTv.setTextSize(12);
		// The badge starts with the fixed text "2" until the owning code sets it through
		// getMessageTv.
		messageTv.setText("2");
		messageTv.setTextColor(Color.WHITE);
		messageTv.setShadowLayer(1, 0, 1, Color.parseColor("#76e2f6"));
		accountInfoLayout.addView(messageTv);
		
		// This is the second section, a vertical column holding the single enter-game button. The
		// button is btnHeight dp tall and as wide as the screen minus both marginBetween insets.
		LinearLayout btnLayout = new LinearLayout(context);		
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
		btnLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
		btnLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		btnLayout.setLayoutParams(btnLayoutParams);
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		btnLayout.setOrientation(VERTICAL);
		addView(btnLayout);
		// This button is stored as registerBtn and returned by getRegisterBtn, while its label
		// reads 进入游戏.
		registerBtn = new Button(context);
		LinearLayout.LayoutParams registerBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, btnHeight));
		registerBtn.setLayoutParams(registerBtnParams);
		registerBtn.setBackgroundResource(DrawableIds.enterGameBtnBg);
		registerBtn.setText("进入游戏");
		registerBtn.setTextColor(Color.WHITE);
		registerBtn.setTextSize(20);
		registerBtn.setShadowLayer(1, 0, 1,Color.parseColor("#6b1900") );
		btnLayout.addView(registerBtn);
		
		
		// This is the third section, a RelativeLayout with no side margins of its own. The icon
		// and the links set their own horizontal insets.
		RelativeLayout accountLayout =  new RelativeLayout(context);		
		LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		accountLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);		
		accountLayout.setLayoutParams(accountLayoutParams);
		addView(accountLayout);	
		   //账户布局
		
    	ImageView accountIv = new ImageView(context);		
		LayoutParams accountIvParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		accountIv.setLayoutParams(accountIvParams);
		accountIv.setImageResource(DrawableIds.accountIcon);
		// callServiceTv's RIGHT_OF rule looks up this id, so the service text sits to the right of
		// the icon.
		accountIv.setId(accountIconId);
		accountIv.setPadding(DensityUtil.dip2px(context, marginBetween), 33, 0, 0);
		accountLayout.addView(accountIv);	
		callServiceTv = new TextView(context);		
		 RelativeLayout.LayoutParams callServiceTvParams = new RelativeLayout.LayoutParams(
		                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 callServiceTvParams.addRule(RelativeLayout.RIGHT_OF,accountIconId);
         // The 30-pixel top padding here, and the 33 pixels on the icon, are not passed through
         // dip2px, so they stay the same pixel size at every density.
         callServiceTv.setPadding(0, 30, 0, 0);
		 callServiceTv.setLayoutParams(callServiceTvParams);
		 callServiceTv.setTextColor(Color.parseColor("#959395"));
		 callServiceTv.setTextSize(14);
		 callServiceTv.setTextColor(Color.parseColor("#d6d1a7"));
		 callServiceTv.setId(callServiceId);
		 accountLayout.addView(callServiceTv);
		//切换账号
		changeTv = new TextView(context);
		RelativeLayout.LayoutParams changeTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both links align to the right edge and are separated vertically only by their top
		// margins: 15 px for switch-account and forgetMargin px for forgot-password, for example
		// 70 px on an 800-high screen. forgetMargin is used in raw pixels here, not through
		// dip2px.
		changeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		changeTvParams.setMargins(0, 15, DensityUtil.dip2px(context, marginBetween), 0);
		changeTv.setLayoutParams(changeTvParams);
		changeTv.setGravity(Gravity.CENTER_VERTICAL);
		changeTv.setTextSize(14);
		changeTv.setTextColor(Color.parseColor("#d6d1a7"));
		changeTv.setText("切换账号");
		accountLayout.addView(changeTv);
		//忘记密码
		forgetTv = new TextView(context);	
		RelativeLayout.LayoutParams forgetTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		forgetTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetTvParams.setMargins(0, forgetMargin, DensityUtil.dip2px(context, marginBetween), 0);
		forgetTv.setLayoutParams(forgetTvParams);
		forgetTv.setGravity(Gravity.CENTER_HORIZONTAL);
		forgetTv.setTextSize(14);
		forgetTv.setTextColor(Color.parseColor("#d6d1a7"));
		forgetTv.setText("忘记密码");
		accountLayout.addView(forgetTv);
	}

    /**
     * 账户
     */
    public TextView getAccountTv() {
        return accountTv;
    }

    /**
     * 密码
     */
    public EditText getPwdEt() {
        return pwdEt;
    }

    /**
     * 记住账户
     */
    public CheckBox getAccountCb() {
        return accountCb;
    }

    /**
     * 忘记密码
     */
    public TextView getForgetPwdTv() {
        return forgetPwdTv;
    }
   
    /**
     * 登陆
     */
    public Button getLoginBtn() {
        return loginBtn;
    }

    /**
     * 注册
     */
    public Button getRegisterBtn() {
        // Returns the enter-game button built in the second section.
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

    public Button getLeftBtn() {
        return leftBtn;
    }

    /**
     * Returns the switch-account link at the right of the bottom row; it carries no listener until
     * the owning code attaches one.
     */
    public TextView getChangeTv() {
		return changeTv;
	}

	public TextView getForgetTv() {
		return forgetTv;
	}

	public TextView getCallServiceTv() {
		return callServiceTv;
	}

	/**
	 * Returns the badge drawn over the logo, whose text is initially "2".
	 */
	public TextView getMessageTv() {
		return messageTv;
	}

	/**
	 * Returns the 70x55 dp logo at the right end of the account row.
	 */
	public ImageView getLogoIv() {
		return logoIv;
	}
}
