/*
 * Builds a login title bar in code: a left button, a centred title and a small right button on a
 * RelativeLayout with its own background. Only the single-argument constructor creates the
 * children. Callers then fetch them through the getters to change text and attach listeners.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;

public class LoginNavBar extends RelativeLayout {
    private Button leftBtn;
    private TextView titleTv;
    private Button rightBtn;

    /**
     * This and the AttributeSet constructor below create no child views, so all three getters
     * return null for instances made through them.
     */
    public LoginNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoginNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginNavBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(ResourceIds.DrawableIds.loginNavBg);

        // Read once and used only to decide whether the left button shows text. For example, a
        // height of 320 leaves the button blank, while 400 or more loads the string resource.
        final int height = ScreenUtil.getScreenHeight(context);

        leftBtn = new Button(context);

        LayoutParams lpLeftBtn = new LayoutParams(
                DensityUtil.dip2px(context, 60),
                DensityUtil.dip2px(context, 25));
        lpLeftBtn.addRule(ALIGN_PARENT_LEFT, TRUE);
        lpLeftBtn.addRule(CENTER_VERTICAL, TRUE);
        lpLeftBtn.leftMargin = DensityUtil.dip2px(context, 5);
        leftBtn.setLayoutParams(lpLeftBtn);
        leftBtn.setBackgroundResource(ResourceIds.DrawableIds.loginNavLeftBtnBg);
        leftBtn.setTextColor(0xff0066ff);
        // 屏幕高度过小时左侧按钮不显示文字
        if (height >= 400) {
            leftBtn.setText(context.getString(ResourceIds.StringRes.navLeftBtnText).toString());
        }
        // The 25 is in raw pixels, unlike the dp values converted by DensityUtil, so this text
        // offset changes with screen density. Padding comes after setBackgroundResource because
        // applying a background can reset padding from the drawable.
        leftBtn.setPadding(25, 0, 0, 0);
        leftBtn.setTextSize(16);
        leftBtn.setMinWidth(DensityUtil.dip2px(context, 60));

        addView(leftBtn);

        titleTv = new TextView(context);
        LayoutParams lpTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than between the buttons, so the title stays in the
        // middle whatever the buttons' widths.
        lpTitle.addRule(CENTER_IN_PARENT, TRUE);
        titleTv.setLayoutParams(lpTitle);
        titleTv.setTextColor(0xff0066ff);
        titleTv.setTextSize(18);
        titleTv.setText("登陆");

        addView(titleTv);

        rightBtn = new Button(context);
        LayoutParams lpRight = new LayoutParams(DensityUtil.dip2px(context, 25),
                DensityUtil.dip2px(context, 25));
        lpRight.rightMargin = DensityUtil.dip2px(context, 10);
        // The one-argument addRule sets the rule to TRUE, the same as the explicit TRUE passed for
        // the left button.
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL, TRUE);
        rightBtn.setLayoutParams(lpRight);
        rightBtn.setMinWidth(DensityUtil.dip2px(context, 70));
        rightBtn.setBackgroundResource(ResourceIds.DrawableIds.loginNavRightBtnBg);
        addView(rightBtn);
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

}
