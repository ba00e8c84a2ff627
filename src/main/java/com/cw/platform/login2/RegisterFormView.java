/*
 * Builds a registration form in code as a vertical stack of rows: nav bar, mail tip, account
 * input, its error line, mail input, its error line, a right-aligned code text, a hidden tip line,
 * a numeric code input, its error line, and a confirm button. Screen width picks four spacing
 * values once, and they set every row's margins. Screen height picks the height of the input
 * boxes. Error lines and the tip start INVISIBLE and keep their space. Callers show them, read
 * input and attach listeners through the getters. Only the single-argument constructor builds
 * anything.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.MaxLengthInputFilter;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class RegisterFormView extends LinearLayout {
    private EditText accountEt;
    private EditText mailEt;
    /**
     * Tip line under the code text. It is built INVISIBLE and shown by whoever holds the getter.
     */
    private TextView tickTv;
    private TextView codeTv;
    private EditText codeEt;
    private Button sureBtn;
    /**
     * Not created here: these hold the nav bar's own left button and title view, so changes made
     * through the getters act on the bar itself.
     */
    private Button leftBtn;
    private TextView accountErrorTv;
    private TextView mailErrorTv;
    private TextView codeErrorTv;
    private TextView mailTipTv;
    private TextView titleTv;

    /**
     * Skips buildLayout, so every field stays null and all getters return null for a view made
     * this way.
     */
    public RegisterFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegisterFormView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {

        // Width selects the spacing profile below; height later selects the input box heights.
        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        // These defaults (0, 0, 80, 40) stay in force for any width that matches no branch, such
        // as 720 or 1080.
        int he = 0;// 控件之间的纵向间距
        int le = 0;// 顶部提示离标题栏的距离
        int w = 80;// 表单离两边边界的距离
        int btnHeight = 40;// 确定按钮的高度
        // Width 960 with height 640 gives he 5, le 10, w 170, btnHeight 40. Width 960 with any
        // other height gives he 5, le 15, w 160, btnHeight 40.
        if (width == 960) {
            if (640 == ScreenUtil.getScreenHeight(context)) {
                he = 5;
                le = 10;
                w = 170;
                btnHeight = 40;
            } else {
                he = 5;
                le = 15;
                w = 160;
                btnHeight = 40;
            }
        } else if ((800 == width) || (854 == width)) {
            he = 0;
            le = 0;
            w = 120;
            btnHeight = 30;
        } else if (width == 480) {
            he = 0;
            le = 0;
            w = 100;
            btnHeight = 30;
        } else if (width >= 1280) {
            he = 8;
            le = 30;
            w = 170;
            btnHeight = 40;
        }

        // Colors in this method are signed ARGB ints passed straight to the setters.
        setBackgroundColor(-2105377);
        setOrientation(LinearLayout.VERTICAL);

        LoginNavBar barView = new LoginNavBar(context);
        LinearLayout.LayoutParams barViewLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 40));
        barView.setLayoutParams(barViewLP);

        leftBtn = barView.getLeftBtn();
        titleTv = barView.getTitleTv();
        // INVISIBLE keeps the right button's space in the bar while hiding it.
        barView.getRightBtn().setVisibility(View.INVISIBLE);
        barView.getTitleTv().setText(
                context.getString(ResourceIds.StringRes.formTitle)
                        .toString());
        addView(barView);

        LinearLayout mailTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mailTipLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both side margins use w. For example, w=120 gives 120dp on each side, converted to
        // pixels by dip2px.
        mailTipLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        mailTipLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        // le is the only gap between the nav bar and the first row; it is 0 on the 480, 800 and
        // 854 profiles.
        mailTipLayoutLP.topMargin = DensityUtil.dip2px(context, le);
        mailTipLayout.setLayoutParams(mailTipLayoutLP);
        mailTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        mailTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mailTipLayout);

        mailTipTv = new TextView(context);
        LinearLayout.LayoutParams mailTipTvLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mailTipTvLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        mailTipTv.setLayoutParams(mailTipTvLayoutLP);
        mailTipTv.setTextColor(-6974571);
        mailTipTv.setTextSize(16);
        mailTipTv.setText(context.getString(
                ResourceIds.StringRes.mailTip)
                .toString());
        mailTipTv.setGravity(Gravity.CENTER_VERTICAL);
        mailTipLayout.addView(mailTipTv);


        // 账号输入
        LinearLayout accountLayout = new LinearLayout(context);
        LinearLayout.LayoutParams accountLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This row's left margin is w+10 because its child has no inner margin. The mail and code
        // rows use w plus a 10dp margin on their input, so all three inputs start at the same x.
        accountLayoutLP.leftMargin = DensityUtil.dip2px(context, w + 10);
        accountLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        accountLayout.setLayoutParams(accountLayoutLP);
        accountLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(accountLayout);

        // Inflated with a null root, so the root element's own layout_ attributes are not applied.
        // orLayoutLP below supplies its size instead.
        LinearLayout outLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                ResourceIds.LayoutRes.inputLayout, null, false);
        LinearLayout.LayoutParams orLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Any height of 480 or more, such as 1920, gets a 28dp box; heights below 480, such as
        // 320, get 26dp. The mail and code inputs repeat this rule, so all three boxes match.
        if (height >= 480) {
            orLayoutLP.height = DensityUtil.dip2px(context, 28);
        } else if ((800 == height) || (854 == height)) {
            orLayoutLP.height = DensityUtil.dip2px(context, 40);
        } else if (height < 480) {
            orLayoutLP.height = DensityUtil.dip2px(context, 26);
        }
        outLayout.setLayoutParams(orLayoutLP);
        // Requires inputLayout to contain a view with the inputEt id that is an EditText;
        // otherwise this cast or the next call fails.
        accountEt = (EditText) outLayout.findViewById(ResourceIds.IdRes.inputEt);
        accountEt.setTextColor(Color.BLACK);

        accountLayout.addView(outLayout);


        LinearLayout accountErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams accountErrorLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        accountErrorLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        accountErrorLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        accountErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        accountErrorLayout.setLayoutParams(accountErrorLayoutLP);
        addView(accountErrorLayout);

        accountErrorTv = new TextView(context);
        LinearLayout.LayoutParams phoneErrorTvLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneErrorTvLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        // INVISIBLE rather than GONE, so the row keeps its height. Showing an error later does not
        // push the rows below it down.
        accountErrorTv.setVisibility(View.INVISIBLE);
        accountErrorTv.setLayoutParams(phoneErrorTvLayoutLP);
        accountErrorTv.setTextColor(Color.RED);
        accountErrorTv.setTextSize(16);
        accountErrorTv.setText("account TEST");
        accountErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        accountErrorLayout.addView(accountErrorTv);

        LinearLayout inputMailLayout = new LinearLayout(context);
        LinearLayout.LayoutParams inputMailLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        inputMailLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        inputMailLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        // he is the vertical gap above the mail row: 0 on the 480, 800 and 854 profiles, and up to
        // 8dp on wide screens.
        inputMailLayoutLP.topMargin = DensityUtil.dip2px(context, he);
        inputMailLayout.setLayoutParams(inputMailLayoutLP);
        inputMailLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputMailLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(inputMailLayout);

        mailEt = new EditText(context);
        LinearLayout.LayoutParams mailEtLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mailEtLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        if (height >= 480) {
            mailEtLayoutLP.height = DensityUtil.dip2px(context, 28);
        } else if ((800 == height) || (854 == height)) {
            mailEtLayoutLP.height = DensityUtil.dip2px(context, 40);
        } else if (height < 480) {
            mailEtLayoutLP.height = DensityUtil.dip2px(context, 26);
        }
        mailEt.setLayoutParams(mailEtLayoutLP);
        mailEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        mailEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.mailIcon, 0, 0, 0);
        mailEt.setHint(context.getString(ResourceIds.StringRes.mailHint)
                .toString());
        // The email-address variation asks the soft keyboard for an email layout.
        mailEt.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailEt.setTextSize(14);
        // 设置文字距最左边的距离
        mailEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        mailEt.setSingleLine(true);
        mailEt.setTextColor(Color.BLACK);
        inputMailLayout.addView(mailEt);

        LinearLayout mailErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mailErrorLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mailErrorLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        mailErrorLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        mailErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        mailErrorLayout.setLayoutParams(mailErrorLayoutLP);
        addView(mailErrorLayout);

        mailErrorTv = new TextView(context);
        LinearLayout.LayoutParams mailErrorTvLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mailErrorTvLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        // Same approach as the account error: hidden but still taking space.
        mailErrorTv.setVisibility(View.INVISIBLE);
        mailErrorTv.setLayoutParams(mailErrorTvLayoutLP);
        mailErrorTv.setTextColor(Color.RED);
        mailErrorTv.setTextSize(16);
        mailErrorTv.setText("account TEST");
        mailErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        mailErrorLayout.addView(mailErrorTv);

        //获取验证码
        RelativeLayout getCodeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams getCodeLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        getCodeLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        getCodeLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        getCodeLayout.setLayoutParams(getCodeLayoutLP);
        addView(getCodeLayout);

        codeTv = new TextView(context);
        // The code text is a fixed 120x40dp box pinned to the row's right edge. The row wraps
        // content, so it ends up 40dp tall.
        RelativeLayout.LayoutParams codeTvLayoutLP = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 120),
                DensityUtil.dip2px(context, 40));
        codeTvLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        codeTvLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
        codeTv.setLayoutParams(codeTvLayoutLP);
        codeTv.setText(context.getString(ResourceIds.StringRes.getCodeText)
                .toString());
        codeTv.setTextColor(-14457691);
        codeTv.setTextSize(18);
        // RIGHT gravity pushes the text to the right edge of its 120dp box, so it lines up with
        // the right margin of the rows above.
        codeTv.setGravity(Gravity.RIGHT);
        getCodeLayout.addView(codeTv);

        LinearLayout codeTipLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeTipLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Unlike the other rows, this one sets only a left margin, so its full-width tip can run
        // to the right edge of the screen.
        codeTipLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        codeTipLayout.setLayoutParams(codeTipLayoutLP);
        codeTipLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(codeTipLayout);

        tickTv = new TextView(context);
        LinearLayout.LayoutParams tickTvLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tickTvLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        tickTv.setLayoutParams(tickTvLayoutLP);
        tickTv.setGravity(Gravity.CENTER_VERTICAL);
        tickTv.setText(context.getString(ResourceIds.StringRes.codeTip)
                .toString());
        tickTv.setTextColor(-14457691);
        tickTv.setTextSize(16);
        // Starts hidden, but its row still reserves one line of height between the code text and
        // the code input.
        tickTv.setVisibility(View.INVISIBLE);
        codeTipLayout.addView(tickTv);

        LinearLayout codeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        codeLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        codeLayout.setLayoutParams(codeLayoutLP);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(codeLayout);

        codeEt = new EditText(context);
        LinearLayout.LayoutParams CodeEtLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        CodeEtLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        if (height >= 480) {
            CodeEtLayoutLP.height = DensityUtil.dip2px(context, 28);
        } else if ((800 == height) || (854 == height)) {
            CodeEtLayoutLP.height = DensityUtil.dip2px(context, 40);
        } else if (height < 480) {
            CodeEtLayoutLP.height = DensityUtil.dip2px(context, 26);
        }
        codeEt.setLayoutParams(CodeEtLayoutLP);
        codeEt.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        codeEt.setCompoundDrawablesWithIntrinsicBounds(
                ResourceIds.DrawableIds.codeIcon, 0, 0, 0);
        codeEt.setHint(context.getString(ResourceIds.StringRes.codeHint)
                .toString());
        // The numeric class brings up a number keyboard; the filter on the next line limits the
        // length.
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 设置为5位数字
        codeEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(5)});
        codeEt.setTextSize(14);
        // 设置文字距最左边的距离
        codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        codeEt.setSingleLine(true);
        codeEt.setTextColor(Color.BLACK);
        codeLayout.addView(codeEt);

        LinearLayout codeErrorLayout = new LinearLayout(context);
        LinearLayout.LayoutParams codeErrorLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeErrorLayoutLP.leftMargin = DensityUtil.dip2px(context, w);
        codeErrorLayoutLP.rightMargin = DensityUtil.dip2px(context, w);
        codeErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.setLayoutParams(codeErrorLayoutLP);
        addView(codeErrorLayout);

        codeErrorTv = new TextView(context);
        LinearLayout.LayoutParams codeErrorTvLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        codeErrorTvLayoutLP.leftMargin = DensityUtil.dip2px(context, 10);
        // Hidden at start, like the other two error lines, so the button below stays in place when
        // it appears.
        codeErrorTv.setVisibility(View.INVISIBLE);
        codeErrorTv.setLayoutParams(codeErrorTvLayoutLP);
        codeErrorTv.setTextColor(Color.RED);
        codeErrorTv.setTextSize(16);
        codeErrorTv.setText("account TEST");
        codeErrorTv.setGravity(Gravity.CENTER_VERTICAL);
        codeErrorLayout.addView(codeErrorTv);

        //确定按钮
        RelativeLayout sureLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams sureLayoutLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button row is inset 40dp more than the form on each side. For example, w=120 leaves
        // 160dp per side.
        sureLayoutLP.leftMargin = DensityUtil.dip2px(context, w + 40);
        sureLayoutLP.rightMargin = DensityUtil.dip2px(context, w + 40);
        sureLayoutLP.topMargin = DensityUtil.dip2px(context, he);
        sureLayout.setLayoutParams(sureLayoutLP);
        addView(sureLayout);

        sureBtn = new Button(context);
        // Fixed 260dp wide, with btnHeight from the width profile (30 or 40dp), centered in its
        // row.
        RelativeLayout.LayoutParams sureBtnLayoutLP = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 260),
                DensityUtil.dip2px(context, btnHeight));
        sureBtnLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        sureBtnLayoutLP.addRule(RelativeLayout.CENTER_VERTICAL);
        sureBtn.setLayoutParams(sureBtnLayoutLP);
        sureBtn.setBackgroundResource(ResourceIds.DrawableIds
                .buttonBg);
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(18);
        // This is the int overload of setText, so the value is resolved as a string resource, not
        // shown as a number.
        sureBtn.setText(ResourceIds.StringRes.sure);
        sureLayout.addView(sureBtn);


    }

    /**
     * Getters return the views created in buildLayout; each returns null if the view came from the
     * AttributeSet constructor.
     */
    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getMailEt() {
        return mailEt;
    }

    public TextView getTickTv() {
        return tickTv;
    }

    public TextView getcodeTv() {
        return codeTv;
    }

    public EditText getCodeEt() {
        return codeEt;
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    /**
     * This is the nav bar's own left button, so a listener set on it acts on the bar.
     */
    public Button getLeftBtn() {
        return leftBtn;
    }

    public TextView getaccountErrorTv() {
        return accountErrorTv;
    }

    public TextView getmailErrorTv() {
        return mailErrorTv;
    }

    public TextView getcodeErrorTv() {
        return codeErrorTv;
    }

    public TextView getMailTipTv() {
        return mailTipTv;
    }

    /**
     * Returns the nav bar's title view, already set to the formTitle string; setting new text here
     * changes the bar's title.
     */
    public TextView getTitleTv() {
        return titleTv;
    }
}
