/*
 * Builds, entirely in code, a pop-up panel for entering a new password twice: a title bar, an
 * error line, two masked password fields and a confirm button. Both constructors run initViews,
 * which picks spacing values from the screen size, nests every child inside popUpLayout, and keeps
 * the widgets that matter in fields. No listeners or input checks are attached here. The getters
 * hand the buttons, fields and error labels to whatever code drives the dialog, and that code
 * reads the input and shows errors through them.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class ResetPwdView extends LinearLayout
{
    private Button sureBtn;

    /**
     * Not created here: it is the title bar's own left button, taken in initViews, so its look and
     * placement come from NavBar.
     */
    private Button leftBtn;

    private TextView resetErrorTv;

    private TextView pwdErrorTv;

    private EditText newPwdEt;

    private EditText renewPwdEt;

    /**
     * The visible panel. The outer layout only has a transparent background and this single child.
     */
    private LinearLayout popUpLayout;

    @SuppressWarnings("deprecation")
    public ResetPwdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public ResetPwdView(Context context)
    {
        super(context);

        initViews(context);
    }

    private void initViews(Context context)
    {
        // Both dimensions are read once. Height selects the spacing tier below, and height with
        // width selects the pop-up margins.
        int height = ScreenUtil.getScreenHeight(context);
        int width = ScreenUtil.getScreenWidth(context);

        // Defaults for any height not matched below, such as 720 or 1184. The 480 branch repeats
        // these same values. All four numbers are passed through DensityUtil.dip2px where they are
        // used, not applied as raw pixels.
        int pixelBetween = 10;
        int pixelTop = 25;
        int pixelBtnHeight = 40;
        int pixelEditHeight = 34;
        // Only the exact heights 480, 800, 854 and 960, or any height of 1280 or more, change the
        // tier. Example: a 960-high, 540-wide screen takes the inner else branch and gets spacing
        // 20, top 40, button 50, field 45.
        if (height == 800)
        {
            pixelBetween = 10;
            pixelTop = 20;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;
        }
        else if (height == 854)
        {
            pixelBetween = 10;
            pixelTop = 40;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;
        }
        else if (height == 960)
        {
            // At 960 high, a 640-wide screen keeps the smaller button and field heights (40 and
            // 34). Every other width at that height gets 50 and 45.
            if (640 == ScreenUtil.getScreenWidth(context))
            {
                pixelBetween = 20;
                pixelTop = 40;
                pixelBtnHeight = 40;
                pixelEditHeight = 34;
            }
            else
            {
                pixelBetween = 20;
                pixelTop = 40;
                pixelBtnHeight = 50;
                pixelEditHeight = 45;
            }
        }
        else if (height >= 1280)
        {
            pixelBetween = 20;
            pixelTop = 40;
            pixelBtnHeight = 50;
            pixelEditHeight = 45;
        }
        else if (height == 480)
        {
            pixelBetween = 10;
            pixelTop = 25;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;
        }

        // Color 0 is fully transparent, so only popUpLayout's drawable shows.
        setBackgroundColor(0);
        setOrientation(LinearLayout.VERTICAL);

        // 主弹框
        popUpLayout = new LinearLayout(context);
        // The pop-up fills the parent minus fixed margins, so its height follows the screen rather
        // than its contents.
        LayoutParams popUpParams =
            new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        popUpParams.leftMargin = DensityUtil.dip2px(context, 5);
        popUpParams.rightMargin = DensityUtil.dip2px(context, 5);
        // A 960 x 640 screen is grouped with heights of 320 or less and gets 50 dip above and
        // below. Every other height above 320, for example 480 or 854, gets 115 dip.
        if (height > 320 && !(height == 960 && width == 640))
        {
            popUpParams.topMargin = DensityUtil.dip2px(context, 115);
            popUpParams.bottomMargin = DensityUtil.dip2px(context, 115);
        }
        else
        {
            popUpParams.topMargin = DensityUtil.dip2px(context, 50);
            popUpParams.bottomMargin = DensityUtil.dip2px(context, 50);

        }
        popUpLayout.setLayoutParams(popUpParams);
        popUpLayout
            .setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);
        addView(popUpLayout);

        // 弹框标题栏
        NavBar barView = new NavBar(context);
        LayoutParams barParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, 40));
        barParams.topMargin = DensityUtil.dip2px(context, 15);
        barView.setLayoutParams(barParams);

        // The right button is collapsed with GONE, so it takes no space in the bar.
        leftBtn = barView.getLeftBtn();
        barView.getTitleTv().setText("重置密码");
        barView.getRightBtn().setVisibility(View.GONE);

        popUpLayout.addView(barView);

        // error 输入区
        LinearLayout pwdErrorLayout = new LinearLayout(context);
        LayoutParams pwdErrorParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pwdErrorParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        // Half of pixelTop, truncated by integer division: the default 25 gives 12 dip, and 40
        // gives 20 dip.
        pwdErrorParams.topMargin = DensityUtil.dip2px(context, pixelTop / 2);
        pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        pwdErrorLayout.setLayoutParams(pwdErrorParams);
        popUpLayout.addView(pwdErrorLayout);

        pwdErrorTv = new TextView(context);
        LayoutParams pwdErrorTvParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pwdErrorTv.setLayoutParams(pwdErrorTvParams);
        pwdErrorTv.setTextColor(0xFFFEEA11);
        pwdErrorTv.setTextSize(14);
        pwdErrorTv.setText("account TEST");
        pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps this row's height reserved. Showing an error later
        // therefore does not push the fields and button down.
        pwdErrorTv.setVisibility(View.INVISIBLE);
        pwdErrorLayout.addView(pwdErrorTv);

        // 输入区
        LinearLayout newPwd = new LinearLayout(context);
        LayoutParams pwdParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pwdParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        pwdParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);
        newPwd.setLayoutParams(pwdParams);
        newPwd.setOrientation(LinearLayout.HORIZONTAL);
        newPwd.setGravity(Gravity.CENTER_VERTICAL);
        popUpLayout.addView(newPwd);

        newPwdEt = new EditText(context);
        LayoutParams newPwdParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, pixelEditHeight));
        newPwdEt.setLayoutParams(newPwdParams);
        newPwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        newPwdEt.setHint("请输入新密码");
        newPwdEt.setSingleLine(true);
        newPwdEt.setTextSize(14);
        // The password variation masks input only in combination with TYPE_CLASS_TEXT, which is
        // supplied here.
        newPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_CLASS_TEXT);
        // Installs a single MaxLengthInputFilter built with 20. setFilters replaces the whole
        // filter array, so any earlier filters are dropped.
        newPwdEt.setFilters(new InputFilter[]
            { new MaxLengthInputFilter(20) });
        newPwdEt.setTextColor(0xFF000000);
        newPwdEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        // Moves the cursor after whatever text the field holds at this point.
        Editable editable = newPwdEt.getText();
        Selection.setSelection(editable, editable.length());
        newPwd.addView(newPwdEt);

        LinearLayout renewPwd = new LinearLayout(context);
        LayoutParams repwdParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        repwdParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        repwdParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);
        // Only the second field gets a top margin, which forms the gap between the two inputs. The
        // first field sits directly under the error row.
        repwdParams.topMargin = DensityUtil.dip2px(context, pixelTop);
        renewPwd.setLayoutParams(repwdParams);
        renewPwd.setOrientation(LinearLayout.HORIZONTAL);
        renewPwd.setGravity(Gravity.CENTER_VERTICAL);
        popUpLayout.addView(renewPwd);

        renewPwdEt = new EditText(context);
        LayoutParams renewPwdParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, pixelEditHeight));
        renewPwdEt.setLayoutParams(renewPwdParams);
        renewPwdEt.setHint("请再次输入新密码");
        renewPwdEt
            .setBackgroundResource(ResourceIds.DrawableIds.editBg);
        renewPwdEt.setSingleLine(true);
        renewPwdEt.setTextSize(14);
        renewPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_CLASS_TEXT);
        renewPwdEt.setFilters(new InputFilter[]
            { new MaxLengthInputFilter(20) });
        renewPwdEt.setTextColor(0xFF000000);
        renewPwdEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        Editable editable2 = renewPwdEt.getText();
        Selection.setSelection(editable2, editable2.length());

        renewPwd.addView(renewPwdEt);

        // 确认密码的错误提示（用到时才显示）
        resetErrorTv = new TextView(context);
        resetErrorTv.setTextColor(0xFFFEEA11);
        resetErrorTv.setTextSize(14);
        // Added as GONE, so unlike pwdErrorTv it takes no room between the second field and the
        // confirm row until a caller makes it visible.
        resetErrorTv.setVisibility(View.GONE);
        popUpLayout.addView(resetErrorTv);

        // 确定按钮
        RelativeLayout infoLayout = new RelativeLayout(context);
        LayoutParams layoutParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        layoutParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);
        // Uses the same pixelTop gap as between the two fields, so the button row is spaced like
        // the inputs.
        layoutParams.topMargin = DensityUtil.dip2px(context, pixelTop);
        infoLayout.setLayoutParams(layoutParams);
        popUpLayout.addView(infoLayout);

        sureBtn = new Button(context);
        // Width fills infoLayout, which spans the pop-up minus pixelBetween on each side. Height
        // is the tier's button value, e.g. 40 dip by default.
        RelativeLayout.LayoutParams sureBtnParams =
            new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, DensityUtil.dip2px(context,
                    pixelBtnHeight));
        sureBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sureBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sureBtn.setLayoutParams(sureBtnParams);
        sureBtn
            .setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
        sureBtn.setTextColor(0xFFFFFFFF);
        sureBtn.setTextSize(20);
        sureBtn.setText("确        定");
        infoLayout.addView(sureBtn);

    }

    /**
     * Each getter returns the instance built in initViews. Both constructors call initViews, so
     * these are set once construction finishes.
     */
    public Button getLeftBtn()
    {
        return leftBtn;
    }

    public EditText getNewPwdEt()
    {
        return newPwdEt;
    }

    public EditText getRenewPwdEt()
    {
        return renewPwdEt;
    }

    public Button getSureBtn()
    {
        return sureBtn;
    }

    public TextView getpwdErrorTv()
    {
        return pwdErrorTv;
    }

    public TextView getresetErrorTv()
    {
        return resetErrorTv;
    }

    public LinearLayout getPopUpLayout()
    {
        return popUpLayout;
    }

}
