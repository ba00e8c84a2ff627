/*
 * Builds, in code, a transparent panel with a fixed-width popup background holding four share
 * icons in two rows of two, each icon stacked above a white text label. Two margins chosen from
 * the screen height set the popup's side and top spacing; every other size is a fixed dip value.
 * Only the four icons are kept in fields and returned by getters. The labels are local to
 * initViews, so callers can reach the icons but not the labels.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;


public class ShareSelectView extends RelativeLayout {
	
	private ImageView sinaIv;
	private ImageView qqIv;
	private ImageView chatIv;
	private ImageView friendIv;
	
	/**
	 * This constructor skips initViews, leaving all four icon fields null.
	 */
	public ShareSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ShareSelectView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		int height = ScreenUtil.getScreenHeight(context);
		
		// These are the defaults for heights that match no branch, in dip. marginBetween is the
		// popup's left and right margin, and marginTop plus 15 is its top margin.
		int marginBetween = 30;
		int marginTop = 40;
		
		// Margins depend on the screen height
		if(height == 800 || height == 854){
			marginBetween = 25;
			marginTop = 35;
		}else if(height == 960 && 640 == ScreenUtil.getScreenWidth(context)){
			marginBetween = 18;
			marginTop = 30;
		}else if(height == 960){
			marginBetween = 30;
			marginTop = 40;
		}else if(height >= 1280){
			marginBetween = 40;
			marginTop = 65;
		}else if(height <= 480){
			marginBetween = 20;
			marginTop = 30;
		}
		
		this.setBackgroundColor(Color.TRANSPARENT);
		
    	LinearLayout popUpLayout = new LinearLayout(context);
    	// The width is fixed at 270dp, so the margins move the popup rather than resize it. With
    	// no alignment rules it is placed from this view's top-left corner.
    	LinearLayout.LayoutParams plParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(context,270),
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        plParam.leftMargin = DensityUtil.dip2px(context, marginBetween);
        plParam.rightMargin = DensityUtil.dip2px(context, marginBetween);
        plParam.topMargin = DensityUtil.dip2px(context, marginTop+15);
        popUpLayout.setLayoutParams(plParam);
        // This background resource is the only visible backdrop, since this view itself is
        // transparent.
        popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.sharePopupBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);
        addView(popUpLayout);
        
        LinearLayout firstLayout = new LinearLayout(context);
        LayoutParams firstLayoutParam = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        firstLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        firstLayout.setLayoutParams(firstLayoutParam);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(firstLayout);
        
        // First row: the sinaLayout cell, then the qqLayout cell. Each cell is a vertical
        // LinearLayout with its icon above its label.
        LinearLayout sinaLayout = new LinearLayout(context);
        LinearLayout.LayoutParams sinaLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        sinaLayout.setLayoutParams(sinaLayoutParams);
        sinaLayout.setOrientation(LinearLayout.VERTICAL);
        firstLayout.addView(sinaLayout);
        sinaIv = new ImageView(context);
        LinearLayout.LayoutParams sinaIvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        // The icon's 20dp left margin and the label's 30dp left margin are set separately, putting
        // the label 10dp further right than the icon. Change them together to keep the pair lined
        // up.
        sinaIvParams.leftMargin = DensityUtil.dip2px(context, 20);
        sinaIv.setLayoutParams(sinaIvParams);
        sinaIv.setImageResource(ResourceIds.DrawableIds.shareSinaIcon);
        sinaLayout.addView(sinaIv);
        TextView sinaTv = new TextView(context);
        LinearLayout.LayoutParams sinaTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        sinaTvParams.leftMargin = DensityUtil.dip2px(context, 30);
        sinaTv.setLayoutParams(sinaTvParams);
        sinaTv.setTextColor(Color.WHITE);
        sinaTv.setTextSize(16);
        sinaTv.setText(context.getString(ResourceIds.StringRes.shareSina).toString());
        sinaTv.setGravity(Gravity.CENTER_VERTICAL);
        sinaLayout.addView(sinaTv);
        
        LinearLayout qqLayout = new LinearLayout(context);
        LinearLayout.LayoutParams qqLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        qqLayout.setLayoutParams(qqLayoutParams);
        qqLayout.setOrientation(LinearLayout.VERTICAL);
        qqLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstLayout.addView(qqLayout);
        qqIv = new ImageView(context);
        LinearLayout.LayoutParams qqIvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        // The qq cell's 40dp left margin, twice the first cell's, forms the gap between the two
        // columns, and it adds a 20dp right margin. Its label again sits 10dp right of its icon,
        // 50 against 40.
        qqIvParams.leftMargin = DensityUtil.dip2px(context, 40);
        qqIvParams.rightMargin = DensityUtil.dip2px(context, 20);
        qqIv.setLayoutParams(qqIvParams);
        qqIv.setImageResource(ResourceIds.DrawableIds.shareQqIcon);
        qqLayout.addView(qqIv);
        TextView qqTv = new TextView(context);
        LinearLayout.LayoutParams qqTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        qqTvParams.leftMargin = DensityUtil.dip2px(context, 50);
        qqTvParams.rightMargin = DensityUtil.dip2px(context, 20);
        qqTv.setLayoutParams(qqTvParams);
        qqTv.setTextColor(Color.WHITE);
        qqTv.setTextSize(16);
        qqTv.setText(context.getString(ResourceIds.StringRes.shareQq).toString());
        qqTv.setGravity(Gravity.CENTER_VERTICAL);
        qqLayout.addView(qqTv);
        
        // The second row sits 10dp below the first and repeats the pattern, with the chat cell and
        // then the friend cell.
        LinearLayout secondLayout = new LinearLayout(context);
        LayoutParams secondLayoutParam = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondLayoutParam.topMargin = DensityUtil.dip2px(context, 10);
        secondLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        secondLayout.setLayoutParams(secondLayoutParam);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(secondLayout);
        
        LinearLayout chatLayout = new LinearLayout(context);
        LinearLayout.LayoutParams chatLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        chatLayout.setLayoutParams(chatLayoutParams);
        // LEFT gravity here and RIGHT gravity on friendLayout align each cell's icon and label
        // toward opposite sides of their cells.
        chatLayout.setGravity(Gravity.LEFT);
        chatLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.addView(chatLayout);
        chatIv = new ImageView(context);
        LinearLayout.LayoutParams chatIvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        chatIvParams.leftMargin = DensityUtil.dip2px(context, 20);
        chatIv.setLayoutParams(chatIvParams);
        chatIv.setImageResource(ResourceIds.DrawableIds.shareChatIcon);
        chatLayout.addView(chatIv);
        TextView chatTv = new TextView(context);
        LinearLayout.LayoutParams chatTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        // The label's 23dp offset is only 3dp past the icon's 20dp, smaller than the first row's
        // 10dp. CENTER_HORIZONTAL gravity also centres the text within its own width.
        chatTvParams.leftMargin = DensityUtil.dip2px(context, 23);
        chatTv.setLayoutParams(chatTvParams);
        chatTv.setTextColor(Color.WHITE);
        chatTv.setTextSize(16);
        chatTv.setText(context.getString(ResourceIds.StringRes.shareChat).toString());
        chatTv.setGravity(Gravity.CENTER_HORIZONTAL);
        chatLayout.addView(chatTv);
        
        LinearLayout friendLayout = new LinearLayout(context);
        LinearLayout.LayoutParams friendLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        friendLayout.setGravity(Gravity.RIGHT);
        friendLayout.setOrientation(LinearLayout.VERTICAL);
        friendLayout.setLayoutParams(friendLayoutParams);
        secondLayout.addView(friendLayout);
        friendIv = new ImageView(context);
        LinearLayout.LayoutParams friendIvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT);
        friendIvParams.leftMargin = DensityUtil.dip2px(context, 40);
        friendIvParams.rightMargin = DensityUtil.dip2px(context, 20);
        friendIv.setLayoutParams(friendIvParams);
        friendIv.setImageResource(ResourceIds.DrawableIds.shareFriendIcon);
        friendLayout.addView(friendIv);
        TextView friendTv = new TextView(context);
        LinearLayout.LayoutParams friendTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);
        // The label's 58dp offset sits 18dp past the icon's 40dp, larger than the 10dp used in the
        // first row.
        friendTvParams.leftMargin = DensityUtil.dip2px(context, 58);
        friendTvParams.rightMargin = DensityUtil.dip2px(context, 20);
        friendTv.setLayoutParams(friendTvParams);
        friendTv.setTextColor(Color.WHITE);
        friendTv.setTextSize(16);
        friendTv.setText(context.getString(ResourceIds.StringRes.shareFriend).toString());
        friendTv.setGravity(Gravity.CENTER_VERTICAL);
        friendLayout.addView(friendTv);
	}
	
	/**
	 * Each getter returns the icon built by initViews, or null when the two-argument constructor
	 * was used.
	 */
	public ImageView getSinaIv() {
		return sinaIv;
	}

	public ImageView getQqIv() {
		return qqIv;
	}

	public ImageView getChatIv() {
		return chatIv;
	}

	public ImageView getFriendIv() {
		return friendIv;
	}
	
}
