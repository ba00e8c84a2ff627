/*
 * Builds, entirely in code, a transparent overlay holding a framed popup (title, tip line, a
 * masked password field capped at 20 characters, a hidden error line and a confirm button) plus a
 * back image drawn at the popup's top-left corner. Only the one-argument constructor runs
 * setupViews, which first picks spacing values from the screen width and then nests the views. The
 * two-argument constructor builds nothing, so every getter returns null for an instance made that
 * way. The class attaches no listeners; callers wire behaviour and show the error line through the
 * getters.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.ui.MaxLengthInputFilter;

/**
 * Popup layout with a password field, a confirm button and a back image.
 */
public class PasswordView extends RelativeLayout {
    /**
     * Assigned once inside setupViews and handed out by the getters below; they stay null when the
     * view is built through the two-argument constructor.
     */
    private EditText            pwdEt;
    private TextView            pwdErrorTv;
    private Button              sureBtn;
    private Button              leftBtn;
    private TextView            phoneTipTv;
    private TextView            titleTv;
    private ImageView backIv;

    /**
     * Used when the view is declared in XML; it adds no children, so none of the widget fields are
     * set.
     */
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Programmatic constructor; setupViews must run here because every getter depends on the
     * fields it assigns.
     */
    public PasswordView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Builds the whole tree in one pass: spacing chosen from screen size, then the popup body,
     * then the back layout added last so it draws on top.
     */
    private void setupViews(Context context) {
        // Width drives every margin below, while height only picks the password field height
        // further down; both values are also written to the log.
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        Logger.i("1111111111111111", "width=" + width);
        Logger.i("1111111111111111", "height=" + height);

        // Defaults, kept for any width no branch matches, for example 720: paddingDis 10,
        // paddingTop 50, pixDis 10, popLR 25.
        int paddingDis = 10;
        int paddingTop = 50;
        int btnDius = 50;
        int backRighPadding = 0;
        int backBtnHeight = 50;
        int pixDis = 10;
        int popLR = 25;
        // Branches are tested in order, so the exact matches 800, 854 and 960 win before the range
        // checks. Example: width 800 gives paddingDis 120 and pixDis 5, so the popup starts 135 dp
        // from the left.
        if (width == 800 || width == 854) {
            paddingDis = 120;
            paddingTop = 50;
            btnDius = 50;
            backBtnHeight = 50;
            popLR = 25;
            pixDis = 5;
        } else if (width == 960 && 640 == ScreenUtil.getScreenHeight(context)) {
            paddingDis = 10;
            paddingTop = 50;
            btnDius = 50;
            backBtnHeight = 50;
            popLR = 25;
            pixDis = 10;
        } else if (width == 960) {
            paddingDis = 10;
            paddingTop = 50;
            btnDius = 50;
            backBtnHeight = 50;
            popLR = 25;
            pixDis = 10;
        } else if (width >= 1280) {
            paddingDis = 5;
            paddingTop = 70;
            btnDius = 50;
            backBtnHeight = 50;
            popLR = 25;
            pixDis = 10;
        } else if (width <= 480) {
            paddingDis = 100;
            paddingTop = 50;
            btnDius = 50;
            backBtnHeight = 50;
            popLR = 25;
            pixDis = 5;
        }

        this.setBackgroundColor(Color.TRANSPARENT); // 设置透明背景，可以看到后面的内容
        // Wrap-content horizontal row holding only the popup; the popup's margins, not this row,
        // place it on screen.
        LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyLayout.setLayoutParams(lpBody);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Both bodyLayout and backLayout are added to this RelativeLayout without rules, so both sit
        // at the top-left corner. backLayout is added later and therefore draws above the popup.
        this.addView(bodyLayout);


        LinearLayout popUpLayout = new LinearLayout(context);
        LinearLayout.LayoutParams popUpLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup is pushed 15 dp further right and down than the back image, whose margins
        // below use paddingDis and paddingTop alone. With width 800 the popup sits at 135/65 dp
        // and the back image at 120/50 dp, so the image overlaps the popup's corner.
        popUpLayoutParams.leftMargin = DensityUtil.dip2px(context, paddingDis + 15);
        popUpLayoutParams.rightMargin = DensityUtil.dip2px(context, paddingDis);
        popUpLayoutParams.topMargin = DensityUtil.dip2px(context, paddingTop + 15);
        popUpLayout.setLayoutParams(popUpLayoutParams);
        popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(popUpLayout);

        // Each row inside the popup repeats the popLR side margins (25 dp on every branch), which
        // keeps title, tip, field, error line and button aligned to the same inner edges.
        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.leftMargin = DensityUtil.dip2px(context, popLR);
        titleLayoutParams.rightMargin = DensityUtil.dip2px(context, popLR);
        titleLayout.setLayoutParams(titleLayoutParams);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(titleLayout);


        titleTv = new TextView(context);
        LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setTextColor(0xffFFFFFF);
        titleTv.setTextSize(20);
        titleTv.setText(context.getString(ResourceIds.StringRes.passwordTitle).toString());
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.addView(titleTv);

        LinearLayout phoneTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneLayoutParams.leftMargin = DensityUtil.dip2px(context, popLR);
        phoneLayoutParams.rightMargin = DensityUtil.dip2px(context, popLR);
        // pixDis sets the gap under the title: 5 dp on 800, 854 and narrow screens, 10 dp
        // elsewhere.
        phoneLayoutParams.topMargin = DensityUtil.dip2px(context, pixDis);
        phoneTipLayout.setLayoutParams(phoneLayoutParams);
        phoneTipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        phoneTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(phoneTipLayout);

        phoneTipTv = new TextView(context);
        LinearLayout.LayoutParams phoneTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneTipTv.setLayoutParams(phoneTvParams);
        phoneTipTv.setTextColor(0xff959395);
        phoneTipTv.setTextSize(16);
        phoneTipTv.setText(context.getString(ResourceIds.StringRes.phoneTip).toString());
        phoneTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        phoneTipLayout.addView(phoneTipTv);


        LinearLayout phoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phonePwdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phonePwdLayoutParams.leftMargin = DensityUtil.dip2px(context, popLR);
        phonePwdLayoutParams.rightMargin = DensityUtil.dip2px(context, popLR);
        // Fixed 20 dp gap above the password field, independent of the screen-size branches.
        phonePwdLayoutParams.topMargin = DensityUtil.dip2px(context, 20);
        phoneLayout.setLayoutParams(phonePwdLayoutParams);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(phoneLayout);


        pwdEt = new EditText(context);
        LinearLayout.LayoutParams pwdEtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Heights of 800 and 854 are tested first and get 34 dp; other heights of 480 or more get
        // 30 dp and heights below 480 get 28 dp.
        if (800 == height || 854 == height) {
            pwdEtParams.height = DensityUtil.dip2px(context, 34);
        } else if (height >= 480) {
            pwdEtParams.height = DensityUtil.dip2px(context, 30);
        } else if (height < 480) {
            pwdEtParams.height = DensityUtil.dip2px(context, 28);
        }
        pwdEt.setLayoutParams(pwdEtParams);
        pwdEt.setHint(ResourceIds.StringRes.pwdHint);
        pwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        // 设置左侧的图片
        pwdEt.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.pwdIcon, 0, 0, 0);
        pwdEt.setGravity(Gravity.CENTER_VERTICAL);
        // Only left padding is set, which leaves 6 dp between the compound icon and the typed
        // text; top and bottom are zeroed so the fixed height above is not crowded.
        pwdEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        pwdEt.setSingleLine(true);
        // 设置输入密码的样式，呈密码状
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces any existing filters, so this 20-character limit is the only input
        // filter on the field.
        pwdEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(20)});
        pwdEt.setTextSize(14);
        pwdEt.setTextColor(Color.BLACK);
        // The field is still empty here, so this puts the cursor at index 0; it only matters if
        // text is set before this point.
        Editable etable = pwdEt.getText();
        Selection.setSelection(etable, etable.length());
        phoneLayout.addView(pwdEt);

        LinearLayout phoneErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams phoneErrorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneErrorLayoutParams.leftMargin = DensityUtil.dip2px(context, popLR);
        phoneErrorLayoutParams.rightMargin = DensityUtil.dip2px(context, popLR);
        phoneErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneErrorLayout.setLayoutParams(phoneErrorLayoutParams);
        popUpLayout.addView(phoneErrorLayout);

        pwdErrorTv = new TextView(context);
        LinearLayout.LayoutParams phoneErrTvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // INVISIBLE rather than GONE keeps the line's height reserved, so making the error visible
        // later does not push the confirm button down.
        pwdErrorTv.setVisibility(INVISIBLE);
        pwdErrorTv.setLayoutParams(phoneErrTvParams);
        pwdErrorTv.setTextColor(Color.RED);
        pwdErrorTv.setTextSize(16);
        pwdErrorTv.setText("account TEST");
        pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        phoneErrorLayout.addView(pwdErrorTv);

        RelativeLayout sureLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams sureLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sureLayoutParams.leftMargin = DensityUtil.dip2px(context, popLR);
        sureLayoutParams.rightMargin = DensityUtil.dip2px(context, popLR);
        // Top gap reuses pixDis and the 15 dp bottom margin keeps the button off the popup's lower
        // edge.
        sureLayoutParams.topMargin = DensityUtil.dip2px(context, pixDis);
        sureLayoutParams.bottomMargin = DensityUtil.dip2px(context, 15);
        sureLayout.setLayoutParams(sureLayoutParams);
        popUpLayout.addView(sureLayout);

        sureBtn = new Button(context);
        // Fixed 280 by 40 dp button, centred within its row by the rules below.
        RelativeLayout.LayoutParams loginBtnParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 280), DensityUtil.dip2px(context, 40));
        loginBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loginBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        sureBtn.setLayoutParams(loginBtnParams);
        sureBtn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(16);
        sureBtn.setText(ResourceIds.StringRes.sure);
        sureLayout.addView(sureBtn);


        // Added to this RelativeLayout after bodyLayout with no rules, so it also sits at the
        // top-left and is drawn above the popup.
        LinearLayout backLayout = new LinearLayout(context);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        backLayout.setLayoutParams(backLayoutParams);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(backLayout);


        backIv = new ImageView(context);
        LinearLayout.LayoutParams backIvParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, btnDius), DensityUtil.dip2px(context, backBtnHeight));
        // backRighPadding is 0 on every path, so these margins equal paddingDis and paddingTop.
        backIvParams.leftMargin = DensityUtil.dip2px(context, paddingDis + backRighPadding);
        backIvParams.topMargin = DensityUtil.dip2px(context, paddingTop + backRighPadding);
        backIv.setLayoutParams(backIvParams);
        backIv.setBackgroundResource(ResourceIds.DrawableIds.backIcon);
        backIv.setLayoutParams(backIvParams);

        backLayout.addView(backIv);
    }

    /**
     * Getters return the live widgets, so callers attach listeners and change text on the
     * on-screen views directly.
     */
    public EditText getPwdEt() {
        return pwdEt;
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public TextView getPwdErrorTv() {
        return pwdErrorTv;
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
