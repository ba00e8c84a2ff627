/*
 * Builds the About screen in code. At the top is a 40dp NavBar titled 关于 with its right button
 * hidden; below it is a scrolling, padded column of text lines. The first line joins the app label
 * with the versionName from the package manager. The phone and site lines come from
 * AccountCache.getInitInfo and are left out when empty. The owner reaches the bar through
 * getBarView to wire the back button.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cw.platform.account.ResponseConfig;
import com.cw.platform.session.AccountCache;
import com.cw.platform.ui.NavBar;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.StringUtils;

/**
 * 关于页面：标题栏（左键返回），应用名称与版本、客服电话和官方网址（来自初始化信息）。
 */
public class AboutView extends LinearLayout {
    private NavBar barView;

    public AboutView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xffdfdfdf);
        barView = new NavBar(context);
        barView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40)));
        barView.getTitleTv().setText("关于");
        // INVISIBLE keeps the button's space in the bar's layout.
        barView.getRightBtn().setVisibility(View.INVISIBLE);
        addView(barView);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        int padding = DensityUtil.dip2px(context, 20);
        body.setPadding(padding, padding, padding, padding);

        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        String version = "";
        try {
            // Flag 0 asks only for the basic package info, which already includes versionName. A
            // missing name leaves the version empty, so the line ends in 版本 with nothing after it.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        addLine(context, body, appName + "  版本 " + version, 18f);
        ResponseConfig config = AccountCache.getInitInfo(context);
        if (!StringUtils.isEmpty(config.getServicePhone())) {
            addLine(context, body, "客服电话：" + config.getServicePhone(), 15f);
        }
        if (!StringUtils.isEmpty(config.getOfficialUrl())) {
            addLine(context, body, "官方网址：" + config.getOfficialUrl(), 15f);
        }
        // The column sits in a ScrollView so that all lines stay reachable on short screens.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static void addLine(Context context, LinearLayout body, String text, float size) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(0xFF676767);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtil.dip2px(context, 10);
        body.addView(tv, params);
    }

    public NavBar getBarView() {
        return barView;
    }
}
