/*
 * Builds, entirely in code, the screen shown for a forgotten account or password. The screen is a
 * vertical stack: a 40dp navigation bar, a column of two full-width 40dp buttons, and a tip line
 * containing a tappable phone link. initViews creates every child once, after it has picked three
 * margin sizes from the screen width. No listeners are attached here. The getters hand the back
 * button, both action buttons, the tip line, the title and the bar to the owning code, which sets
 * behaviour and decides when the tip becomes visible.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class ForgetPwdView extends LinearLayout {
    private LoginNavBar barView;
    private Button backBtn;
    private Button retrieveBtn;
    private Button resetBtn;
    private TextView tipsTv;
    private TextView titleTv;

    /**
     * Only the one-argument constructor below calls initViews, so an instance made through this
     * one has no children and every getter returns null.
     */
    public ForgetPwdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ForgetPwdView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        Logger.i("1111111111111111", "width=" + width);
        Logger.i("1111111111111111", "height=" + height);

        // These are the defaults, in dip, for any width not matched below. topMargin spaces each
        // action button from the element above it, btnMargin insets the button column on both
        // sides, and tipsTopMargin spaces the tip line below the column.
        int topMargin = 40;
        int btnMargin = 140;
        int tipsTopMargin = 15;

        // Margins depend on the screen width
        if (width == 800 || width == 854) {
            topMargin = 60;
            btnMargin = 170;
            tipsTopMargin = 30;
        } else if (width == 960 && 640 == ScreenUtil.getScreenHeight(context)) {
            topMargin = 70;
            btnMargin = 190;
            tipsTopMargin = 30;
        } else if (width == 960) {
            topMargin = 70;
            btnMargin = 190;
            tipsTopMargin = 30;
        } else if (width >= 1280) {
            topMargin = 70;
            btnMargin = 210;
            tipsTopMargin = 40;
        } else if (width == 480) {
            topMargin = 50;
            btnMargin = 140;
            tipsTopMargin = 25;
        }

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        barView = new LoginNavBar(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        barView.setLayoutParams(titleParams);
        backBtn = barView.getLeftBtn();
        titleTv = barView.getTitleTv();
        barView.getLeftBtn().setTextSize(14);
        // INVISIBLE hides the right button but keeps its space in the bar.
        barView.getRightBtn().setVisibility(View.INVISIBLE);
        barView.getTitleTv().setText(
                context.getString(ResourceIds.StringRes.forgetTitle).toString());
        addView(barView);

        LinearLayout middleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // btnMargin is applied equally on both sides to narrow the column. For example, a width of
        // 800 gives 170dp on each side, so both buttons end up 340dp narrower than this view.
        lyParams.leftMargin = DensityUtil.dip2px(context, btnMargin);
        lyParams.rightMargin = DensityUtil.dip2px(context, btnMargin);
        middleLayout.setLayoutParams(lyParams);
        middleLayout.setGravity(Gravity.CENTER_VERTICAL);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        addView(middleLayout);

        retrieveBtn = new Button(context);
        LinearLayout.LayoutParams retrieveBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        // Both buttons use the same topMargin, so the gap above the first button equals the gap
        // between the two.
        retrieveBtnParams.topMargin = DensityUtil.dip2px(context, topMargin);
        retrieveBtn.setLayoutParams(retrieveBtnParams);
        retrieveBtn.setBackgroundResource(ResourceIds.DrawableIds.forgetAccountBtnBg);
        retrieveBtn.setText(context.getString(ResourceIds.StringRes.forgetAccount)
                .toString());
        retrieveBtn.setTextColor(Color.WHITE);
        retrieveBtn.setTextSize(18);
        middleLayout.addView(retrieveBtn);

        resetBtn = new Button(context);
        LinearLayout.LayoutParams resetBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        resetBtnParams.topMargin = DensityUtil.dip2px(context, topMargin);
        resetBtn.setLayoutParams(resetBtnParams);
        resetBtn.setBackgroundResource(ResourceIds.DrawableIds.forgetPwdBtnBg);
        resetBtn.setText(context.getString(ResourceIds.StringRes.forgetPwd)
                .toString());
        resetBtn.setTextColor(Color.WHITE);
        resetBtn.setTextSize(18);
        middleLayout.addView(resetBtn);

        tipsTv = new TextView(context);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsParams.topMargin = DensityUtil.dip2px(context, tipsTopMargin);
        // INVISIBLE, not GONE: the tip keeps its height below the buttons, so making it visible
        // later does not change the layout.
        tipsTv.setVisibility(View.INVISIBLE);
        tipsTv.setLayoutParams(tipsParams);
        tipsTv.setTextColor(0xFF959395);
        SpannableString sp = new SpannableString(context.getString(
                ResourceIds.StringRes.callService).toString());
        // All three spans share the range 10 to 14, end exclusive, so characters 10 through 13 of
        // the callService string are underlined, coloured and linked. The string must have at
        // least 14 characters or setSpan throws IndexOutOfBoundsException.
        sp.setSpan(new UnderlineSpan(), 10, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(0xFF2364A5), 10, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new URLSpan("tel:01234567890"), 10, 14,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsTv.setTextSize(16);
        tipsTv.setText(sp);
        // Without LinkMovementMethod the TextView does not pass taps to the URLSpan, and the link
        // would not open.
        tipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        tipsTv.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tipsTv);
    }

    public Button getBackBtn() {
        return backBtn;
    }

    public Button getforgetAccountBtn() {
        return retrieveBtn;
    }

    public Button getforgetPwdBtn() {
        return resetBtn;
    }

    public TextView getcallServiceTv() {
        return tipsTv;
    }

    public TextView gettitleTv() {
        return titleTv;
    }

    public LoginNavBar getBarView() {
        return barView;
    }

}
