/*
 * Builds in code a full-screen vertical form: a nav bar whose left button is kept for the caller,
 * an account field taken from an inflated layout resource, a phone field, a row with a hidden tick
 * label beside a get-code button, a numeric code field capped at five characters, and a confirm
 * button on the right. setupViews first picks side and top spacing from the screen height, then
 * adds each row directly to this LinearLayout so they stack in the order added. Only the
 * one-argument constructor calls setupViews; the class attaches no listeners and callers wire
 * behaviour through the getters.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.MaxLengthInputFilter;

/**
 * Every widget field is assigned once in setupViews; they stay null when the view comes from the
 * two-argument constructor.
 */
public class PhoneRegisterView extends LinearLayout {
    private EditText accountEt;
    private EditText phoneEt;
    private TextView tickTv;
    private Button   codeBtn;
    private EditText codeEt;
    private Button   sureBtn;
    private Button leftBtn;

    /**
     * XML constructor; it builds no children, so all getters return null for instances made this
     * way.
     */
    public PhoneRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Programmatic constructor; runs setupViews so the fields exist before any getter is used.
     */
    public PhoneRegisterView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Spacing keys off screen height here, where the popup password view keys off width.
        int height = ScreenUtil.getScreenHeight(context);

        // Defaults, kept for heights no branch matches (for example 720): 30 dp side margins and
        // 40 dp top gaps.
        int roudDis = 30;
        int roudTop = 40;
        // Branches run in order, so 800, 854 and 960 are matched exactly before the range checks.
        // Example: height 1280 gives roudDis 40 and roudTop 60, so the code-button and confirm
        // rows get top gaps of 45 dp (roudTop - 15).
        if (height == 800 || height == 854) {
            roudDis = 25;
            roudTop = 30;
        } else if (height == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
            roudDis = 20;
            roudTop = 20;
        } else if (height == 960) {
            roudDis = 30;
            roudTop = 35;
        } else if (height >= 1280) {
            roudDis = 40;
            roudTop = 60;
        } else if (height <= 480) {
            roudDis = 20;
            roudTop = 25;
        }

        this.setBackgroundColor(0xffdfdfdf);
        this.setOrientation(VERTICAL);
        // The nav bar is a fixed 40 dp tall; its left button is stored for the caller and its
        // right button is made invisible, which keeps its space in the bar.
        LoginNavBar titleLayout = new LoginNavBar(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        titleLayout.setLayoutParams(titleParams);
        leftBtn = titleLayout.getLeftBtn();
        titleLayout.getRightBtn().setVisibility(View.INVISIBLE);
        titleLayout.getTitleTv().setText("test");
        this.addView(titleLayout);

        // Each form row uses the same roudDis side margins, so icons and fields line up down the
        // form.
        LinearLayout accountLayout = new LinearLayout(context);
        LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accountLayoutParams.leftMargin = DensityUtil.dip2px(context, roudDis);
        accountLayoutParams.rightMargin = DensityUtil.dip2px(context, roudDis);
        accountLayoutParams.topMargin = DensityUtil.dip2px(context, roudTop);
        accountLayout.setLayoutParams(accountLayoutParams);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(accountLayout);

        ImageView accountIv = new ImageView(context);
        LinearLayout.LayoutParams iconIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconIvParams.rightMargin = DensityUtil.dip2px(context, 10);
        accountIv.setLayoutParams(iconIvParams);
        accountIv.setImageResource(ResourceIds.DrawableIds.accountIcon);
        accountLayout.addView(accountIv);


        // Inflated with a null parent, so the root's XML layout parameters are not applied; the
        // parameters built next replace them.
        LinearLayout viewout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds.LayoutRes.inputLayout, null, false);
        LinearLayout.LayoutParams viewoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only heights 480 and 800/854 get a fixed row height (34 and 36 dp); every other height
        // keeps wrap-content.
        if (480 == height) {
            viewoutParams.height = DensityUtil.dip2px(context, 34);
        } else if (800 == height || 854 == height) {
            viewoutParams.height = DensityUtil.dip2px(context, 36);
        }
        viewout.setLayoutParams(viewoutParams);

        // The cast requires the inflated layout to contain an EditText with this id; otherwise the
        // cast fails or accountEt is null and the next line throws.
        accountEt = (EditText) viewout.findViewById(ResourceIds.IdRes.inputEt);
        accountEt.setTextColor(Color.BLACK);

        accountLayout.addView(viewout);


        LinearLayout phoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.leftMargin = DensityUtil.dip2px(context, roudDis);
        phoneLayoutParams.rightMargin = DensityUtil.dip2px(context, roudDis);
        phoneLayoutParams.topMargin = DensityUtil.dip2px(context, roudTop);
        phoneLayout.setLayoutParams(phoneLayoutParams);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(phoneLayout);

        ImageView phoneIv = new ImageView(context);
        RelativeLayout.LayoutParams phoneIvParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneIv.setLayoutParams(phoneIvParams);
        phoneIv.setImageResource(ResourceIds.DrawableIds.phoneIcon);
        phoneLayout.addView(phoneIv);


        phoneEt = new EditText(context);
        LinearLayout.LayoutParams phoneEtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneEtParams.leftMargin = DensityUtil.dip2px(context, 10);
        phoneEt.setLayoutParams(phoneEtParams);
        phoneEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        phoneEt.setHint(ResourceIds.StringRes.phoneHint);
        // Phone keyboard class and the 20-character filter are the only input limits on this
        // field; setFilters replaces any default filters.
        phoneEt.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        phoneEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(20)});

        phoneEt.setTextSize(14);
        phoneEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        phoneEt.setSingleLine(true);
        phoneEt.setTextColor(Color.BLACK);
        phoneLayout.addView(phoneEt);


        // This row and the confirm row use roudTop - 15 as their top gap, so with the default 40
        // they sit 25 dp below the row above.
        RelativeLayout getCodeRelLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams getCodeRelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getCodeRelLayoutParams.leftMargin = DensityUtil.dip2px(context, roudDis);
        getCodeRelLayoutParams.rightMargin = DensityUtil.dip2px(context, roudDis);
        getCodeRelLayoutParams.topMargin = DensityUtil.dip2px(context, roudTop - 15);
        getCodeRelLayout.setLayoutParams(getCodeRelLayoutParams);
        this.addView(getCodeRelLayout);


        tickTv = new TextView(context);
        RelativeLayout.LayoutParams codeIvParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The label spans the row but its right margin of 130 dp, with right gravity, ends its
        // text 10 dp left of the 120 dp code button.
        codeIvParams.rightMargin = DensityUtil.dip2px(context, 130);
        codeIvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); // 居中显示
        tickTv.setLayoutParams(codeIvParams);
        tickTv.setGravity(Gravity.RIGHT);
        tickTv.setText(ResourceIds.StringRes.codeTip);
        tickTv.setTextColor(0xff2364a5);
        tickTv.setTextSize(16);
        // Hidden at start but still taking space, so showing it later does not shift the code
        // button.
        tickTv.setVisibility(INVISIBLE);
        getCodeRelLayout.addView(tickTv);


        codeBtn = new Button(context);
        // Fixed 120 by 40 dp, pinned to the row's right edge and centred vertically.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 40));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); //右边
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); // 居中显示
        codeBtn.setLayoutParams(btnParams);
        codeBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
        codeBtn.setText(ResourceIds.StringRes.getCodeText);
        codeBtn.setTextColor(Color.WHITE);
        codeBtn.setTextSize(16);
        getCodeRelLayout.addView(codeBtn);


        LinearLayout codeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLayoutParams.leftMargin = DensityUtil.dip2px(context, roudDis);
        codeLayoutParams.rightMargin = DensityUtil.dip2px(context, roudDis);
        codeLayoutParams.topMargin = DensityUtil.dip2px(context, roudTop);
        codeLayout.setLayoutParams(codeLayoutParams);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(codeLayout);

        ImageView codeIv = new ImageView(context);
        RelativeLayout.LayoutParams codtIvParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeIv.setLayoutParams(codtIvParams);
        codeIv.setImageResource(ResourceIds.DrawableIds.codeIcon);
        codeLayout.addView(codeIv);


        codeEt = new EditText(context);
        LinearLayout.LayoutParams codeEtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeEtParams.leftMargin = DensityUtil.dip2px(context, 10);
        codeEt.setLayoutParams(codeEtParams);
        codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        codeEt.setHint(ResourceIds.StringRes.codeHint);
        codeEt.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        // Numeric keyboard and a five-character limit; the filter array replaces any default
        // filters.
        codeEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(5)});
        codeEt.setTextSize(14);
        codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        codeEt.setSingleLine(true);
        codeEt.setTextColor(Color.BLACK);
        codeLayout.addView(codeEt);


        RelativeLayout sureRelLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams sureBtnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sureBtnLayoutParams.leftMargin = DensityUtil.dip2px(context, roudDis);
        sureBtnLayoutParams.rightMargin = DensityUtil.dip2px(context, roudDis);
        sureBtnLayoutParams.topMargin = DensityUtil.dip2px(context, roudTop - 15);
        sureRelLayout.setLayoutParams(sureBtnLayoutParams);

        this.addView(sureRelLayout);


        sureBtn = new Button(context);
        // Same 120 by 40 dp size and right alignment as the code button, so the two buttons stack
        // in one column.
        RelativeLayout.LayoutParams sureLoginBtnParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 40));
        sureLoginBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); //右边
        sureLoginBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); // 居中显示
        sureBtn.setLayoutParams(sureLoginBtnParams);
        sureBtn.setBackgroundResource(ResourceIds.DrawableIds.sureBtnBg);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(16);
        sureBtn.setText(ResourceIds.StringRes.sure);
        sureRelLayout.addView(sureBtn);
    }

    /**
     * Getters hand out the live widgets; callers set listeners, toggle tickTv and read field text
     * through them.
     */
    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getPhoneEt() {
        return phoneEt;
    }

    public TextView getTickTv() {
        return tickTv;
    }

    public Button getCodeBtn() {
        return codeBtn;
    }

    public EditText getCodeEt() {
        return codeEt;
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }
}
