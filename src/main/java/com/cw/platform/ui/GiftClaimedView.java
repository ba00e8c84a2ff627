/*
 * Builds a light-grey vertical panel with a navigation bar titled "礼包中心" at the top and a large,
 * centred blue message below it saying today's gifts have all been claimed. Both child views are
 * made once in the constructors, and the getters hand them to callers so they can change the
 * message or wire up the bar's buttons.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ScreenUtil;

public class GiftClaimedView extends LinearLayout {

    public GiftClaimedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
	public GiftClaimedView(Context context) {
		super(context);
		initView(context);
	}
	
	private TextView tipTv;
	private LoginNavBar barView;
	
	/**
	 * Builds the children in display order: the bar first, then the message. The vertical
	 * LinearLayout stacks them in that order.
	 */
	private void initView(Context context){
		int screenHeight = ScreenUtil.getScreenHeight(context);
		if (screenHeight == 800) {
		} else if (screenHeight == 854) {
		} else if (screenHeight == 960&&640==ScreenUtil.getScreenWidth(context)) {
		} else if (screenHeight == 960) {
		} else if (screenHeight >= 1280) {
		} else if (screenHeight == 480) {
		}
		setBackgroundColor(0xffdfdfdf);
		setOrientation(VERTICAL);
		
		barView = new LoginNavBar(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
		barView.setLayoutParams(titleParams);
		// INVISIBLE rather than GONE, so the hidden left button still takes up its slot in the
		// bar's layout.
		barView.getLeftBtn().setVisibility(View.INVISIBLE);
		barView.getTitleTv().setText("礼包中心");
		barView.getRightBtn().setVisibility(View.VISIBLE);
		addView(barView);
		
		//1、礼包领取状态
		tipTv=new TextView(context);
		// MATCH_PARENT height makes the message fill all the space left under the bar.
		// Gravity.CENTER then places the text in the middle of that area.
		LinearLayout.LayoutParams tipTvParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tipTv.setLayoutParams(tipTvParams);
		tipTv.setLineSpacing(0, 1.7f);
		tipTv.setTextColor(Color.rgb(0, 102, 255));
		tipTv.setTextScaleX(1.f);
		tipTv.setTextSize(16);
		tipTv.setGravity(Gravity.CENTER);
		tipTv.setText("亲，今天的礼包已领取完了！");
		
		addView(tipTv);
	}

	public TextView getTipTv() {
		return tipTv;
	}
	
	public LoginNavBar getBarView(){
		return barView;
	}
}
