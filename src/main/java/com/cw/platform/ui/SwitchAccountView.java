/*
 * Builds in code a pop-up for signing in with another account. From top to bottom it holds a title
 * bar, a reserved error line, an account field, a masked password field, a full-width action
 * button, and a bottom row with an icon and two text labels. The one-argument constructor calls
 * initViews, which picks spacing from the screen size and nests every widget under popUpLayout.
 * Fixed numeric ids let the bottom RelativeLayout place one child relative to another. No
 * listeners or text checks are attached here; callers reach the widgets through the getters.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class SwitchAccountView extends LinearLayout
{
    /**
     * Hand-assigned view ids, set on callServiceTv, pwdLayout, pwdEt and the bottom-row icon.
     * accountIconId is also the anchor of callServiceTv's RIGHT_OF rule, so the icon must keep
     * that id and stay in the same RelativeLayout.
     */
    private static final int callServiceTvId = 11;

    private static final int pwdLayoutId = 0x102;

    private static final int pwdEtId = 0x106;

    private static final int accountIconId = 0x10a;

    private EditText accountEt;

    private Button backBtn;

    private EditText pwdEt;

    private TextView pwdErrorTv;

    private Button registerBtn;

    private ImageView backIv;

    private TextView titleTv;

    private TextView callServiceTv;

    private TextView forgetTv;

    /**
     * The visible panel. Every other widget in initViews is nested under it.
     */
    private LinearLayout popUpLayout;

    /**
     * Kept as a field so getBarView can return the whole title bar, not just its buttons and
     * title.
     */
    private NavBar barView;
    
    

    public SwitchAccountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SwitchAccountView(Context context)
    {
        super(context);

        initViews(context);
    }

    @SuppressWarnings("deprecation")
    private void initViews(Context context)
    {
        // Height selects the spacing tier, and height with width selects the pop-up's vertical
        // margins.
        int height = ScreenUtil.getScreenHeight(context);
        int width = ScreenUtil.getScreenWidth(context);

        // Defaults for any height not matched below. The 800 and 480 branches repeat the same four
        // values. Each value goes through DensityUtil.dip2px where it is used.
        int pixelBetween = 10;
        int pixelTop = 15;
        int pixelBtnHeight = 40;
        int pixelEditHeight = 34;
        // Worked example: height 960 with width 720 gives spacing 20, top 35, button 45, field 45.
        // Heights of 1280 or more give button 50 but field 40, so there the fields are shorter
        // than the button.
        if (height == 800)
        {
            pixelBetween = 10;
            pixelTop = 15;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;

        }
        else if (height == 854)
        {
            pixelBetween = 10;
            pixelTop = 25;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;
        }
        else if (height == 960)
        {
            // A 960 x 640 screen keeps the default button and field heights but takes the wider
            // spacing 20 and top 25.
            if (640 == ScreenUtil.getScreenWidth(context))
            {
                pixelBetween = 20;
                pixelTop = 25;
                pixelBtnHeight = 40;
                pixelEditHeight = 34;
            }
            else
            {
                pixelBetween = 20;
                pixelTop = 35;
                pixelBtnHeight = 45;
                pixelEditHeight = 45;
            }
        }
        else if (height >= 1280)
        {
            pixelBetween = 20;
            pixelTop = 35;
            pixelBtnHeight = 50;
            pixelEditHeight = 40;
        }
        else if (height == 480)
        {
            pixelBetween = 10;
            pixelTop = 15;
            pixelBtnHeight = 40;
            pixelEditHeight = 34;
        }

        // Transparent outer background, so only popUpLayout's drawable is visible.
        setBackgroundColor(0);

        // 主弹出框
        popUpLayout = new LinearLayout(context);
        LayoutParams popUpParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        popUpParams.leftMargin = DensityUtil.dip2px(context, 5);
        popUpParams.rightMargin = DensityUtil.dip2px(context, 5);
        // Same split as the vertical margins: 960 x 640 and heights of 320 or less get 50 dip, and
        // any other height gets 115 dip.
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
        barView = new NavBar(context);
        LayoutParams barParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, 40));
        barParams.topMargin = DensityUtil.dip2px(context, 15);
        barView.setLayoutParams(barParams);
        // backBtn and titleTv are the bar's own widgets, so text set here or later through
        // getTitleTv changes what the bar shows. The right button is collapsed with GONE.
        backBtn = barView.getLeftBtn();
        titleTv = barView.getTitleTv();
        titleTv.setText("切换账号");
        barView.getRightBtn().setVisibility(View.GONE);
        popUpLayout.addView(barView);

        // error 输入区
        LinearLayout pwdErrorLayout = new LinearLayout(context);
        LayoutParams pwdErrorParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pwdErrorParams.leftMargin = DensityUtil.dip2px(context, pixelBetween);
        // pixelTop halved with integer truncation: the default 15 gives 7 dip, and 35 gives 17
        // dip.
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
        // INVISIBLE keeps the row's height reserved, so showing an error later does not shift the
        // fields.
        pwdErrorTv.setVisibility(View.INVISIBLE);
        pwdErrorLayout.addView(pwdErrorTv);
        // account
        LinearLayout accountLayout = new LinearLayout(context);
        LayoutParams accountLayoutParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        accountLayoutParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        accountLayoutParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);
        accountLayout.setLayoutParams(accountLayoutParams);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(accountLayout);
        // The account field comes from an inflated layout resource rather than being built in
        // code. Inflating with a null root and attachToRoot false returns the resource's own root,
        // which must be a LinearLayout for this cast. Its size is then set explicitly from the
        // tier's field height.
        LinearLayout account =
            (LinearLayout) LayoutInflater.from(context)
                .inflate(
                    ResourceIds.LayoutRes.inputLayout, null, false);
        LayoutParams accountParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, pixelEditHeight));
        account.setLayoutParams(accountParams);
        // The EditText is found inside that inflated layout by ResourceIds.IdRes.inputEt, so the
        // resource must contain an EditText with that id. Unlike pwdEt, its background, input type
        // and length limit are not set here.
        accountEt =
            (EditText) account
                .findViewById(ResourceIds.IdRes.inputEt);
        // The int overload takes drawable resource ids. A 0 in any position means no drawable on
        // that side, so only a left icon is shown.
        accountEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.accountIcon, 0, 0, 0);
        accountEt.setHint(ResourceIds.StringRes.accountHint);
        accountEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        accountEt.setTextColor(0xFF000000);
        accountLayout.addView(account);

        // password
        LinearLayout pwdLayout = new LinearLayout(context);
        LayoutParams pwdLayoutParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        pwdLayoutParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        pwdLayoutParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);
        // This margin forms the gap between the account and password rows. The account row has no
        // top margin and sits directly under the error row.
        pwdLayoutParams.topMargin = DensityUtil.dip2px(context, pixelTop);
        pwdLayout.setLayoutParams(pwdLayoutParams);
        pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
        pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
        pwdLayout.setId(pwdLayoutId);
        popUpLayout.addView(pwdLayout);

        // Built in code, unlike the account field. It is masked by the password input type,
        // limited by a filter made with 20, and given pwdEtId.
        pwdEt = new EditText(context);

        LayoutParams pwdEtParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, pixelEditHeight));
        pwdEt.setLayoutParams(pwdEtParams);
        pwdEt.setHint(ResourceIds.StringRes.pwdHint);
        pwdEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        pwdEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.pwdIcon, 0, 0, 0);
        pwdEt.setGravity(Gravity.CENTER_VERTICAL);
        pwdEt.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        pwdEt.setSingleLine(true);
        pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
            | InputType.TYPE_CLASS_TEXT);
        pwdEt.setFilters(new InputFilter[]
            { new MaxLengthInputFilter(20) });
        // The Editable is read here but used only after the size and color calls. None of those
        // calls touch the text, so the cursor still lands after the field's current contents.
        Editable editable = pwdEt.getText();
        pwdEt.setTextSize(14);
        pwdEt.setTextColor(0xFF000000);
        pwdEt.setId(pwdEtId);

        Selection.setSelection(editable, editable.length());
        pwdLayout.addView(pwdEt);

        // 按钮
        LinearLayout btnLayout = new LinearLayout(context);
        LayoutParams btnLayoutParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        btnLayoutParams.leftMargin =
            DensityUtil.dip2px(context, pixelBetween);
        btnLayoutParams.rightMargin =
            DensityUtil.dip2px(context, pixelBetween);

        // Same pixelTop gap as above the password row.
        btnLayoutParams.topMargin = DensityUtil.dip2px(context, pixelTop);
        btnLayout.setLayoutParams(btnLayoutParams);
        btnLayout.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(btnLayout);

        // Labelled with ResourceIds.StringRes.loginText. It fills btnLayout's width, and its
        // height is the tier's button value, e.g. 45 dip at 960 x 720.
        registerBtn = new Button(context);
        LayoutParams registerBtnParams =
            new LayoutParams(LayoutParams.FILL_PARENT,
                DensityUtil.dip2px(context, pixelBtnHeight));

        registerBtn.setLayoutParams(registerBtnParams);
        registerBtn
            .setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
        registerBtn.setText(ResourceIds.StringRes.loginText);
        registerBtn.setTextColor(0xFFFFFFFF);
        registerBtn.setTextSize(20);
        // A shadow of radius 1, offset 1 pixel down, in a dark color drawn under the white label.
        registerBtn.setShadowLayer(1, 0, 1, 0xFF6B1900);
        btnLayout.addView(registerBtn);

        // 客服与忘记密码
        RelativeLayout infoLayout = new RelativeLayout(context);
        // This row has no margins of its own. Its distance from the button comes from each child's
        // pixelTop + 5 offset.
        RelativeLayout.LayoutParams infoLayout2 =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setLayoutParams(infoLayout2);
        popUpLayout.addView(infoLayout);

        ImageView accountIV = new ImageView(context);
        LayoutParams accountIVParams =
            new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        accountIV.setLayoutParams(accountIVParams);
        accountIV.setImageResource(ResourceIds.DrawableIds.accountIcon);
        accountIV.setId(accountIconId);
        // Left padding of pixelBetween lines the icon up with the fields' left edge. Top padding
        // of pixelTop + 5 is, for example, 10 and 20 dip in the default tier.
        accountIV.setPadding(DensityUtil.dip2px(context, pixelBetween),
            DensityUtil.dip2px(context, pixelTop + 5), 0, 0);
        infoLayout.addView(accountIV);

        callServiceTv = new TextView(context);
        RelativeLayout.LayoutParams callServiceTvParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed right of the view with id accountIconId, which is why the icon is given that id
        // before being added.
        callServiceTvParams.addRule(RelativeLayout.RIGHT_OF,
            accountIconId);
        // Same pixelTop + 5 top offset as the icon, applied as padding, so the label's text starts
        // level with the icon.
        callServiceTv.setPadding(0, DensityUtil.dip2px(context, pixelTop + 5),
            0, 0);
        callServiceTv.setLayoutParams(callServiceTvParams);
        callServiceTv.setTextColor(0xFF959395);
        callServiceTv.setTextSize(14);
        callServiceTv.setTextColor(0xFFD6D1A7);
        callServiceTv.setId(callServiceTvId);
        infoLayout.addView(callServiceTv);

        forgetTv = new TextView(context);
        RelativeLayout.LayoutParams forgetParams =
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pinned to the right edge with right margin pixelBetween, matching the fields' right
        // edge. Its top margin pixelTop + 5 keeps it level with the icon and the other label.
        forgetParams.setMargins(0, DensityUtil.dip2px(context, pixelTop + 5),
            DensityUtil.dip2px(context, pixelBetween), 0);
        forgetTv.setLayoutParams(forgetParams);
        forgetTv.setGravity(Gravity.CENTER_HORIZONTAL);
        forgetTv.setTextSize(14);
        forgetTv.setTextColor(0xFFD6D1A7);
        forgetTv.setText("忘记密码");
        infoLayout.addView(forgetTv);

    }

    /**
     * Each getter returns the instance built in initViews.
     */
    public EditText getPwdEt()
    {
        return pwdEt;
    }

    public EditText getAccountEt()
    {
        return accountEt;
    }

    public Button getRegisterBtn()
    {
        return registerBtn;
    }

    public Button getBackBtn()
    {
        return backBtn;
    }

    public TextView getPwdErrorTv()
    {
        return pwdErrorTv;
    }

    public TextView getTitleTv()
    {
        return titleTv;
    }

    public TextView getCallServiceTv()
    {
        return callServiceTv;
    }

    public ImageView getBackIv()
    {
        return backIv;
    }

    public LinearLayout getPopUpLayout()
    {
        return popUpLayout;
    }

    public TextView getForgetTv()
    {
        return forgetTv;
    }

    public NavBar getBarView()
    {
        return barView;
    }

}
