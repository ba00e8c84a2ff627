/*
 * Builds one download manager item in code as a vertical stack of two parts. The top part is a
 * RelativeLayout with a 50dp status image pinned right and a left block. The left block holds a
 * 48dp icon and an info column with name and version, a 0-100 progress bar with centered text over
 * it, and size and status texts. The bottom part is a delete bar that starts GONE. All views start
 * empty; the adapter fills them and toggles the delete bar through the getters.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;

/**
 * 下载管理中的一项：左侧（图标、名称、版本、进度条与百分比、大小、状态），
 * 右侧状态按钮；其下是默认隐藏的删除栏。
 */
public class DownloadItemLayout extends LinearLayout {
    /**
     * Ids let the RelativeLayout rules below refer to sibling views, so they must differ among the
     * views these rules name.
     */
    private static final int ICON_ID = 0x301;
    private static final int INFO_ID = 0x302;
    private static final int TYPE_ID = 0x303;

    private RelativeLayout leftLayout;
    private ImageView appIconIv;
    private TextView nameTv;
    private TextView versionTv;
    private FrameLayout downloadBarLayout;
    private ProgressBar downloadBar;
    private TextView curDownTv;
    private TextView sizeTv;
    private TextView statusTv;
    private ImageView downTypeIv;
    private RelativeLayout downLoadDelLayout;
    private Button downloadDelBtn;

    public DownloadItemLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int gap = DensityUtil.dip2px(context, 10);

        RelativeLayout row = new RelativeLayout(context);
        downTypeIv = new ImageView(context);
        downTypeIv.setId(TYPE_ID);
        int typeSize = DensityUtil.dip2px(context, 50);
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(typeSize, typeSize);
        // Pinned right and centered vertically, with a 10dp right margin.
        typeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        typeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        typeParams.rightMargin = gap;
        row.addView(downTypeIv, typeParams);

        leftLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // LEFT_OF the type image keeps the left block's MATCH_PARENT width from running under that
        // image.
        leftParams.addRule(RelativeLayout.LEFT_OF, TYPE_ID);
        row.addView(leftLayout, leftParams);

        appIconIv = new ImageView(context);
        appIconIv.setId(ICON_ID);
        int iconSize = DensityUtil.dip2px(context, 48);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Centered vertically with 10dp on every side, so the top part is at least 68dp tall (48 +
        // 10 + 10).
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(gap, gap, gap, gap);
        leftLayout.addView(appIconIv, iconParams);

        LinearLayout info = new LinearLayout(context);
        info.setId(INFO_ID);
        info.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RIGHT_OF the icon places the column after the icon's right margin.
        infoParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
        infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayout.addView(info, infoParams);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        nameTv = text(context, 16f, 0xFF000000);
        titleRow.addView(nameTv);
        versionTv = text(context, 13f, 0xFF676767);
        LayoutParams versionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        versionParams.leftMargin = gap;
        titleRow.addView(versionTv, versionParams);
        info.addView(titleRow);

        downloadBarLayout = new FrameLayout(context);
        downloadBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100 the progress value is a percentage, matching the text drawn over the
        // bar.
        downloadBar.setMax(100);
        downloadBarLayout.addView(downloadBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 14)));
        curDownTv = text(context, 11f, 0xFF333333);
        // The FrameLayout stacks the text on the 14dp bar, and CENTER puts it in the middle of the
        // bar.
        downloadBarLayout.addView(curDownTv, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        info.addView(downloadBarLayout);

        LinearLayout bottomRow = new LinearLayout(context);
        bottomRow.setOrientation(HORIZONTAL);
        sizeTv = text(context, 12f, 0xFF676767);
        // Weight 1 lets the size text take the free width, which pushes the status text to the
        // right end.
        bottomRow.addView(sizeTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        statusTv = text(context, 12f, 0xFF2364A5);
        bottomRow.addView(statusTv);
        info.addView(bottomRow);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        downLoadDelLayout = new RelativeLayout(context);
        downLoadDelLayout.setBackgroundColor(0xFFEFEFEF);
        // Hidden and taking no space until the adapter shows it through getDownLoadDelLayout.
        downLoadDelLayout.setVisibility(View.GONE);
        downloadDelBtn = new Button(context);
        downloadDelBtn.setText("删除");
        downloadDelBtn.setTextColor(Color.WHITE);
        downloadDelBtn.setBackgroundColor(0xFFD9534F);
        RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 80), DensityUtil.dip2px(context, 34));
        delParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Half the gap, about 5dp, goes above and below the 34dp button; integer division drops an
        // odd pixel.
        delParams.setMargins(0, gap / 2, 0, gap / 2);
        downLoadDelLayout.addView(downloadDelBtn, delParams);
        addView(downLoadDelLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shared factory for the item's texts: each one is single-line, with the given size in sp and
     * the given color.
     */
    private static TextView text(Context context, float size, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setSingleLine(true);
        return tv;
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }

    public ImageView getAppIconIv() {
        return appIconIv;
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getVersionTv() {
        return versionTv;
    }

    public FrameLayout getDownloadBarLayout() {
        return downloadBarLayout;
    }

    public ProgressBar getDownloadBar() {
        return downloadBar;
    }

    public TextView getCurDownTv() {
        return curDownTv;
    }

    public TextView getSizeTv() {
        return sizeTv;
    }

    public TextView getStatusTv() {
        return statusTv;
    }

    public ImageView getDownTypeIv() {
        return downTypeIv;
    }

    public RelativeLayout getDownLoadDelLayout() {
        return downLoadDelLayout;
    }

    public Button getDownloadDelBtn() {
        return downloadDelBtn;
    }
}
