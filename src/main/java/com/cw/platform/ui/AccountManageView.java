/*
 * Builds an account-management screen entirely in code: a navigation bar on top, then a vertical
 * column of three full-width buttons for changing the password, security and logout. buildLayout
 * picks the top and side margins from the screen size, creates every child and stores it in a
 * field. The getters hand those widgets to the owning code, which attaches the click handling.
 * Only the Context-only constructor calls buildLayout, so the widgets exist only when the view is
 * created that way.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;

/**
 * 账户管理视图
 */
public class AccountManageView extends LinearLayout {
    /**
     * 导航栏
     */
    private LoginNavBar barView;
    /**
     * 返回键
     */
    private Button backBtn;
    /**
     * 标题
     */
    private TextView titleTv;
    /**
     * 修改密码
     */
    private Button changPwdBtn;
    /**
     * 安全按钮
     */
    private Button securityBtn;
    /**
     * 注销
     */
    private Button logoutBtn;
    
    private TextView callServiceTv;

    public AccountManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountManageView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
    	
    	// Margins are in dp and are chosen by exact screen pixel height. A height that matches no
    	// branch, such as 720 or 1024, keeps the defaults of 40 dp on top and 60 dp at the sides.
    	int screenHeight = ScreenUtil.getScreenHeight(context);
    	int marginTop = 40;
    	int btnMargin = 60;

    	if(screenHeight == 800 ||screenHeight == 854){
    		marginTop = 50;
    		btnMargin = 60;
    	}else if(screenHeight == 960 && 640==ScreenUtil.getScreenWidth(context)){
    		marginTop = 30;
    		btnMargin = 60;
    	}else if(screenHeight == 960){
    		marginTop = 60;
    		btnMargin = 65;
    	}else if(screenHeight >= 1280){
    		marginTop = 75;
    		btnMargin = 80;
    	}else if(screenHeight <= 480){
    		marginTop = 40;
    		btnMargin = 50;
    	}
        setBackgroundColor(Color.parseColor("#DFDFDF"));
        setOrientation(VERTICAL);
        //标题导航栏
        barView = new LoginNavBar(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        barView.setLayoutParams(titleParams);
        // The back and title widgets are taken from the bar itself, so getBackBtn and gettitleTv
        // return the bar's own children.
        backBtn = barView.getLeftBtn();
        titleTv = barView.getTitleTv();
        barView.getLeftBtn().setTextSize(14);
        // INVISIBLE rather than GONE keeps the right button's space, so the bar's layout still
        // reserves room on both sides of the title.
        barView.getRightBtn().setVisibility(Button.INVISIBLE);
        barView.getTitleTv().setText(StringRes.accountManageTitle);
        addView(barView);

        LinearLayout btnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // btnMargin sets both side insets of the button column. Every button inside is
        // MATCH_PARENT, so each is as wide as the screen minus twice this margin.
        btnLayoutParams.leftMargin = DensityUtil.dip2px(context, btnMargin);
        btnLayoutParams.rightMargin = DensityUtil.dip2px(context, btnMargin);
        btnLayoutParams.topMargin = DensityUtil.dip2px(context, marginTop);
        btnLayout.setLayoutParams(btnLayoutParams);
        btnLayout.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout.setOrientation(VERTICAL);
        addView(btnLayout);
        
        changPwdBtn = new Button(context);
        LinearLayout.LayoutParams changPwdBtnBtnParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
        changPwdBtn.setLayoutParams(changPwdBtnBtnParams);
        changPwdBtn.setBackgroundResource(DrawableIds.optionBtnBg);
        changPwdBtn.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.changePwdIcon, 0, 0, 0);
        changPwdBtn.setGravity(Gravity.CENTER_VERTICAL);
        changPwdBtn.setPadding(DensityUtil.dip2px(context, 20), 0, 0, 0);
        changPwdBtn.setText(context.getString(StringRes.changePwd).toString());
        changPwdBtn.setCompoundDrawablePadding(DensityUtil.dip2px(context, 35));
        changPwdBtn.setTextColor(Color.WHITE);
        changPwdBtn.setTextSize(18);
        btnLayout.addView(changPwdBtn);
		
		 securityBtn = new Button(context);
        LinearLayout.LayoutParams securityBtnParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
        // The gap between buttons is btnMargin minus 15 dp, for example 45 dp for the default 60,
        // or 65 dp on screens 1280 or taller. The first button needs no gap because the column's
        // own top margin already spaces it from the bar.
        securityBtnParams.topMargin = DensityUtil.dip2px(context, btnMargin-15);
        securityBtn.setLayoutParams(securityBtnParams);
        securityBtn.setBackgroundResource(DrawableIds.optionBtnBg);
        securityBtn.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.securityIcon, 0, 0, 0);
        securityBtn.setGravity(Gravity.CENTER_VERTICAL);
        securityBtn.setText(context.getString(StringRes.security).toString());
        securityBtn.setPadding(DensityUtil.dip2px(context, 20), 0, 0, 0);
        securityBtn.setCompoundDrawablePadding(DensityUtil.dip2px(context, 35));
        securityBtn.setTextColor(Color.WHITE);
        securityBtn.setTextSize(18);
        btnLayout.addView(securityBtn);
        
		logoutBtn = new Button(context);
        LinearLayout.LayoutParams logoutBtnParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
        logoutBtnParams.topMargin = DensityUtil.dip2px(context, btnMargin-15);
        logoutBtn.setLayoutParams(logoutBtnParams);
        // Logout keeps the size, padding and text style of the other two buttons but uses its own
        // background drawable.
        logoutBtn.setBackgroundResource(DrawableIds.logoutBtnBg);
        logoutBtn.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.logoutIcon, 0, 0, 0);
        logoutBtn.setGravity(Gravity.CENTER_VERTICAL);
        logoutBtn.setText(context.getString(StringRes.logout).toString());
        logoutBtn.setPadding(DensityUtil.dip2px(context, 20), 0, 0, 0);
        logoutBtn.setCompoundDrawablePadding(DensityUtil.dip2px(context, 35));
        logoutBtn.setTextColor(Color.WHITE);
        logoutBtn.setTextSize(18);
        btnLayout.addView(logoutBtn);

    }

    /**
     * Returns the navigation bar's left button; the owning code sets its listener to act as the
     * back action for this screen.
     */
    public Button getBackBtn() {
        return backBtn;
    }

    public Button getChangPwdBtn() {
        return changPwdBtn;
    }

    public Button getSecurityBtn() {
	    return securityBtn;
	}
    
    public Button getLogoutBtn() {
        return logoutBtn;
    }

	public TextView getcallServiceTv() {
		return callServiceTv;
	}
	public TextView gettitleTv() {
		return titleTv;
	}
	
	public LoginNavBar getBarView() {
		return barView;
	}
    
}
