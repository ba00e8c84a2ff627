/*
 * Builds the retrieve-password popup in code. A transparent outer vertical layout holds one
 * background panel. The panel stacks a nav bar, a hidden message line, hidden account, tip and
 * error views, a phone row with a get-code button, a code row with a submit button, and an "other
 * way" text line. All spacing and row heights come from a small screen-height table that initView
 * reads once. The view attaches no listeners. The owning screen reaches each child through the
 * getters to wire the buttons and show or hide the hints.
 */
package com.cw.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cw.platform.util.DensityUtil;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.ScreenUtil;

/*************************
 * @Function 找回密码弹出视图
 *
 **************************/
public class RetrievePasswordView extends LinearLayout {

    private TextView pwdErrorTv; // 密码错误提示
    private EditText accountEt;// 账号输入框
    private EditText phoneEt; // 手机号码输入框
    private Button codeBtn;// 获取验证码按钮
    private EditText codeEt;// 验证码输入框
    private Button sureBtn; // 提交按钮
    private Button leftBtn;// 返回按钮
    private TextView otherTv; // 其他方式
    private TextView titleTv; // 标题
     
    private TextView accountErrorTv;//账号错误提示框
    private TextView phoneErrorTv; // 手机号码错误提示
    private TextView codeErrorTv; // 验证码错误提示
    private TextView tickTv;// 选中标记控件 
    private TextView phoneTipTv;// 手机号码提示控件
    private LinearLayout popUpLayout;// 弹出布局

    public RetrievePasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor runs initView, which creates every child field.
     */
    public RetrievePasswordView(Context context) {
        super(context);
        initView(context);
    }
 
    
    /**
	 * 初始化View
	 * 
	 * @param context
	 */
	private void initView(Context context) { 
		
	    //不同分辨率下的适配	    
        int screenHeight = ScreenUtil.getScreenHeight(context); 
        // screenWidth is used only in the panel-margin check below; the 640x960 branch of the
        // table asks ScreenUtil again.
        int screenWidth = ScreenUtil.getScreenWidth(context);
        //间距
        int margin = 10;
        //元素间距
        int elementaryMargin = 20;
        //内容的高度
        int contentHeight = 40;
        
        // Picks margin, element spacing and row height (all later passed to dip2px) by exact
        // screen height; heights not listed, such as 720 or 1024, keep the defaults 10/20/40.
        if (screenHeight == 800) {
            margin = 10;
            elementaryMargin = 13;
            contentHeight = 40; 
        } else if (screenHeight == 854) {
            margin = 10;
            elementaryMargin = 25;
            contentHeight = 40; 
        }  else if (screenHeight == 960 && 640 == ScreenUtil.getScreenWidth(context)) {
            margin = 10;
            elementaryMargin = 25;
            contentHeight = 40; 
        } else if (screenHeight == 960) {
            margin = 20;
            elementaryMargin = 30;
            contentHeight = 50; 
        } else if (screenHeight >= 1280) {
            margin = 20;
            elementaryMargin = 30;
            contentHeight = 50; 
        } else if (screenHeight == 480) {
            margin = 5;
            elementaryMargin = 20;
            contentHeight = 40; 
        } 
		
        LayoutParams params = null;
		// Color 0 is fully transparent ARGB, so only popUpLayout's own background drawable shows.
		this.setBackgroundColor(0);
        this.setOrientation(LinearLayout.VERTICAL);		
		
        //弹出的层
        popUpLayout = new LinearLayout(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.leftMargin = DensityUtil.dip2px(context, 5);
        params.rightMargin = DensityUtil.dip2px(context, 5);
        
       // Taller screens get 115 dip above and below the panel; screens 320 high or less, and
       // 640x960, get only 50 dip so the rows still fit.
       if(screenHeight > 320 && !(screenHeight ==960 && screenWidth == 640)) {
           params.topMargin = DensityUtil.dip2px(context, 115);
           params.bottomMargin = DensityUtil.dip2px(context, 115);
       }else {
           params.topMargin = DensityUtil.dip2px(context, 50);
           params.bottomMargin = DensityUtil.dip2px(context, 50);
       }
        
        popUpLayout.setLayoutParams(params);
        popUpLayout.setBackgroundResource(DrawableIds.popUpBg);
        popUpLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(popUpLayout);
        
        //导航条
        NavBar barView = new NavBar(context);
        // The nav bar is a fixed 40 dip high, independent of contentHeight.
        params = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, 40));
        params.topMargin = DensityUtil.dip2px(context, 15);
        barView.setLayoutParams(params);
        leftBtn = barView.getLeftBtn();//返回
		titleTv = barView.getTitleTv();
		titleTv.setText("找回密码");//标题
		barView.getRightBtn().setVisibility(View.GONE);
        popUpLayout.addView(barView);
		
        LinearLayout pwdErrorLayout = new LinearLayout(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(context, margin);
        // Integer half spacing, e.g. elementaryMargin 25 gives a 12 dip top margin.
        params.topMargin = DensityUtil.dip2px(context, elementaryMargin / 2);
        pwdErrorLayout.setGravity(Gravity.CENTER_VERTICAL);
        pwdErrorLayout.setLayoutParams(params); 
        popUpLayout.addView(pwdErrorLayout);
        
        pwdErrorTv = new TextView(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        pwdErrorTv.setLayoutParams(params);
        pwdErrorTv.setTextColor(0xfffeea11);
        pwdErrorTv.setTextSize(14);
        pwdErrorTv.setText("account TEST");
        pwdErrorTv.setGravity(Gravity.CENTER_VERTICAL); 
        // INVISIBLE rather than GONE keeps the line's height reserved, so showing a message later
        // does not push the rows below it down.
        pwdErrorTv.setVisibility(View.INVISIBLE);
        pwdErrorLayout.addView(pwdErrorTv);
        
        // 找回账号页的提示、账号输入框和各项提示：默认不显示，由使用的页面打开
        phoneTipTv = new TextView(context);
        accountErrorTv = new TextView(context);
        accountEt = new EditText(context);
        phoneErrorTv = new TextView(context);
        codeErrorTv = new TextView(context);
        tickTv = new TextView(context);
        // accountEt is an EditText and so a TextView, which lets it share this loop; array order
        // is the order they appear in the panel, between the message line and the phone row. Only
        // accountEt gets the fixed contentHeight, and only phoneTipTv gets the dimmer tip colour.
        for (TextView tv : new TextView[] {phoneTipTv, accountErrorTv, accountEt, phoneErrorTv, codeErrorTv, tickTv}) {
            params = new LayoutParams(LayoutParams.FILL_PARENT, tv == accountEt ? DensityUtil.dip2px(context, contentHeight) : LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = DensityUtil.dip2px(context, margin);
            tv.setLayoutParams(params);
            tv.setTextColor(tv == phoneTipTv ? 0xffd6d1a7 : 0xfffeea11);
            tv.setVisibility(View.GONE);
            popUpLayout.addView(tv);
        }
        // Runs after the loop, so the black text here overrides the yellow the loop gave the
        // account box.
        accountEt.setBackgroundResource(DrawableIds.editBg);
        accountEt.setTextColor(Color.BLACK);

        LinearLayout phoneLayout = new LinearLayout(context); 
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(context, margin);
        params.rightMargin = DensityUtil.dip2px(context, margin);
        phoneLayout.setLayoutParams(params);
        phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(phoneLayout);

        // 手机号码输入框
        phoneEt = new EditText(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, contentHeight));
        // Both phone-row children use FILL_PARENT widths, so LinearLayout takes the shortfall from
        // each by weight: the weight-2 field ends up wider than the weight-3 button, roughly 3:2
        // before margins.
        params.weight = 2;
        phoneEt.setLayoutParams(params);
        phoneEt.setBackgroundResource(DrawableIds.editBg);
        phoneEt.setHint(context.getString(StringRes.phoneHint).toString());
        phoneEt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // Phone numbers are capped at 11 characters; the filter trims pasted text rather than
        // rejecting it.
        phoneEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(11) }); 
        phoneEt.setTextSize(14);  
        phoneEt.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
        phoneEt.setSingleLine(true);
        phoneEt.setTextColor(Color.BLACK);
        phoneLayout.addView(phoneEt);

        // 获取验证码按钮
        codeBtn = new Button(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, contentHeight));
        // The gap before the button is a fixed 20 dip, not the table's margin.
        params.leftMargin = DensityUtil.dip2px(context, 20);
        params.weight = 3;
        codeBtn.setLayoutParams(params);
        codeBtn.setBackgroundResource(DrawableIds.buttonBg);
        codeBtn.setText(context.getString(StringRes.getCodeText).toString());
        codeBtn.setTextColor(Color.WHITE);
        codeBtn.setTextSize(14); 
        codeBtn.setGravity(Gravity.CENTER);
        phoneLayout.addView(codeBtn);
        
        LinearLayout codeLayout = new LinearLayout(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(context, margin);
        params.rightMargin = DensityUtil.dip2px(context, margin);
        // The code row sits a full elementaryMargin below the phone row, twice the message line's
        // gap.
        params.topMargin = DensityUtil.dip2px(context, elementaryMargin);
        codeLayout.setLayoutParams(params);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        popUpLayout.addView(codeLayout);

        // 验证码输入框
        codeEt = new EditText(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, contentHeight));
        params.weight = 2;
        codeEt.setLayoutParams(params);
        codeEt.setBackgroundResource(DrawableIds.editBg);
        codeEt.setHint(context.getString(StringRes.codeHint).toString());
        codeEt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        // Verification codes are capped at 5 characters.
        codeEt.setFilters(new InputFilter[] { new MaxLengthInputFilter(5) }); 
        codeEt.setTextSize(14); 
        codeEt.setPadding(DensityUtil.dip2px(context, 6), 0, 0, 0);
        codeEt.setSingleLine(true);
        codeEt.setTextColor(Color.BLACK);
        codeLayout.addView(codeEt);
        
        //提交按钮
        sureBtn = new Button(context);
        params = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dip2px(context, contentHeight));
        params.leftMargin = DensityUtil.dip2px(context, 20);
        params.weight = 3;
        sureBtn.setLayoutParams(params);
        sureBtn.setBackgroundResource(DrawableIds.buttonBg);
        sureBtn.setText("提交");
        sureBtn.setTextColor(Color.WHITE);
        sureBtn.setTextSize(14);   
        codeLayout.addView(sureBtn);
        
        LinearLayout otherLayout = new LinearLayout(context);//其他方式布局
        params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtil.dip2px(context, margin);
        // Double spacing above the last line, e.g. elementaryMargin 25 gives 50 dip.
        params.topMargin =  DensityUtil.dip2px(context, elementaryMargin * 2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        otherLayout.setGravity(Gravity.LEFT);
        otherLayout.setLayoutParams(params);
        popUpLayout.addView(otherLayout);
        
        // The three texts sit side by side and read as one sentence; only the middle one has the
        // highlight colour and is kept as a field.
        TextView fristTv = new TextView(context);//第一个
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        fristTv.setLayoutParams(params);
        fristTv.setTextColor(0xffd6d1a7);
        fristTv.setTextSize(14);   
        fristTv.setText("未绑定，通过");
        fristTv.setGravity(Gravity.LEFT);
        otherLayout.addView(fristTv);
        
        otherTv = new TextView(context);//第二个 (可点击的那个)
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        otherTv.setLayoutParams(params);
        otherTv.setTextColor(0xfffeea11);
        otherTv.setTextSize(14);  
        otherTv.setText("其它方式");
        otherTv.setGravity(Gravity.LEFT);
        otherLayout.addView(otherTv);
        
        TextView other2Tv = new TextView(context);//第三个
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        other2Tv.setLayoutParams(params);
        other2Tv.setTextColor(0xffd6d1a7);
        other2Tv.setTextSize(14);  
        other2Tv.setText("找回");
        other2Tv.setGravity(Gravity.LEFT);
        otherLayout.addView(other2Tv);
	}
	 
     
    /**
     * Accessors exist because initView sets no listeners or input handling; callers read text and
     * attach handlers through them.
     */
    public EditText getAccountEt() {
        return accountEt;
    }
    
    public EditText getPhoneEt() {
        return phoneEt;
    }

    public TextView getTickTv() {
        return tickTv;
    }

    public Button getCodeBtn() {
        return codeBtn;
    }

    public EditText getCodeEt() {
        return codeEt;
    }

    public Button getSureBtn() {
        return sureBtn;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public TextView getPhoneErrorTv() {
        return phoneErrorTv;
    }

    public TextView getcodeErrorTv() {
        return codeErrorTv;
    }

    public TextView getAccountErrorTv() {
        return accountErrorTv;
    } 
    
    public TextView getphoneTipTv() {
        return phoneTipTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }
    public LinearLayout getPopUpLayout() {
        return popUpLayout;
    }

    public TextView getPwdErrorTv() {
        return pwdErrorTv;
    }
    public TextView getOtherTv(){
    	return otherTv;
    }
}
