/*
 * Builds a vertical page in code: a 40dp navigation bar at the top, then a list that fills the
 * space below it. Callers reach both views through the getters, to fill the list with an adapter
 * and to handle the bar's buttons. Only the single-argument constructor builds these children.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.cw.platform.ui.LoginNavBar;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

public class MyCardView extends LinearLayout {
    private  LoginNavBar barView;
    private  ListView myCardPartnerLv;
    /**
     * This constructor skips buildLayout, so a view created this way has no children and both
     * getters return null.
     */
    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCardView(Context context) {
        super(context);
        buildLayout(context);
    }
    private void buildLayout(Context context) {
        setBackgroundResource(ResourceIds.ColorRes.pageBackground);
        setOrientation(VERTICAL);
        barView = new LoginNavBar(context);
        LayoutParams navLayoutLP = new LayoutParams( LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40));
        barView.setLayoutParams(navLayoutLP);
        barView.getLeftBtn().setVisibility(VISIBLE);
        // INVISIBLE, unlike GONE, hides the right button but keeps its space in the bar's layout.
        barView.getRightBtn().setVisibility(INVISIBLE);
        barView.getTitleTv().setText("MyCard");
        addView(barView);



        myCardPartnerLv = new ListView(context);
        // FILL_PARENT in both directions. The bar was added first, so the list takes the height
        // left below it.
        LinearLayout.LayoutParams accountListViewLayoutLP = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        myCardPartnerLv.setLayoutParams(accountListViewLayoutLP);
        myCardPartnerLv.setBackgroundColor(0x00000000);
        myCardPartnerLv.setCacheColorHint(0); // 设置渐隐色为透明色(防背景图滚动会闪烁)
        myCardPartnerLv.setDivider(context.getResources().getDrawable(
                ResourceIds.DrawableIds.listDivider));
        myCardPartnerLv.setDividerHeight(DensityUtil.dip2px(context, 2));
        // With a transparent selector, pressed or focused rows show no highlight over the page
        // background.
        myCardPartnerLv.setSelector(android.R.color.transparent);
        myCardPartnerLv.setScrollbarFadingEnabled(true);
        myCardPartnerLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        addView(myCardPartnerLv);
    }

    public LoginNavBar getBarView() {
        return barView;
    }

    public ListView getMyCardPartnerLv() {
        return myCardPartnerLv;
    }
}
