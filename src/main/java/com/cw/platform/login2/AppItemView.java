/*
 * Builds one row of an app list in code: an icon, a name with a version after it, and a detail
 * text of up to two lines on the left, plus a second image pinned to the right edge. The
 * single-argument constructor creates every child and keeps a reference to each one. The getters
 * hand those children out so callers can fill in text, images and listeners. The left block
 * reserves a right margin wide enough that its text never runs under the right-hand image.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

/**
 * 应用列表中单个列表项的视图。
 */
public class AppItemView extends RelativeLayout {
    /**
     * The icon gets this id so the content column can be placed with RIGHT_OF. It only needs to be
     * unique among leftLayout's children, because RelativeLayout rules resolve against siblings.
     */
    private static final int ICON_ID = 16;

    private static final int CONTENT_ID = 17;

    private ImageView appIconIv;

    private TextView nameTv;

    private TextView versionTv;

    private ImageView downIv;

    private TextView detailTv;

    private RelativeLayout leftLayout;

    /**
     * Only the single-argument constructor calls initViews. A view made through this constructor
     * or the two-argument one has no children, and every getter returns null.
     */
    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppItemView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        // The left block spans the full width but keeps a right margin of 75, passed through
        // dip2px. downIv below is 70 wide with a right margin of 1, so it takes 71 of that 75 and
        // leaves 4 as a gap between the text and the image.
        leftLayout = new RelativeLayout(context);
        LayoutParams leftLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        leftLayoutParams.rightMargin = DensityUtil.dip2px(context, 75.0f);
        leftLayout.setLayoutParams(leftLayoutParams);

        appIconIv = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(
                DensityUtil.dip2px(context, 56.0f),
                DensityUtil.dip2px(context, 56.0f));
        iconParams.leftMargin = DensityUtil.dip2px(context, 15.0f);
        iconParams.rightMargin = DensityUtil.dip2px(context, 15.0f);
        iconParams.topMargin = DensityUtil.dip2px(context, 10.0f);
        iconParams.bottomMargin = DensityUtil.dip2px(context, 10.0f);
        // The icon is centered vertically so it stays in the middle of taller rows. Its top and
        // bottom margins of 10 make the icon alone need 56 + 10 + 10 = 76 of row height.
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        appIconIv.setLayoutParams(iconParams);
        appIconIv
                .setImageResource(ResourceIds.DrawableIds.defaultAppIcon);
        appIconIv.setId(ICON_ID);
        leftLayout.addView(appIconIv);

        LinearLayout contentLayout = new LinearLayout(context);
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        // RIGHT_OF works here because the icon and the content column are both children of
        // leftLayout. The icon's id is set before the layout pass resolves the rule.
        contentParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setId(CONTENT_ID);

        LinearLayout nameLayout = new LinearLayout(context);
        LinearLayout.LayoutParams nameLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameLayout.setLayoutParams(nameLParams);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);

        nameTv = new TextView(context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameTv.setLayoutParams(nameParams);
        // The name is capped at 250 through dip2px and kept to one line. The version text follows
        // it in the same horizontal row, 15 to the right.
        nameTv.setMaxWidth(DensityUtil.dip2px(context, 250.0f));
        nameTv.setSingleLine(true);
        nameTv.setTextColor(0xFF000000);
        nameTv.setTextSize(16.0f);
        nameLayout.addView(nameTv);

        versionTv = new TextView(context);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        versionParams.leftMargin = DensityUtil.dip2px(context, 15.0f);
        versionTv.setLayoutParams(versionParams);
        versionTv.setSingleLine(true);
        versionTv.setTextColor(0xFF676767);
        nameLayout.addView(versionTv);

        contentLayout.addView(nameLayout);

        detailTv = new TextView(context);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        detailTv.setLayoutParams(detailParams);
        // The detail text wraps to at most two lines, and any overflow ends in an ellipsis.
        detailTv.setMaxLines(2);
        detailTv.setTextColor(0xFF676767);
        detailTv.setEllipsize(TextUtils.TruncateAt.END);
        contentLayout.addView(detailTv);

        leftLayout.addView(contentLayout);

        // leftLayout is added before downIv, so downIv is drawn on top wherever the two meet.
        addView(leftLayout);

        downIv = new ImageView(context);
        LayoutParams downParams = new LayoutParams(
                DensityUtil.dip2px(context,
                        70.0f),
                DensityUtil.dip2px(
                        context,
                        70.0f));
        // The image is pinned to the right edge and centered vertically in the row, with a right
        // margin of 1.
        downParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        downParams.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
        downParams.rightMargin = DensityUtil.dip2px(context, 1.0f);
        downParams.bottomMargin = DensityUtil.dip2px(context, 10.0f);
        downIv.setLayoutParams(downParams);
        downIv.setImageResource(ResourceIds.DrawableIds.downIcon);
        addView(downIv);
    }

    /**
     * These getters return the children created in initViews. Callers set content on them
     * directly, because the class itself has no setters.
     */
    public ImageView getAppIconIv() {
        return appIconIv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getVersionTv() {
        return versionTv;
    }

    public ImageView getDownIv() {
        return downIv;
    }

    public TextView getDetailTv() {
        return detailTv;
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }
}
