/*
 * Builds a tile that shows an icon with a small grey label centred under it, inside a 60 dp-high
 * row. The row is centred vertically in the tile. Nothing is filled in here. Callers use the
 * getters to set the image and the text, or to style or listen on the row itself.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;

public class GiftItemView extends RelativeLayout {

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
	public GiftItemView(Context context) {
		super(context);
		initView(context);
	}
	
	private static final int ICON_ID=0x200;
	private RelativeLayout typeLayout;
	private TextView contentTv;
	private ImageView contentIv;
	
	/**
	 * The row is added to the tile first, and the icon and then the label are added into the row.
	 * The label must come after the icon's id is set, because its BELOW rule refers to that id.
	 */
	private void initView(Context context){
		setGravity(Gravity.CENTER_VERTICAL);
		//1、礼包类型
		//1-1、类型布局
		typeLayout=new RelativeLayout(context);
		// Inside a RelativeLayout subclass, LayoutParams means RelativeLayout.LayoutParams. That
		// is what makes addRule available for centring the row in this tile.
		LayoutParams typeLayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 60));
		typeLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		// Gravity on the row centres its content as a group, so the icon and label stack sits in
		// the middle of the 60 dp height.
		typeLayout.setGravity(Gravity.CENTER_VERTICAL);
		typeLayout.setLayoutParams(typeLayoutParams);
		this.addView(typeLayout);

		//1、小图标显示
		contentIv=new ImageView(context);
		// WRAP_CONTENT lets the icon take the size of whatever drawable the caller sets later, and
		// CENTER_HORIZONTAL keeps it centred.
		LayoutParams contentIvParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentIvParams.addRule(CENTER_HORIZONTAL, TRUE);
		contentIv.setLayoutParams(contentIvParams);
		// The fixed id lets the label's BELOW rule find the icon, so it must stay unique among
		// typeLayout's children.
		contentIv.setId(ICON_ID);
		typeLayout.addView(contentIv);
		
		//1、文字
		contentTv=new TextView(context);
		// The label spans the full width, so the CENTER_HORIZONTAL gravity on the next lines
		// centres the text within it.
		LayoutParams contentTvParams= new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		contentTvParams.addRule(BELOW, ICON_ID);
		contentTvParams.addRule(CENTER_HORIZONTAL, TRUE);
		contentTv.setLayoutParams(contentTvParams);
		contentTv.setGravity(Gravity.CENTER_HORIZONTAL);
		contentTv.setTextSize(12.f);
		// An opaque ARGB grey, with alpha 0xff.
		contentTv.setTextColor(0xff525252);
		typeLayout.addView(contentTv);
	}

	public TextView getContentTv() {
		return contentTv;
	}

	public ImageView getContentIv() {
		return contentIv;
	}

	public RelativeLayout getTypeLayout() {
		return typeLayout;
	}
}
