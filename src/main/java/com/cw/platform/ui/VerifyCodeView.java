/*
 * Builds a verification-code popup in code: a transparent root holding a horizontal body with one
 * vertical popup card, plus a back-icon container drawn over the top-left corner. The card stacks
 * a title, a phone tip, a hidden tick row, a numeric code field, a hidden error row, an underlined
 * get-code link and a confirm button. Margins and the back area's height are picked once from the
 * screen height before any view is built, and most rows then share them. Both constructors build
 * the views, and callers drive the screen through the getters.
 */
package com.cw.platform.ui;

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
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class VerifyCodeView extends RelativeLayout {
    private TextView codeTv;
    private TextView tickTv;
    private EditText codeEt;
    private Button sureBtn;
    private TextView codeErrorTv;
    private TextView phoneTipTv;
    private TextView titleTv;
    private ImageView backIv;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VerifyCodeView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // These defaults apply when no screen-height case matches. margin is the horizontal inset
        // in dp shared by the popup and most rows. marginTop is the back icon's top offset, and
        // backHeight is the back container's height. backOffset shifts only the icon.
        int margin = 15;
        int backHeight = 92;
        int backOffset = 0;
        int marginTop = 40;

        // Only the exact heights 800, 854 and 960, and the ranges of 1280 and above or 480 and
        // below, change the defaults. Any other height, such as 720 or 1024, keeps margin 15,
        // backHeight 92, backOffset 0 and marginTop 40.
        final int height = ScreenUtil.getScreenHeight(context);

        // 按屏幕尺寸调整边距和返回区域高度
        if (height == 800 || height == 854) {
            margin = 25;
            backHeight = 80;
            backOffset = 5;
            marginTop = 35;
        } else if (height == 960) {
            // At height 960 both branches give margin 15 and backHeight 87. Only the width picks
            // marginTop: 30 when the width is exactly 640 and 40 otherwise, so the popup top
            // becomes 45 or 55 dp.
            if (640 == ScreenUtil.getScreenWidth(context)) {
                margin = 15;
                marginTop = 30;
                backHeight = 87;
            } else {
                margin = 15;
                marginTop = 40;
                backHeight = 87;
            }
        } else if (height >= 1280) {
            // Checked after the exact heights, so this range never meets them. At 1280 the popup
            // top is 80 dp and the back area is 110 dp tall.
            margin = 15;
            marginTop = 65;
            backHeight = 110;
        } else if (height <= 480) {
            // At 480 and below everything tightens: the popup sits at 25 dp left and 45 dp top,
            // and the back icon at 10 and 30 dp.
            margin = 10;
            marginTop = 30;
            backHeight = 82;
        }

        // A fully transparent root, so whatever lies behind this view shows around the popup card.
        setBackgroundColor(0x00000000);

        LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bodyLayout.setLayoutParams(lpBody);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        // bodyLayout and backLayout get no position rules, so both sit at the root's top-left.
        // backLayout is added later, so it draws over the popup.
        addView(bodyLayout);

        LinearLayout popUpLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpPopup = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The popup sits 15 dp further right and down than the back icon, minus backOffset. With
        // the defaults the popup starts at 30 dp left and 55 dp top, and the icon at 15 dp and 40
        // dp. At heights 800 and 854 it is 40/50 against 30/40, a 10 dp gap.
        lpPopup.leftMargin = DensityUtil.dip2px(context, margin+15);
        // Unlike the left margin, the right margin gets no extra 15 dp.
        lpPopup.rightMargin = DensityUtil.dip2px(context, margin);
        lpPopup.topMargin = DensityUtil.dip2px(context, marginTop+15);
        popUpLayout.setLayoutParams(lpPopup);
        popUpLayout.setBackgroundResource(ResourceIds.DrawableIds.verifyPopupBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);

        // popUpLayout is bodyLayout's only child, so bodyLayout wraps to the card plus the card's
        // margins.
        bodyLayout.addView(popUpLayout);

        // ------- 标题 -------

        LinearLayout titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpTitleLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpTitleLayout.leftMargin = DensityUtil.dip2px(context, margin);
        lpTitleLayout.rightMargin = DensityUtil.dip2px(context, margin);
        titleLayout.setLayoutParams(lpTitleLayout);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        popUpLayout.addView(titleLayout);

        titleTv = new TextView(context);
        LinearLayout.LayoutParams lpTitleTv = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleTv.setLayoutParams(lpTitleTv);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(18);
        // Most texts are loaded from string resources with getString while the view is built;
        // codeErrorTv is the one view given a literal.
        titleTv.setText(context.getString(ResourceIds.StringRes.verifyTitle).toString());
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLayout.addView(titleTv);

        // ------- 手机显示 -------
        LinearLayout phoneTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpCodeList = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // A fixed 15 dp gap below the title that does not depend on the screen-height margins.
        lpCodeList.topMargin = DensityUtil.dip2px(context, 15);
        phoneTipLayout.setLayoutParams(lpCodeList);
        phoneTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneTipLayout.setOrientation(LinearLayout.HORIZONTAL);

        popUpLayout.addView(phoneTipLayout);
        phoneTipTv = new TextView(context);
        LinearLayout.LayoutParams lpPhoneTv = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        phoneTipTv.setLayoutParams(lpPhoneTv);
        phoneTipTv.setTextColor(0xff959395);
        phoneTipTv.setTextSize(16);
        phoneTipTv.setText(context.getString(ResourceIds.StringRes.phoneTip).toString());
        phoneTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        phoneTipLayout.addView(phoneTipTv);

        // ------- 验证码提示 -------
        LinearLayout codeTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpCodeTipList = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpCodeTipList.leftMargin = DensityUtil.dip2px(context, margin);
        lpCodeTipList.topMargin = DensityUtil.dip2px(context, 20);
        codeTipLayout.setLayoutParams(lpCodeTipList);
        codeTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeTipLayout.setOrientation(LinearLayout.HORIZONTAL);

        popUpLayout.addView(codeTipLayout);

        tickTv = new TextView(context);
        LinearLayout.LayoutParams lpTick = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tickTv.setLayoutParams(lpTick);
        tickTv.setGravity(Gravity.CENTER_VERTICAL);
        tickTv.setText(context.getString(ResourceIds.StringRes.codeTip).toString());
        tickTv.setTextColor(0xff2364a5);
        tickTv.setTextSize(16);
        // INVISIBLE rather than GONE keeps the row's height, so showing the tip later through
        // getTickTv does not push the code field down.
        tickTv.setVisibility(View.INVISIBLE);
        codeTipLayout.addView(tickTv);

        // ------- 验证码 -------
        LinearLayout codeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams llCode = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        llCode.leftMargin = DensityUtil.dip2px(context, margin);
        llCode.rightMargin = DensityUtil.dip2px(context, margin);
        codeLayout.setLayoutParams(llCode);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(codeLayout);

        codeEt = new EditText(context);
        LinearLayout.LayoutParams lpEdit = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        codeEt.setLayoutParams(lpEdit);
        codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        // Puts the code icon at the field's left; the zeros mean no drawable on the other three
        // sides.
        codeEt.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.DrawableIds.codeIcon, 0, 0, 0);
        codeEt.setHint(context.getString(ResourceIds.StringRes.codeHint).toString());
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any existing filters, so this array is the field's whole filter
        // list. The input type set above asks for a numeric keyboard.
        codeEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(5) });
        codeEt.setTextSize(14);
        // Padding comes after setBackgroundResource because applying a background can reset
        // padding from the drawable. Only the left side gets 6 dp; top and bottom are 0.
        codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        codeEt.setSingleLine(true);
        codeEt.setTextColor(Color.BLACK);
        codeLayout.addView(codeEt);

        LinearLayout codeErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lpCodeError = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpCodeError.leftMargin = DensityUtil.dip2px(context, margin);
        lpCodeError.rightMargin = DensityUtil.dip2px(context, margin);
        codeErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.setLayoutParams(lpCodeError);
        popUpLayout.addView(codeErrorLayout);
        codeErrorTv = new TextView(context);
        LinearLayout.LayoutParams lpCodeEt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Hidden but still laid out, like tickTv, so revealing an error keeps the link and button
        // below in place.
        codeErrorTv.setVisibility(View.INVISIBLE);
        codeErrorTv.setLayoutParams(lpCodeEt);
        codeErrorTv.setTextColor(Color.RED);
        codeErrorTv.setTextSize(16);
        codeErrorTv.setText("account TEST");
        codeErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.addView(codeErrorTv);

        RelativeLayout getCodeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lpGetCodeLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpGetCodeLayout.leftMargin = DensityUtil.dip2px(context, margin);
        lpGetCodeLayout.rightMargin = DensityUtil.dip2px(context, margin);
        getCodeLayout.setLayoutParams(lpGetCodeLayout);
        popUpLayout.addView(getCodeLayout);
        codeTv = new TextView(context);
        RelativeLayout.LayoutParams getCodeLp = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 120),
                DensityUtil.dip2px(context, 40));
        // A fixed 120 by 40 dp box pinned to the right of its row, with its text aligned right, so
        // the link ends at the row's right margin.
        getCodeLp.addRule(ALIGN_PARENT_RIGHT);
        getCodeLp.addRule(CENTER_VERTICAL);
        codeTv.setLayoutParams(getCodeLp);
        codeTv.setText(context.getString(ResourceIds.StringRes.getCodeText).toString());
        codeTv.setTextColor(Color.WHITE);
        codeTv.setTextSize(18);
        codeTv.setGravity(Gravity.RIGHT);
        // The underline flag is added to the paint's existing flags, which are kept.
        codeTv.getPaint().setFlags(codeTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getCodeLayout.addView(codeTv);

        RelativeLayout sureLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams lpSureLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpSureLayout.leftMargin = DensityUtil.dip2px(context, margin);
        lpSureLayout.rightMargin = DensityUtil.dip2px(context, margin);
        lpSureLayout.topMargin = DensityUtil.dip2px(context, 20);
        // The 20 dp above and below the button give the card its bottom spacing.
        lpSureLayout.bottomMargin = DensityUtil.dip2px(context, 20);
        sureLayout.setLayoutParams(lpSureLayout);
        popUpLayout.addView(sureLayout);
        sureBtn = new Button(context); // 确定
        // This LayoutParams is RelativeLayout's inner type, which sureLayout, a RelativeLayout,
        // needs for the centring rules to take effect.
        LayoutParams lpSureBtn = new LayoutParams(
                DensityUtil.dip2px(context, 280),
                DensityUtil.dip2px(context, 40));
        lpSureBtn.addRule(CENTER_IN_PARENT);
        lpSureBtn.addRule(CENTER_VERTICAL);
        sureBtn.setLayoutParams(lpSureBtn);
        sureBtn.setBackgroundResource(ResourceIds.DrawableIds.sureBtnBg);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(18);
        sureBtn.setText(ResourceIds.StringRes.sure);
        sureLayout.addView(sureBtn);

        // ------- 返回按钮 -------
        LinearLayout backLayout = new LinearLayout(context);
        // The box is 65 dp wide and backHeight dp tall, and the icon sits inside it with margins
        // of margin+backOffset and marginTop+backOffset. Anything past the box is clipped by the
        // default child clipping. With the defaults the icon has 50 by 52 dp of room (65-15,
        // 92-40). At 800 or 854 it has 35 by 40 (65-30, 80-40).
        LinearLayout.LayoutParams lpBackLayout = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 65),
                DensityUtil.dip2px(context, backHeight));
        backLayout.setLayoutParams(lpBackLayout);
        backLayout.setGravity(Gravity.LEFT);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Added after bodyLayout, so it is the last child and gets touches on the overlapping
        // corner first.
        addView(backLayout);
        backIv = new ImageView(context);
        LinearLayout.LayoutParams lpBackIv = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpBackIv.leftMargin = DensityUtil.dip2px(context, margin+backOffset);
        lpBackIv.topMargin = DensityUtil.dip2px(context, marginTop+backOffset);
        backIv.setLayoutParams(lpBackIv);
        backIv.setBackgroundResource(ResourceIds.DrawableIds.backIcon);
        backLayout.addView(backIv);

    }

    /**
     * The getters hand out the widgets built in initViews so a controller can change text and
     * visibility and attach listeners. Both constructors build the views, so after construction
     * these getters return the built widgets.
     */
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
