/*
 * Group header row of the download manager, laid out horizontally as a 24dp icon, a single-line
 * name and a 16dp arrow, with a 40dp minimum height and 10dp side padding. The views are created
 * empty; the owner sets the icon, the text and the arrow image through the getters.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;

/**
 * 下载管理分组标题：分组图标、分组名（含数量）、右侧展开/收起箭头。
 */
public class DownloadGroupLayout extends LinearLayout {
    private ImageView titleTipIv;
    private TextView nameTv;
    private ImageView expandIv;

    public DownloadGroupLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFEFEFEF);
        int side = DensityUtil.dip2px(context, 10);
        setPadding(side, 0, side, 0);
        setMinimumHeight(DensityUtil.dip2px(context, 40));

        titleTipIv = new ImageView(context);
        int icon = DensityUtil.dip2px(context, 24);
        addView(titleTipIv, new LayoutParams(icon, icon));

        nameTv = new TextView(context);
        nameTv.setTextColor(0xFF333333);
        nameTv.setTextSize(16f);
        nameTv.setSingleLine(true);
        // Width 0 with weight 1 gives the name all leftover space, which pushes the arrow to the
        // right edge.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = side;
        addView(nameTv, nameParams);

        expandIv = new ImageView(context);
        int arrow = DensityUtil.dip2px(context, 16);
        addView(expandIv, new LayoutParams(arrow, arrow));
    }

    public ImageView getTitleTipIv() {
        return titleTipIv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public ImageView getExpandIv() {
        return expandIv;
    }
}
