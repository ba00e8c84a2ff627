/*
 * Shows share target icons and starts the Sina sharing path. A tap on the Sina icon builds a
 * WeiboShareWithDialog with this page's handler and the fixed text, then asks it to ensure
 * authorization. The helper reports back through the handler: on MSG_AUTHORIZED the page opens
 * ShareEditActivity and finishes. No extras go with that intent, so the editor falls back to its
 * default share type.
 */
package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.login2.ShareSelectView;
import com.cw.platform.share.WeiboShareWithDialog;

public class ShareActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Created in onCreate; the four icon views come from it.
	 */
	private ShareSelectView layout;
	private String imageUrl;
		
	private ImageLoader imageLoader;

    /**
     * Message codes for handler; only MSG_AUTHORIZED is acted on here.
     */
    public final int MSG_CODE_0 = 0;
    public final int MSG_CODE_1 = 1;
    public final int MSG_CODE_2 = 2;
    public final int MSG_CODE_3 = 3;
    public final int MSG_CODE_4 = 4;
    public final int MSG_CODE_5 = 5;
    public final int MSG_AUTHORIZED = 6;
	
    /**
     * Handed to WeiboShareWithDialog as its path argument; it stays "" on this page.
     */
    String path = "";
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the other pages, only the title bar is removed and the fullscreen flag is not
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		layout = new ShareSelectView(ShareActivity.this);
		
		setContentView(layout);
		bindListeners();
		
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * 绑定元素监听器
	 */
	private void bindListeners() { 
		layout.getSinaIv().setOnClickListener(this);
		layout.getQqIv().setOnClickListener(this);
		layout.getChatIv().setOnClickListener(this);
		layout.getFriendIv().setOnClickListener(this);
		
	}

    private void prepareShare() {
    }
    
    private void cleanUp() {
    }
    
	@Override
	public void onClick(View v) {
		// Every icon tap hides the soft keyboard first.
		hideSoftInput();
		
		if (v.equals(layout.getSinaIv())) {
			// The handler lets the helper report back; MSG_AUTHORIZED opens ShareEditActivity and
			// closes this page.
			new WeiboShareWithDialog(ShareActivity.this, handler, "测试用的新浪微博", path).ensureAuthorized();
		} else if (v.equals(layout.getQqIv())) {
			//qq好友
			
		} else if (v.equals(layout.getChatIv())) {
		} else if (v.equals(layout.getFriendIv())) {
		} 
		
	}
    
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideSoftInput();
		return super.onTouchEvent(event);
	}

	// 退出全屏模式
    private void exitFullscreen() {
        // Clears the FLAG_FULLSCREEN bit in the window attributes, then clears
        // FLAG_LAYOUT_NO_LIMITS separately.
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
    
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * activity.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AUTHORIZED:
				// No extras are attached, so ShareEditActivity keeps shareType 0, its Sina case.
				startActivity(new Intent(ShareActivity.this, ShareEditActivity.class));
				finish();
				break;
			}
		}
	};

}
