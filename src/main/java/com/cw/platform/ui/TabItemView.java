/*
 * Builds one tab cell as a vertical stack: a fixed-size icon area with a count badge at its
 * top-right corner, and a name label under it. initViews, called from both constructors, sizes
 * every part in dip and starts with the badge image and badge number hidden. Callers fill in the
 * icon, the name and the badge through the getters, and must turn the badge's visibility on
 * themselves.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

public class TabItemView extends LinearLayout
{
    private TextView countTv;

    private ImageView countIv;

    private ImageView iconIv;

    private TextView tabNameTv;

    private RelativeLayout iconLayout;

    private RelativeLayout countLayout;

    public TabItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public TabItemView(Context context)
    {
        super(context);

        initViews(context);
    }

    private void initViews(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);
        /**
         * 图标布局
         */
        // 图标布局
        iconLayout = new RelativeLayout(context);
        // A 60 x 40 dip box placed 17 dip from the left. The name label below uses the same width
        // and left margin, so icon and name share one column.
        LayoutParams iconLayoutParams =
            new LayoutParams(DensityUtil.dip2px(context, 60),
                DensityUtil.dip2px(context, 40));
        iconLayoutParams.leftMargin = DensityUtil.dip2px(context, 17);
        iconLayout.setLayoutParams(iconLayoutParams);

        // 图标
        iconIv = new ImageView(context);
        RelativeLayout.LayoutParams iconIvParams =
            new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 40),
                DensityUtil.dip2px(context, 40));
        // The 40 dip icon centered in the 60 dip wide box spans dip 10 to 50 horizontally.
        iconIvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        iconIv.setLayoutParams(iconIvParams);
        iconLayout.addView(iconIv);

        // 数字角标
        countLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams countParams =
            new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 25),
                DensityUtil.dip2px(context, 25));
        // The 25 dip badge pinned right spans dip 35 to 60, so it overlaps the icon's right 15
        // dip. Because it is added after iconIv, it is drawn on top of the icon.
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        countParams.topMargin = DensityUtil.dip2px(context, 3);
        countLayout.setLayoutParams(countParams);

        // 背景
        countIv = new ImageView(context);
        RelativeLayout.LayoutParams countIvParams =
            new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 25),
                DensityUtil.dip2px(context, 25));
        countIv.setLayoutParams(countIvParams);
        countIv.setImageResource(ResourceIds.DrawableIds.countIcon);
        // The badge background and the number both start GONE; a caller must show both for a count
        // to appear.
        countIv.setVisibility(View.GONE);
        countLayout.addView(countIv);

        // 角标上的数字
        countTv = new TextView(context);
        RelativeLayout.LayoutParams countTvParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the number on both axes within the 25 dip badge, so it sits over the middle of
        // countIv.
        countTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        countTvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        countTv.setLayoutParams(countTvParams);
        countTv.setTextColor(0xFFFFFFFF);
        countTv.setVisibility(View.GONE);
        countLayout.addView(countTv);

        iconLayout.addView(countLayout);
        addView(iconLayout);

        /**
         * 名字布局
         */
        tabNameTv = new TextView(context);
        LayoutParams tabTvParams =
            new LayoutParams(DensityUtil.dip2px(context, 60),
                LayoutParams.WRAP_CONTENT);
        // A 5 dip top margin separates the label from the icon area. The width and left margin
        // match iconLayout, and CENTER_HORIZONTAL gravity centers the text under the icon.
        tabTvParams.leftMargin = DensityUtil.dip2px(context, 17);
        tabTvParams.topMargin = DensityUtil.dip2px(context, 5);
        tabTvParams.bottomMargin = DensityUtil.dip2px(context, 2);
        tabNameTv.setLayoutParams(tabTvParams);
        tabNameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        tabNameTv.setTextColor(0xFF2364A5);
        addView(tabNameTv);
    }

    public ImageView getCountIv()
    {
        return countIv;
    }

    public ImageView getIconIv()
    {
        return iconIv;
    }

    public TextView getTabNameTv()
    {
        return tabNameTv;
    }

    public RelativeLayout getIconLayout()
    {
        return iconLayout;
    }

    public TextView getCountTv()
    {
        return countTv;
    }

    public RelativeLayout getCountLayout()
    {
        return countLayout;
    }

}
