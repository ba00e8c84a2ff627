/*
 * Builds a popup form in code for entering a phone number and a numeric code. It has a title, hint
 * text, a get-code link, error and tip lines, a confirm button and a back image that overlaps the
 * popup's top-left corner. initViews first picks margins and back-area sizes from the screen
 * height. It then stacks every row inside one vertical popup container and adds the back area
 * last. The class holds no behaviour: its getters expose the children so a caller can attach
 * listeners, read input and show the error and tip lines, which start out invisible.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.ui.MaxLengthInputFilter;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

/**
 * 手机验证码popup框视图
 */
public class PhoneCodeFormView extends RelativeLayout {

    private static final int MAX_LENGTH = 256;

    private ImageView backIv;
    private TextView titleTv;
    private TextView phoneTipTv;
    private EditText accountEt;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView codeTv;
    private Button sureBtn;
    private TextView phoneErrorTv;
    private TextView codeErrorTv;
    private TextView tickTv;

    /**
     * Only the single-argument constructor builds the form. When this constructor is used, every
     * field stays null.
     */
    public PhoneCodeFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneCodeFormView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // These values are chosen from the screen height. left and right are the horizontal
        // margins of every row, backTop and backheight size the back area, and backMove nudges the
        // back image further right and down. A height that matches no branch keeps 15, 15, 40, 92
        // and 0.
        int height=ScreenUtil.getScreenHeight(context);
        int left = 15;
        int right = 15;
        int backTop=40;
        int backheight=92;
        int backMove=0;
        // 按屏幕高度调整边距和返回按钮区域
        if(height==800 || height==854) {
             left = 25;
             right = 25;
            backTop=35;
            backheight=80;
            backMove=5;
         } else if(height==960&&640==ScreenUtil.getScreenWidth(context)) {
        	 backTop=30;
        	 backheight=87;
        } 
		else if (height==960){
            backheight=87;
        }else if(height>=1280){
        	 backTop=65;
        	 backheight=110;
        }else if(height<=480){
			backTop=30;
			left = 10;
			right = 10;
			backheight=82;
		}
        setBackgroundColor(Color.TRANSPARENT);//设置透明背景
        // bodyLayout wraps its content, so the form's size comes from the popup and its rows
        // rather than from this view.
        LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyLayout.setLayoutParams(lpBody);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);//设置水平布局
        this.addView(bodyLayout);

        LinearLayout popUpLayout = new LinearLayout(context);
        LinearLayout.LayoutParams popUpLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup is offset by 15 more than the row margin on the left and 15 more than backTop
        // on top. With backMove 0, the back image therefore starts 15 left of and 15 above the
        // popup's corner; with backMove 5 that gap shrinks to 10.
        popUpLayoutParams.leftMargin = DensityUtil.dip2px(context, left+ 15);
        popUpLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        popUpLayoutParams.topMargin = DensityUtil.dip2px(context, backTop+ 15);
        popUpLayout.setLayoutParams(popUpLayoutParams);
        popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(popUpLayout);

        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row below repeats the same left and right margins, so their edges line up inside
        // the popup.
        titleLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        titleLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(titleLayout);
        titleTv = new TextView(context);
        LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(18.0f);
        titleTv.setText(context.getString(ResourceIds.StringRes.title).toString());
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.addView(titleTv);

        LinearLayout phoneTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneTipLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneTipLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        phoneTipLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        phoneTipLayoutParams.topMargin = DensityUtil.dip2px(context, 15.0f);
        phoneTipLayout.setLayoutParams(phoneTipLayoutParams);
        phoneTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(phoneTipLayout);

        phoneTipTv = new TextView(context);
        LinearLayout.LayoutParams phoneTipTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The hint text adds its own left margin of 10 on top of the row margin, so it starts
        // indented relative to the input below it.
        phoneTipTvParams.leftMargin = DensityUtil.dip2px(context,10.0f);
        phoneTipTv.setLayoutParams(phoneTipTvParams);
        phoneTipTv.setTextColor(0xFF959395);
        phoneTipTv.setTextSize(16.0f);
        phoneTipTv.setText(context.getString(ResourceIds.StringRes.phoneTip).toString());
        phoneTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        phoneTipLayout.addView(phoneTipTv);

        LinearLayout phoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        phoneLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        phoneLayout.setLayoutParams(phoneLayoutParams);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(phoneLayout);

        phoneEt = new EditText(context);
        LinearLayout.LayoutParams phoneEtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 20 separates the phone field from the hint row above.
        phoneEtParams.topMargin = DensityUtil.dip2px(context,20.0f);
        phoneEt.setLayoutParams(phoneEtParams);
        phoneEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        phoneEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.phoneIcon,0, 0, 0);
        phoneEt.setHint(context.getString(ResourceIds.StringRes.phoneHint).toString());
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
        // setFilters replaces every filter the field had with this single MaxLengthInputFilter
        // built with 20. The phone input type brings up the phone keypad.
        InputFilter[] filters = { new MaxLengthInputFilter(20)};
        phoneEt.setFilters(filters);
        phoneEt.setTextSize(14.0f);
        // setPadding runs after setBackgroundResource, so its 6 on the left and 0 on the other
        // sides replace any padding the background drawable supplied. Calling it before the
        // background was set would be overwritten.
        phoneEt.setPadding(DensityUtil.dip2px(context, 6.0f), 0, 0,0);
        phoneEt.setSingleLine(true);
        phoneEt.setTextColor(0xFF000000);
        phoneLayout.addView(phoneEt);

        LinearLayout phoneErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneErrorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        phoneErrorLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        phoneErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneErrorLayout.setLayoutParams(phoneErrorLayoutParams);
        popUpLayout.addView(phoneErrorLayout);

        phoneErrorTv = new TextView(context);
        LinearLayout.LayoutParams phoneErrorTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The error line is made INVISIBLE rather than GONE so it keeps its height. Showing an
        // error later does not shift the rows beneath it.
        phoneErrorTv.setVisibility(View.INVISIBLE);
        phoneErrorTv.setLayoutParams(phoneErrorTvParams);
        phoneErrorTv.setTextColor(0xFFFF0000);
        phoneErrorTv.setTextSize(16.0f);
        phoneErrorTv.setText("account TEST");
        phoneErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        phoneErrorLayout.addView(phoneErrorTv);

        RelativeLayout getCodeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams getCodeLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        getCodeLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        getCodeLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        getCodeLayout.setLayoutParams(getCodeLayoutParams);
        // The get-code row is a RelativeLayout so the link can be right-aligned inside a
        // full-width row.
        popUpLayout.addView(getCodeLayout);

        codeTv = new TextView(context);
        RelativeLayout.LayoutParams codeTvParams = new RelativeLayout.LayoutParams(
        		DensityUtil.dip2px(context, 120.0f),DensityUtil.dip2px(context, 40.0f));
        codeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//相对于父元素居右
        codeTvParams.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
        codeTv.setLayoutParams(codeTvParams);
        codeTv.setText(context.getString(ResourceIds.StringRes.getCodeText).toString());
        codeTv.setTextColor(Color.WHITE);
        codeTv.setTextSize(18.0f);
        // Right gravity keeps the link text against the right edge of its fixed 120 by 40 box, and
        // that box is itself aligned to the right of the row.
        codeTv.setGravity(Gravity.RIGHT);
        // The underline flag is added to the paint's existing flags, which are kept.
        codeTv.getPaint().setFlags(codeTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//设置下划线
        getCodeLayout.addView(codeTv);
        
        LinearLayout codeTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeTipLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        codeTipLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        // Unlike the other rows, the tip row has a left margin only.
        codeTipLayout.setLayoutParams(codeTipLayoutParams);
        codeTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(codeTipLayout);
        
        tickTv = new TextView(context);
        LinearLayout.LayoutParams tickTvParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tickTv.setLayoutParams(tickTvParams);
        tickTv.setGravity(Gravity.CENTER_VERTICAL);
        tickTv.setText(context.getString(ResourceIds.StringRes.codeTip).toString());
        tickTv.setTextColor(0xFF2364A5);
        tickTv.setTextSize(16.0f);
        // Like the error lines, the tip line starts hidden but still keeps its space.
        tickTv.setVisibility(View.INVISIBLE);
        codeTipLayout.addView(tickTv);

        LinearLayout codeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        codeLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        codeLayout.setLayoutParams(codeLayoutParams);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(codeLayout);

        codeEt = new EditText(context);
        LinearLayout.LayoutParams codeEtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        codeEt.setLayoutParams(codeEtParams);
        codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        codeEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.codeIcon,0, 0, 0);
        codeEt.setHint(context.getString(ResourceIds.StringRes.codeHint).toString());
        // The code field takes digits only and passes through a MaxLengthInputFilter built with 5.
        // It gets the same background and padding treatment as the phone field.
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filtersCode = { new MaxLengthInputFilter(5)};
		codeEt.setFilters(filtersCode);
        codeEt.setTextSize(14.0f);
        codeEt.setPadding(DensityUtil.dip2px(context, 6.0f), 0, 0,0);
        codeEt.setSingleLine(true);
        codeEt.setTextColor(0xFF000000);
        codeLayout.addView(codeEt);

        LinearLayout codeErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeErrorLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        codeErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        codeErrorLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        codeErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.setLayoutParams(codeErrorLayoutParams);
        popUpLayout.addView(codeErrorLayout);

        codeErrorTv = new TextView(context);
        LinearLayout.LayoutParams codeErrorTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        codeErrorTv.setVisibility(View.INVISIBLE);
        codeErrorTv.setLayoutParams(codeErrorTvParams);
        codeErrorTv.setTextColor(0xFFFF0000);
        codeErrorTv.setTextSize(16.0f);
        codeErrorTv.setText("account TEST");
        codeErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.addView(codeErrorTv);

        RelativeLayout sureLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams sureLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        sureLayoutParams.leftMargin = DensityUtil.dip2px(context, left);
        sureLayoutParams.rightMargin = DensityUtil.dip2px(context, right);
        sureLayoutParams.topMargin = DensityUtil.dip2px(context, 20.0f);
        sureLayoutParams.bottomMargin = DensityUtil.dip2px(context, 20.0f);
        sureLayout.setLayoutParams(sureLayoutParams);
        popUpLayout.addView(sureLayout);

        sureBtn = new Button(context);
        RelativeLayout.LayoutParams sureBtnParams = new RelativeLayout.LayoutParams(
        		DensityUtil.dip2px(context, 280.0f),DensityUtil.dip2px(context, 40.0f));
        // The button is a fixed 280 by 40, centered in its full-width row. The row's top and
        // bottom margins of 20 set the space around it.
        sureBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sureBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sureBtn.setLayoutParams(sureBtnParams);
        sureBtn.setBackgroundResource(ResourceIds.DrawableIds.sureBtnBg);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(18.0f);
        // setText with an int looks up a string resource, so sure must be a string resource id.
        sureBtn.setText(ResourceIds.StringRes.sure);
        sureLayout.addView(sureBtn);

        // The back area is 65dp wide and backheight tall. It is added to this RelativeLayout after
        // bodyLayout with no position rules, so both sit at the top-left corner. The back area is
        // drawn above the popup there and is offered touches before it.
        LinearLayout backLayout = new LinearLayout(context);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(
        		DensityUtil.dip2px(context, 65.0f),DensityUtil.dip2px(context, backheight));
        backLayout.setLayoutParams(backLayoutParams);
        backLayout.setGravity(Gravity.LEFT);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(backLayout);

        backIv = new ImageView(context);
        LinearLayout.LayoutParams backIvParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        backIvParams.leftMargin = DensityUtil.dip2px(context, left + backMove);
        // backMove shifts the image inside the fixed back area. For example, with backheight 80
        // and a top margin of 35 + 5 = 40, the area has 40 of height left below that margin.
        backIvParams.topMargin = DensityUtil.dip2px(context, backTop+backMove);
        backIv.setLayoutParams(backIvParams);
        backIv.setBackgroundResource(ResourceIds.DrawableIds.backIcon);
        backIv.setLayoutParams(backIvParams);
        backLayout.addView(backIv);
    }

    public EditText getAccountEt() {
        return accountEt;
    }
    
    /**
     * These getters return the views made in initViews, so a caller can read the inputs, attach
     * listeners and change the visibility of the error and tip lines.
     */
    public EditText getPhoneEt() {
        return phoneEt;
    }
    
    public TextView getTickTv() {
        return tickTv;
    }

    public TextView getCodeTv() {
        return codeTv;
    }

    public EditText getCodeEt() {
        return codeEt;
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public TextView getPhoneErrorTv() {
        return phoneErrorTv;
    }

    public TextView getCodeErrorTv() {
        return codeErrorTv;
    }

    public TextView getPhoneTipTv() {
        return phoneTipTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public ImageView getBackIv() {
        return backIv;
    }
}
