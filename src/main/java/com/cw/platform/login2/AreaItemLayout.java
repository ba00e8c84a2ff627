/*
 * One row of the area/server list, built in code as a single full-width TextView with a fixed 44dp
 * height and 15dp side padding; the adapter reaches the text through getContentTv.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;

/**
 * 区/服列表的一行：一个文本，选中行的底色由适配器设在文本上。
 */
public class AreaItemLayout extends LinearLayout {
    private TextView contentTv;

    public AreaItemLayout(Context context) {
        super(context);
        contentTv = new TextView(context);
        contentTv.setGravity(Gravity.CENTER_VERTICAL);
        contentTv.setSingleLine(true);
        contentTv.setTextColor(0xFF333333);
        contentTv.setTextSize(16f);
        contentTv.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), 0);
        // MATCH_PARENT width lets a background set on the text fill the whole row.
        addView(contentTv, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 44)));
    }

    public TextView getContentTv() {
        return contentTv;
    }
}
