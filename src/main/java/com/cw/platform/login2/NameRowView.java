/*
 * Builds one list row in code: a wrap-content RelativeLayout with 10dp left, top and bottom
 * margins, holding a single-line black 20sp TextView. Callers set the row's text through
 * getNameTv. Only the single-argument constructor builds the children; the other two constructors
 * leave both fields null.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;

/**
 * 显示一个名称的列表项
 */
public class NameRowView extends RelativeLayout{
	private RelativeLayout contentLayout;
	private TextView nameTv;

	public NameRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NameRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NameRowView(Context context) {
		super(context);
		buildLayout(context);
	}
	
	private void buildLayout(Context context) {
		contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentLayoutLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These margins go through dip2px, so they scale with screen density. For example, 10dp
		// becomes 20px on a device whose scale is 2.
		contentLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
		contentLayoutLP.topMargin = DensityUtil.dip2px(context, 10);
		contentLayoutLP.bottomMargin = DensityUtil.dip2px(context, 10);
		contentLayout.setLayoutParams(contentLayoutLP);
		
		nameTv = new TextView(context);
		LinearLayout.LayoutParams nameTvLayoutLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not dp, so they do not scale with density the way the 10dp
		// margins on contentLayout do.
		nameTvLayoutLP.leftMargin = 10;
		nameTvLayoutLP.topMargin = 10;
		nameTvLayoutLP.bottomMargin = 10;
		nameTv.setLayoutParams(nameTvLayoutLP);
		nameTv.setSingleLine(true);
		nameTv.setTextColor(Color.BLACK);
		nameTv.setTextSize(20);
		contentLayout.addView(nameTv);
		
		addView(contentLayout);
	}
	
	public TextView getNameTv() {
		return nameTv;
	}
	
	public RelativeLayout getContentLayout() {
		return contentLayout;
	}
}
