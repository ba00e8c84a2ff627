/*
 * Builds a full-page recommendation screen in code: a NavBar 40 tall at the top and a ListView
 * filling the rest. Both are exposed through getters so a caller can supply the adapter and the
 * button handling.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.cw.platform.ui.NavBar;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

/**
 * 精品推荐界面：标题栏和推荐列表。
 */
public class RecommendListView extends LinearLayout {

    private NavBar barView;
    
    private ListView recommendLv;
    
    public RecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor builds the children. When the attrs constructor is used, both getters
     * return null.
     */
    public RecommendListView(Context context) {
        super(context);

        initViews(context);
    }
    
    private void initViews(Context context) {
        setBackgroundResource(ResourceIds.ColorRes.pageBackground);
        setOrientation(LinearLayout.VERTICAL);
        barView = new NavBar(context);
        LinearLayout.LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 40.0f));
        barView.setLayoutParams(titleParams);
        // The left button is hidden but still takes its space.
        barView.getLeftBtn().setVisibility(INVISIBLE);
        barView.getRightBtn().setText("关于");
        barView.getTitleTv().setText("精品推荐");
        addView(barView);
        
        recommendLv = new ListView(context);
        LinearLayout.LayoutParams lvParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        recommendLv.setLayoutParams(lvParams);

        
        // A transparent background and a cache color hint of 0 let the page background show
        // through, including while the list scrolls.
        recommendLv.setBackgroundColor(0);
        recommendLv.setCacheColorHint(0);
        recommendLv.setDivider(context.getResources().getDrawable(ResourceIds.DrawableIds.divider));
        recommendLv.setDividerHeight(DensityUtil.dip2px(context, 2.0f));
        // The transparent selector means rows show no pressed highlight.
        recommendLv.setSelector(android.R.color.transparent);
        recommendLv.setScrollbarFadingEnabled(true);
        // With transcript mode disabled, the list does not jump to the bottom when its data
        // changes.
        recommendLv.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_DISABLED);
        // FOCUS_BLOCK_DESCENDANTS stops row children from taking focus, so taps reach the list's
        // own item handling instead of focusable widgets inside a row.
        recommendLv.setDescendantFocusability(android.widget.ListView.FOCUS_BLOCK_DESCENDANTS);
        addView(recommendLv);
    }
    
    public NavBar getBarView() {
        return barView;
    }

    public ListView getRecommendLv() {
        return recommendLv;
    }
}
