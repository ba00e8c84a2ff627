/*
 * Builds, in code, an update prompt on a background panel inset from the screen edges. The panel
 * holds a title bar, a scrollable text area for the update content, a hidden download section, and
 * a bottom row of three buttons whose centre one starts hidden. The download section has a tip
 * line and a progress bar that runs from 0 to 100. The panel's vertical inset comes from the
 * screen height and also feeds the scroll area's margins. Nothing here reacts to taps or progress;
 * the getters expose the widgets so the owning code can set text, visibility and progress.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.cw.platform.ui.NavBar;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;


public class UpdateDialogView extends RelativeLayout {
    /**
     * Both ids are applied with setId. BAR_VIEW_ID is what lets progressLayout be placed BELOW the
     * bar inside the RelativeLayout.
     */
    private static final int BAR_VIEW_ID = 1536;
    private static final int TIP_TV_ID = 1537;

    private Button leftBtn;
    private Button rightBtn;
    private Button centerBtn;
    private TextView tipTv;
    private TextView updateContentTv;

    private LinearLayout progressLayout;
    private ProgressBar downloadBar;

    /**
     * These two constructors leave initViews uncalled, so every widget field stays null.
     */
    public UpdateDialogView(Context context, AttributeSet attrs, int resId) {
        super(context, attrs, resId);
    }

    public UpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateDialogView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int height = ScreenUtil.getScreenHeight(context);

        // All three values are in dip. marginBetween is the panel's side inset, marginHeight is
        // its top and bottom inset, and titleHeight is the bar's gap from the panel top; only
        // marginHeight varies by screen.
        int marginBetween = 10;
        int marginHeight = 20;
        int titleHeight = 30;

        Logger.i("update", "height =" + ScreenUtil.getScreenHeight(context));
        Logger.i("update", "width =" + ScreenUtil.getScreenWidth(context));

        // Vertical margin of the dialog depends on the screen height
        if (height == 800 || height == 854) {
            marginHeight = 120;
        } else if (height == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
            marginHeight = 150;
        } else if (height == 960) {
            marginHeight = 150;
        } else if (height >= 1280) {
            marginHeight = 150;
        } else if (height == 480) {
            marginHeight = 100;
        } else if (height < 480) {
            marginHeight = 80;
        }
        // innerLayout fills this view minus its margins. Its background resource is the dialog's
        // visible frame, and every other child is placed inside it.
        RelativeLayout innerLayout = new RelativeLayout(context);
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        innerLayoutParams.leftMargin = DensityUtil.dip2px(context, marginBetween);
        innerLayoutParams.rightMargin = DensityUtil.dip2px(context, marginBetween);
        innerLayoutParams.topMargin = DensityUtil.dip2px(context, marginHeight);
        innerLayoutParams.bottomMargin = DensityUtil.dip2px(context, marginHeight);
        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        innerLayout.setGravity(Gravity.CENTER_VERTICAL);
        innerLayout.setLayoutParams(innerLayoutParams);
        innerLayout.setBackgroundResource(ResourceIds.DrawableIds.updateDialogBg);
        addView(innerLayout);

        NavBar barView = new NavBar(context);
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The bar is 40dp tall and sits titleHeight, 30dp, below the panel top. Both side buttons
        // are INVISIBLE, so they keep their space but are not shown.
        titleParams.setMargins(0, DensityUtil.dip2px(context, titleHeight), 0, 0);
        barView.setLayoutParams(titleParams);
        barView.getLeftBtn().setVisibility(View.INVISIBLE);
        barView.getRightBtn().setVisibility(View.INVISIBLE);
        barView.getTitleTv().setText("更新");
        barView.setId(BAR_VIEW_ID);
        innerLayout.addView(barView);

        ScrollView scrollView = new ScrollView(context);
        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text area is centred in the panel, with margins measured from the panel rather than
        // the screen. With marginHeight 120 it keeps 150dp clear at the top and 170dp at the
        // bottom; with the default 20 those become 50dp and 70dp.
        scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollViewParams.leftMargin = DensityUtil.dip2px(context, (30));
        scrollViewParams.rightMargin = DensityUtil.dip2px(context, (30));
        scrollViewParams.topMargin = DensityUtil.dip2px(context, (marginHeight + 30));
        scrollViewParams.bottomMargin = DensityUtil.dip2px(context, (marginHeight + 50));
        scrollView.setLayoutParams(scrollViewParams);
        innerLayout.addView(scrollView);

        updateContentTv = new TextView(context);
        // ScrollView is a FrameLayout, so its one child takes FrameLayout.LayoutParams. A
        // WRAP_CONTENT height lets long content grow past the visible area and scroll.
        FrameLayout.LayoutParams updateContentTvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        updateContentTv.setLayoutParams(updateContentTvParams);
        updateContentTv.setTextColor(0xffd6d1a7);
        updateContentTv.setTextSize(18);
        updateContentTv.setGravity(Gravity.CENTER);
        scrollView.addView(updateContentTv);

        progressLayout = new LinearLayout(context);
        LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.leftMargin = DensityUtil.dip2px(context, 10);
        progressLayoutParams.rightMargin = DensityUtil.dip2px(context, 10);
        progressLayoutParams.topMargin = DensityUtil.dip2px(context, 30);
        // progressLayout is placed BELOW the bar through the bar's id, 30dp under it. It starts
        // GONE, so it takes no space until shown. Because it is added after the scroll view, it
        // draws on top wherever the two overlap.
        progressLayoutParams.addRule(RelativeLayout.BELOW, BAR_VIEW_ID);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        progressLayout.setVisibility(GONE);
        innerLayout.addView(progressLayout);

        tipTv = new TextView(context);
        LinearLayout.LayoutParams tipTvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipTvParams.bottomMargin = DensityUtil.dip2px(context, 10);
        tipTv.setGravity(Gravity.CENTER);
        tipTv.setLayoutParams(tipTvParams);
        tipTv.setTextColor(0xffd6d1a7);
        tipTv.setText("下载中...");
        tipTv.setId(TIP_TV_ID);
        tipTv.setTextSize(18);
        progressLayout.addView(tipTv);


        FrameLayout downloadBarLayout = new FrameLayout(context);
        LinearLayout.LayoutParams downloadFlParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        downloadFlParams.leftMargin = DensityUtil.dip2px(context, 30);
        downloadFlParams.rightMargin = DensityUtil.dip2px(context, 30);
        downloadBarLayout.setLayoutParams(downloadFlParams);
        progressLayout.addView(downloadBarLayout);

        // The horizontal style has to be passed at construction as the default style attribute;
        // otherwise the bar is the indeterminate spinning kind and does not show a fill level.
        downloadBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 20));
        downloadBar.setProgressDrawable(context.getResources().getDrawable(ResourceIds.DrawableIds.downloadProgress));
        // The max is 100, so progress is set as a percentage. ProgressBar clamps any value above
        // the max to 100.
        downloadBar.setMax(100);
        downloadBar.setIndeterminate(false);
        downloadBar.setLayoutParams(downloadParams);
        downloadBarLayout.addView(downloadBar);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        // The button row is 40dp tall and aligned to the panel bottom, with 20dp below it and 15dp
        // on each side.
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.bottomMargin = DensityUtil.dip2px(context, 20);
        bottomLayoutParams.leftMargin = DensityUtil.dip2px(context, 15);
        bottomLayoutParams.rightMargin = DensityUtil.dip2px(context, 15);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        innerLayout.addView(bottomLayout);

        // The three buttons are each 100dp by 40dp and are positioned by rules, not by order: left
        // edge, centre and right edge of the row. The centre one starts GONE, so the row first
        // shows only the left and right choices. Showing all three places the centre one between
        // the others without overlap only while the row is at least 300dp wide.
        leftBtn = new Button(context);
        leftBtn.setText("是");
        LayoutParams leftBtnparams = new LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 40));
        leftBtnparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftBtn.setLayoutParams(leftBtnparams);
        leftBtn.setBackgroundResource(ResourceIds.DrawableIds.updateLeftBtnBg);
        leftBtn.setTextColor(Color.WHITE);
        leftBtn.setTextSize(18);
        bottomLayout.addView(leftBtn);

        centerBtn = new Button(context);
        centerBtn.setText("确定");
        LayoutParams centerParams = new LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 40));
        centerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerBtn.setLayoutParams(centerParams);
        centerBtn.setVisibility(View.GONE);
        centerBtn.setBackgroundResource(ResourceIds.DrawableIds.updateBtnBg);
        centerBtn.setTextColor(Color.WHITE);
        centerBtn.setTextSize(18);
        bottomLayout.addView(centerBtn);

        rightBtn = new Button(context);
        rightBtn.setText("否");
        LayoutParams rightBtnparams = new LayoutParams(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 40));
        rightBtnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightBtn.setLayoutParams(rightBtnparams);
        rightBtn.setBackgroundResource(ResourceIds.DrawableIds.updateBtnBg);
        rightBtn.setTextColor(Color.WHITE);
        rightBtn.setTextSize(18);
        bottomLayout.addView(rightBtn);
    }

    public TextView getUpdateContentTv() {
        return updateContentTv;
    }

    public ProgressBar getDownloadBar() {
        return downloadBar;
    }

    public TextView getTipTv() {
        return tipTv;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public Button getCenterBtn() {
        return centerBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public LinearLayout getProgressLayout() {
        return progressLayout;
    }

}
