/*
 * Builds the registration screen in code, with no layout XML: a 40dp title bar whose right button
 * is hidden, then a form centred in the space left below it. The form holds three label-plus-field
 * rows and a row of two equal-width buttons. All wiring happens once, in the constructor through
 * initViews, and is done by the helpers addRow and addButton. The screen attaches no listeners
 * itself; callers reach the buttons and fields through the getters and handle clicks and input
 * checks.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.ui.MaxLengthInputFilter;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

/**
 * 注册界面：标题栏（返回），账号、密码、重复密码三行，"注册"与"一键注册"两个按钮。
 */
public class RegisterView extends LinearLayout {
    /**
     * Left button of the title bar, handed out so the caller can close the screen.
     */
    private Button backBtn;
    /**
     * Holds the button labelled "注 册", the first of the two buttons in the button row.
     */
    private Button loginBtn;
    /**
     * Holds the button labelled "一键注册", the second button in the row.
     */
    private Button registerBtn;
    /**
     * Account field; like the two password fields it is created by addRow and has the same
     * 20-length filter.
     */
    private EditText accountEt;
    private EditText pwdEt;
    private EditText repwdEt;

    public RegisterView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adds children in order, title bar first and form second, so the vertical LinearLayout stacks
     * them top to bottom in that order.
     */
    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // ARGB value with alpha ff, so the light grey background is fully opaque.
        setBackgroundColor(0xffdfdfdf);

        LoginNavBar barView = new LoginNavBar(context);
        barView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
        barView.getTitleTv().setText("注册");
        // GONE rather than INVISIBLE, so the hidden right button takes up no room in the bar.
        barView.getRightBtn().setVisibility(View.GONE);
        backBtn = barView.getLeftBtn();
        addView(barView);

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(VERTICAL);
        form.setGravity(Gravity.CENTER_VERTICAL);
        // The form fills the whole area below the bar, so CENTER_VERTICAL on it centres the rows
        // and buttons vertically in that space.
        LayoutParams formParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        formParams.leftMargin = DensityUtil.dip2px(context, 30);
        formParams.rightMargin = DensityUtil.dip2px(context, 30);
        form.setLayoutParams(formParams);

        // The returned EditText is kept in a field, so callers can read what the user typed.
        accountEt = addRow(context, form, "账　　号：", "请输入6-20位账号", InputType.TYPE_CLASS_TEXT);
        pwdEt = addRow(context, form, "密　　码：", "请输入6-20位密码",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Both password rows use the password variation, so their input is masked.
        repwdEt = addRow(context, form, "重复密码：", "请再次输入密码",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = DensityUtil.dip2px(context, 20);
        buttons.setLayoutParams(buttonsParams);
        loginBtn = addButton(context, buttons, "注 册");
        registerBtn = addButton(context, buttons, "一键注册");
        ((LayoutParams) registerBtn.getLayoutParams()).leftMargin = DensityUtil.dip2px(context, 15);
        form.addView(buttons);
        addView(form);
    }

    /**
     * Adds one row to form: a label of natural width, then an EditText that takes the rest of the
     * width. Returns the EditText, and callers keep it.
     */
    private EditText addRow(Context context, LinearLayout form, String label, String hint, int inputType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 10dp top margin on every row spaces the three rows evenly.
        rowParams.topMargin = DensityUtil.dip2px(context, 10);
        row.setLayoutParams(rowParams);

        TextView labelTv = new TextView(context);
        labelTv.setText(label);
        labelTv.setTextColor(Color.BLACK);
        labelTv.setSingleLine(true);
        row.addView(labelTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        EditText et = new EditText(context);
        et.setHint(hint);
        et.setSingleLine(true);
        et.setInputType(inputType);
        // The filter is given 20, the upper bound named in the 6-20 hints; the lower bound of 6 is
        // not enforced here.
        et.setFilters(new InputFilter[] { new MaxLengthInputFilter(20) });
        et.setBackgroundResource(ResourceIds.DrawableIds.editBg);
        et.setTextSize(14f);
        et.setTextColor(Color.BLACK);
        // A width of 0 with weight 1 makes the field take all the width the label leaves over, at
        // a fixed 36dp height.
        row.addView(et, new LayoutParams(0, DensityUtil.dip2px(context, 36), 1f));
        form.addView(row);
        return et;
    }

    /**
     * Creates a styled button, adds it to parent with weight 1 and returns it, so each button
     * added gets an equal share of the row width.
     */
    private Button addButton(Context context, LinearLayout parent, String text) {
        Button btn = new Button(context);
        btn.setText(text);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(18f);
        btn.setBackgroundResource(ResourceIds.DrawableIds.buttonBg);
        // Both buttons use width 0 and weight 1, so they split the row evenly apart from the 15dp
        // margin added later.
        parent.addView(btn, new LayoutParams(0, DensityUtil.dip2px(context, 40), 1f));
        return btn;
    }

    public Button getBackBtn() {
        return backBtn;
    }

    /** 提交自填账号的注册按钮 */
    public Button getLoginBtn() {
        return loginBtn;
    }

    /** 一键注册按钮 */
    public Button getRegisterBtn() {
        return registerBtn;
    }

    public EditText getAccountEt() {
        return accountEt;
    }

    public EditText getPwdEt() {
        return pwdEt;
    }

    public EditText getRepwdEt() {
        return repwdEt;
    }
}
