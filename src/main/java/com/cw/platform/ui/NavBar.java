/*
 * Builds a title bar in code with every child inside one full-size inner RelativeLayout: a left
 * button, a centred title with an arrow image on each side, and a small right button. The arrows
 * are anchored to the title through its view id, so they follow the title's edges as its text
 * changes width. Only the single-argument constructor builds the children, and callers reach the
 * buttons and title through the getters.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class NavBar extends RelativeLayout {

    /**
     * Fixed view ids set on the left button and the title; the title's id is the anchor for the
     * arrow rules.
     */
    private static final int LEFT_BTN_ID = 264;
    private static final int TITLE_ID = 265;
    private Button leftBtn;
    private TextView titleTv;
    private Button rightBtn;

    /**
     * Builds no children, so the getters return null for instances created by this or the
     * AttributeSet constructor.
     */
    public NavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        ScreenUtil.getScreenWidth(context);
        // 标题栏左右箭头与标题之间的间距
        int betweenWidth = 5;

        /**
         * 基础布局
         */
        RelativeLayout bgLayout = new RelativeLayout(context);
        // The inner LayoutParams is RelativeLayout's type, which fits bgLayout, the parent that
        // every view below is added to.
        LayoutParams lpBg = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        bgLayout.setLayoutParams(lpBg);

        /**
         * 标题栏左侧按钮返回
         * */
        leftBtn = new Button(context);
        LayoutParams lpLeftBtn = new LayoutParams(
                DensityUtil.dip2px(context, 70),
                DensityUtil.dip2px(context, 25));
        // No horizontal rule is given, so RelativeLayout places the button at its left edge,
        // centred vertically.
        lpLeftBtn.addRule(CENTER_VERTICAL);
        leftBtn.setLayoutParams(lpLeftBtn);
        leftBtn.setBackgroundResource(ResourceIds.DrawableIds.navLeftBtnBg);
        // The int overload of setText treats its argument as a string resource id.
        leftBtn.setText(ResourceIds.StringRes.navLeftBtnText);
        leftBtn.setPadding(10, 0, 0, 0);
        leftBtn.setMinWidth(DensityUtil.dip2px(context, 70));
        leftBtn.setTextColor(0xffd6d1a7);
        leftBtn.setTextSize(16);
        leftBtn.setId(LEFT_BTN_ID);

        bgLayout.addView(leftBtn);

        /**
         * 标题
         */
        titleTv = new TextView(context);
        LayoutParams lpTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(CENTER_IN_PARENT);
        titleTv.setLayoutParams(lpTitle);
        titleTv.setTextSize(18);
        titleTv.setTextColor(0xfffdae13);
        titleTv.setGravity(14);
        // Must be set before layout runs, because both arrows resolve LEFT_OF and RIGHT_OF against
        // this id.
        titleTv.setId(TITLE_ID);

        bgLayout.addView(titleTv);

        /**
         * 标题栏左侧箭头
         */
        ImageView leftPointIv = new ImageView(context);
        LayoutParams lpLeftPoint = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLeftPoint.addRule(CENTER_VERTICAL);
        // setMargins takes pixels, so the betweenWidth gap is 5 px on every screen. For a 100 px
        // title centred on a 480 px bar (190 to 290), this arrow's right edge lands at 185.
        lpLeftPoint.addRule(LEFT_OF, TITLE_ID);
        lpLeftPoint.setMargins(0, 0, betweenWidth, 0);
        leftPointIv.setLayoutParams(lpLeftPoint);
        leftPointIv.setBackgroundResource(ResourceIds.DrawableIds.navTitleLeftArrow);

        bgLayout.addView(leftPointIv);

        /**
         * 标题栏右侧箭头
         */
        ImageView rightPointIv = new ImageView(context);
        LayoutParams lpRightPoint = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpRightPoint.addRule(CENTER_VERTICAL);
        lpRightPoint.addRule(RIGHT_OF, TITLE_ID);
        // Mirrors the left arrow: it starts 5 px past the title's right edge, at 295 in the same
        // example.
        lpRightPoint.setMargins(betweenWidth, 0, 0, 0);
        rightPointIv.setLayoutParams(lpRightPoint);
        rightPointIv.setBackgroundResource(ResourceIds.DrawableIds.navTitleRightArrow);

        bgLayout.addView(rightPointIv);

        /**
         * 标题栏右侧按钮
         * */
        rightBtn = new Button(context);
        LayoutParams lpRightBtn = new LayoutParams(
                DensityUtil.dip2px(context, 25),
                DensityUtil.dip2px(context, 25));
        lpRightBtn.addRule(ALIGN_PARENT_RIGHT);
        lpRightBtn.addRule(ALIGN_TOP, -1);
        rightBtn.setLayoutParams(lpRightBtn);
        rightBtn.setMinWidth(DensityUtil.dip2px(context, 70));
        rightBtn.setBackgroundResource(ResourceIds.DrawableIds.navRightBtnBg);
        // Draws a shadow with a 1 px radius, offset 1 px downward, under the button's text.
        rightBtn.setShadowLayer(1, 0, 1, 0xff76e2f6);
        rightBtn.setTextColor(0xff013c6b);

        bgLayout.addView(rightBtn);

        // Only bgLayout is added to NavBar itself; every other view reaches the screen through it.
        addView(bgLayout);
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

}
