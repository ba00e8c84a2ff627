/*
 * Builds, entirely in code, a floating toolbar: a logo container with three hidden siblings placed
 * to its right, namely a left-variant tool row, a right-variant tool row and a phone-binding
 * prompt. Each tool row is a LinearLayout wrapping a ViewAnimator whose single child is a
 * horizontal strip of account, forum, share and help icons. Only the one-argument constructor runs
 * initViews, so only that path creates any views. Callers reach the views through the getters to
 * show, hide or animate them. The two boolean flags are set through setters and read through
 * getters, and this class never reads them itself.
 */
package com.cw.platform.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds;

public class FloatToolBarLayout extends RelativeLayout {

    /**
     * These IDs exist for RelativeLayout positioning: the tool rows and the popup anchor to
     * LOGO_ID with RIGHT_OF, and the bind link anchors to TIP_TEXT_ID, so each ID must stay unique
     * among its siblings.
     */
    private static final int LEFT_TOOL_ID = 10;
    private static final int LOGO_ID = 11;
    private static final int TIP_TEXT_ID = 12;

    private LinearLayout mLeftToolLayout;
    private LinearLayout mRightToolLayout;
    /**
     * Each animator holds exactly one child, the icon strip, so it shows child 0 unless a caller
     * adds more.
     */
    private ViewAnimator mLeftAnimator;
    private ViewAnimator mToolAnimator;

    private RelativeLayout mRightAccountLayout;
    private RelativeLayout mRightShareLayout;
    private RelativeLayout mHeaderLayout;
    private RelativeLayout mContentLayout;
    private RelativeLayout mFooterLayout;
    private RelativeLayout mPopupLayout;
    private RelativeLayout mLeftAccountLayout;
    private RelativeLayout mLeftForumLayout;
    private RelativeLayout mLeftShareLayout;
    private RelativeLayout mLogoLayout;
    private TextView mBindTv;

    private ImageView mRightAccountIcon;
    private ImageView mRightForumIcon;
    private ImageView mRightShareIcon;
    private ImageView mRightHelpIcon;
    private ImageView mLeftAccountIcon;
    private ImageView mLeftForumIcon;
    private ImageView mLeftShareIcon;
    private ImageView mLeftHelpIcon;
    private RelativeLayout mLogoTestLayout;
    /**
     * These values go straight into LayoutParams, so they are raw pixels and are not
     * density-scaled the way the popup width is. They size only the right-hand help container; the
     * left one wraps its icon.
     */
    private static final int HELP_ICON_WIDTH = 110;
    private static final int HELP_ICON_HEIGHT = 200;

    /**
     * 是否在屏幕右边展示
     */
    private boolean mRightSide;
    /**
     * 是否已通过分享入口进入的
     */
    private boolean mEntryShare;

    /**
     * This constructor and the two-argument one only call super and build no child views, so on
     * such instances every view getter returns null.
     */
    public FloatToolBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FloatToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the full view tree right away; this is the only constructor whose instances have
     * non-null view fields.
     */
    public FloatToolBarLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Must run exactly once, from the constructor: every call adds a fresh set of children, so a
     * second call would leave duplicate views and repoint the fields at the new ones.
     */
    private void initViews(Context context) {
        // Defaults are docked on the right and not entered through share; the setters overwrite
        // them later.
        mRightSide = true;
        mEntryShare = false;
        // fully transparent yellow
        setBackgroundColor(0x00FFFF00);
        setGravity(11);

        // The logo container is added first and given LOGO_ID, so the tool rows and the popup
        // added after it can place themselves with RIGHT_OF this view.
        mLogoLayout = new RelativeLayout(context);
        LayoutParams logoParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLogoLayout.setLayoutParams(logoParams);
        mLogoLayout.setId(LOGO_ID);
        addView(mLogoLayout);

        ImageView logoIv = new ImageView(context);
        LayoutParams logoIvParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        logoIv.setLayoutParams(logoIvParams);
        logoIv.setImageResource(ResourceIds.DrawableIds.logo);
        mLogoLayout.addView(logoIv);

        // The left-variant row starts GONE, so only the logo shows until a caller reveals a row or
        // the popup.
        mLeftToolLayout = new LinearLayout(context);
        LayoutParams leftToolParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        leftToolParams.addRule(RelativeLayout.RIGHT_OF, LOGO_ID);
        leftToolParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftToolParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mLeftToolLayout.setLayoutParams(leftToolParams);
        mLeftToolLayout.setId(LEFT_TOOL_ID);
        mLeftToolLayout.setVisibility(View.GONE);
        addView(mLeftToolLayout);


        // Callers get this animator through getLeftAnimator; it sits inside the row, so the row
        // keeps its position next to the logo.
        mLeftAnimator = new ViewAnimator(context);

        LinearLayout.LayoutParams leftAnimatorParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftAnimator.setLayoutParams(leftAnimatorParam);
        mLeftToolLayout.addView(mLeftAnimator);

        // The strip holds the four icon containers in the order account, forum, share, help.
        // LinearLayout is horizontal by default, so they sit side by side.
        LinearLayout includeLeftLayout = new LinearLayout(context);
        LayoutParams includeLeftLayoutParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        includeLeftLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        includeLeftLayout.setLayoutParams(includeLeftLayoutParam);
        includeLeftLayout.setBackgroundColor(Color.TRANSPARENT);
        mLeftAnimator.addView(includeLeftLayout);

        // Only the account container on this side is kept in a field. The forum, share and help
        // containers are locals and can be reached only as the parents of their icons.
        mLeftAccountLayout = new RelativeLayout(context);
        LayoutParams leftAccountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftAccountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLeftAccountLayout.setLayoutParams(leftAccountParams);
        includeLeftLayout.addView(mLeftAccountLayout);

        mLeftAccountIcon = new ImageView(context);
        LayoutParams lLogoAccountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftAccountIcon.setLayoutParams(lLogoAccountParams);
        mLeftAccountIcon.setImageResource(ResourceIds.DrawableIds.account);
        mLeftAccountLayout.addView(mLeftAccountIcon);

        RelativeLayout leftForumLayout = new RelativeLayout(context);
        LayoutParams lforumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lforumParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftForumLayout.setLayoutParams(lforumParams);
        includeLeftLayout.addView(leftForumLayout);

        mLeftForumIcon = new ImageView(context);
        LayoutParams lLogoForumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftForumIcon.setLayoutParams(lLogoForumParams);
        mLeftForumIcon.setImageResource(ResourceIds.DrawableIds.forum);
        leftForumLayout.addView(mLeftForumIcon);

        RelativeLayout leftShareLayout = new RelativeLayout(context);
        LayoutParams lshareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lshareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftShareLayout.setLayoutParams(lshareParams);
        includeLeftLayout.addView(leftShareLayout);

        mLeftShareIcon = new ImageView(context);
        LayoutParams lLogoShareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftShareIcon.setLayoutParams(lLogoShareParams);
        mLeftShareIcon.setImageResource(ResourceIds.DrawableIds.share);
        leftShareLayout.addView(mLeftShareIcon);

        // Unlike on the right side, this help container wraps its icon instead of using
        // HELP_ICON_WIDTH and HELP_ICON_HEIGHT.
        RelativeLayout leftHelpLayout = new RelativeLayout(context);
        LayoutParams lhelpParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lhelpParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftHelpLayout.setLayoutParams(lhelpParams);

        includeLeftLayout.addView(leftHelpLayout);

        mLeftHelpIcon = new ImageView(context);
        LayoutParams lLogoHelptParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLeftHelpIcon.setLayoutParams(lLogoHelptParams);
        mLeftHelpIcon.setImageResource(ResourceIds.DrawableIds.help);
        leftHelpLayout.addView(mLeftHelpIcon);

        // The right-variant row is built the same way as the left one, but it has no ID and no
        // ALIGN_PARENT_TOP rule. It also starts GONE.
        mRightToolLayout = new LinearLayout(context);
        LayoutParams allToolParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        allToolParams.addRule(RelativeLayout.RIGHT_OF, LOGO_ID);
        allToolParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mRightToolLayout.setLayoutParams(allToolParams);
        mRightToolLayout.setVisibility(View.GONE);
        addView(mRightToolLayout);

        mToolAnimator = new ViewAnimator(context);

        LinearLayout.LayoutParams toolLayoutParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mToolAnimator.setLayoutParams(toolLayoutParam);
        mRightToolLayout.addView(mToolAnimator);

        LinearLayout includeToolLayout = new LinearLayout(context);
        LayoutParams includeLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        includeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        includeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        includeToolLayout.setLayoutParams(includeLayoutParam);
        includeToolLayout.setBackgroundColor(Color.TRANSPARENT);
        mToolAnimator.addView(includeToolLayout);

        mRightAccountLayout = new RelativeLayout(context);
        LayoutParams accountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        accountParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightAccountLayout.setLayoutParams(accountParams);
        includeToolLayout.addView(mRightAccountLayout);

        mRightAccountIcon = new ImageView(context);
        LayoutParams rLogoAccountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRightAccountIcon.setLayoutParams(rLogoAccountParams);
        mRightAccountIcon.setImageResource(ResourceIds.DrawableIds.account);
        mRightAccountLayout.addView(mRightAccountIcon);

        RelativeLayout rightForumLayout = new RelativeLayout(context);
        LayoutParams forumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forumParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightForumLayout.setLayoutParams(forumParams);
        includeToolLayout.addView(rightForumLayout);

        mRightForumIcon = new ImageView(context);
        LayoutParams rLogoForumParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRightForumIcon.setLayoutParams(rLogoForumParams);
        mRightForumIcon.setImageResource(ResourceIds.DrawableIds.forum);
        rightForumLayout.addView(mRightForumIcon);

        RelativeLayout rightShareLayout = new RelativeLayout(context);
        LayoutParams shareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightShareLayout.setLayoutParams(shareParams);
        includeToolLayout.addView(rightShareLayout);

        mRightShareIcon = new ImageView(context);
        LayoutParams logoShareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRightShareIcon.setLayoutParams(logoShareParams);
        mRightShareIcon.setImageResource(ResourceIds.DrawableIds.share);
        rightShareLayout.addView(mRightShareIcon);

        RelativeLayout rightHelpLayout = new RelativeLayout(context);
        // This is a fixed 110 x 200 pixel box. The help icon inside it wraps its content and is
        // measured within that box.
        LayoutParams helpParams = new LayoutParams(HELP_ICON_WIDTH, HELP_ICON_HEIGHT);
        helpParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightHelpLayout.setLayoutParams(helpParams);
        includeToolLayout.addView(rightHelpLayout);

        mRightHelpIcon = new ImageView(context);
        LayoutParams rLogoHelptParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRightHelpIcon.setLayoutParams(rLogoHelptParams);
        mRightHelpIcon.setImageResource(ResourceIds.DrawableIds.help);
        rightHelpLayout.addView(mRightHelpIcon);

        // The binding prompt starts hidden and uses the same RIGHT_OF anchor as both tool rows, so
        // whichever of the three is visible sits in the same spot beside the logo. Its width is
        // DensityUtil.dip2px applied to 200, and its height wraps the text.
        mPopupLayout = new RelativeLayout(context);
        LayoutParams popupParams = new LayoutParams(DensityUtil.dip2px(context, 200.0F), LayoutParams.WRAP_CONTENT);
        popupParams.addRule(RelativeLayout.RIGHT_OF, LOGO_ID);
        mPopupLayout.setLayoutParams(popupParams);
        mPopupLayout.setBackgroundResource(ResourceIds.DrawableIds.popUpBg);
        mPopupLayout.setVisibility(View.GONE);
        addView(mPopupLayout);

        // The tip text reads "Phone not bound yet, suggest". It gets TIP_TEXT_ID so the bind link
        // can sit to its right inside the popup. A size of 14 is in sp, the default unit of
        // TextView.setTextSize(float).
        TextView tipTv = new TextView(context);
        LayoutParams tipTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipTvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tipTv.setLayoutParams(tipTvParams);
        tipTv.setTextColor(Color.BLACK);
        tipTv.setTextSize(14.0F);
        tipTv.setId(TIP_TEXT_ID);
        tipTv.setPadding(DensityUtil.dip2px(context, 10.0F), 0, 0, 0);
        tipTv.setText("尚未绑定手机,建议");
        tipTv.setGravity(Gravity.CENTER_HORIZONTAL);
        mPopupLayout.addView(tipTv);

        // The "Bind now" link is stored in a field and exposed through getBindTv; the tip text has
        // no field or getter.
        mBindTv = new TextView(context);
        LayoutParams bindTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bindTvParams.addRule(RelativeLayout.RIGHT_OF, TIP_TEXT_ID);
        bindTvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mBindTv.setLayoutParams(bindTvParams);
        // Opaque blue (alpha ff), set apart from the black tip text beside it.
        mBindTv.setTextColor(0xff2364A5);
        // The underline flag is added to the existing flag set. Any paint flags set earlier, such
        // as anti-aliasing, are kept.
        mBindTv.getPaint().setFlags(mBindTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mBindTv.setTextSize(14.0F);
        mBindTv.setText("立即绑定");
        mBindTv.setGravity(Gravity.RIGHT);
        mPopupLayout.addView(mBindTv);
    }

    /**
     * Only stores the flag. No view is moved or laid out again by this call, so the visible layout
     * does not change until a caller acts on isRightSide.
     */
    public void setRightSide(boolean isRight) {
        mRightSide = isRight;
    }

    /**
     * Stores the flag and nothing else; isEntryShare is the only reader in this class.
     */
    public void setEntryShare(boolean entryShare) {
        mEntryShare = entryShare;
    }

    /**
     * This and every other view getter return null unless the instance came from the one-argument
     * constructor.
     */
    public ViewAnimator getToolAnimator() {
        return mToolAnimator;
    }

    public LinearLayout getRightToolLayout() {
        return mRightToolLayout;
    }

    public RelativeLayout getLogoLayout() {
        return mLogoLayout;
    }

    public RelativeLayout getPopupLayout() {
        return mPopupLayout;
    }

    public boolean isRightSide() {
        return mRightSide;
    }

    public boolean isEntryShare() {
        return mEntryShare;
    }

    public LinearLayout getLeftToolLayout() {
        return mLeftToolLayout;
    }

    public ViewAnimator getLeftAnimator() {
        return mLeftAnimator;
    }

    public RelativeLayout getLogotestLayout() {
        return mLogoTestLayout;
    }

    /**
     * The getLLogo getters return the icons of the left-variant row and the getRLogo getters
     * return those of the right-variant row. Each left and right pair uses the same drawable.
     */
    public ImageView getLLogoAccountIv() {
        return mLeftAccountIcon;
    }

    public ImageView getRLogoAccountIv() {
        return mRightAccountIcon;
    }

    public ImageView getLLogoForumIv() {
        return mLeftForumIcon;
    }

    public ImageView getRLogoForumIv() {
        return mRightForumIcon;
    }

    public ImageView getLLogoHelpIv() {
        return mLeftHelpIcon;
    }

    public ImageView getRLogoHelpIv() {
        return mRightHelpIcon;
    }

    public ImageView getLLogoShareIv() {
        return mLeftShareIcon;
    }

    public ImageView getRLogoShareIv() {
        return mRightShareIcon;
    }

    /**
     * Returns the underlined link inside the popup, not the tip text.
     */
    public TextView getBindTv() {
        return mBindTv;
    }
}
