/*
 * Lets the user edit share text and post it with the configured share image to Sina (shareType 0)
 * or Tencent (shareType 3). On create, it reads the share type from extras, loads the init-info
 * share image and caches the bitmap to get a local path. On Share, the typed text plus the
 * official URL goes to WeiboShareWithDialog with that path (Sina) or to WeiboAPI.reAddWeibo with
 * the image URL and a stored access token (Tencent). Results return through the handler or
 * mCallBack, each of which shows a toast and closes the page.
 */
package com.cw.platform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cw.platform.account.QuickRegisterInfo;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.listener.ImageCallback;
import com.cw.platform.login2.FeedbackView;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.BitmapCache;
import com.cw.platform.share.WeiboShareWithDialog;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class ShareEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A FeedbackView reused as the share editor; onCreate relabels its title and button.
     */
    private FeedbackView layout;

    public static final String KEY_SAVE_USERNAME = "save_username";
    public static final String KEY_SAVE_PWD = "save_pwd";

    private ImageLoader imageLoader;

    public final int MSG_CODE_0 = 0;
    public final int MSG_CODE_1 = 1;
    public final int MSG_CODE_2 = 2;
    public final int MSG_CODE_3 = 3;
    public final int MSG_SUCCESS = 4;
    public final int MSG_FAIL = 5;
    public final int MSG_CODE_6 = 6;

    /**
     * The local path of the cached share image, set by saveBitmap. It stays "" when no share image
     * is configured or the image has not loaded, and Sina sharing then receives "".
     */
    String path = "";

    /**
     * 0 selects Sina and 3 selects Tencent; any other value keeps the default title, and tapping
     * Share posts nothing.
     */
    private int shareType;
    ProgressDialog progressDialog;

    private Editable contentEditable;
    String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置为全屏模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layout = new FeedbackView(ShareEditActivity.this);
        
        layout.getTitleTv().setText(ResourceIds.StringRes.SHARE_SINA_TITLE);
        layout.getShareBtn().setText(ResourceIds.StringRes.SHARE_BTN);
        
        setContentView(layout);
        bindListeners();

        // 获取传递过来的数据
        Intent intent = getIntent();
        // getExtras returns null when the launch had no extras, as from ShareActivity, and
        // shareType then stays 0.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	shareType = bundle.getInt("shareType");
        }

        imageLoader = ImageLoader.getInstance();

        // The init share image is the share picture; nothing is loaded when it is empty.
        picUrl = AccountCache.getInitInfo(ShareEditActivity.this).getShareImage();
        if (!StringUtils.isEmpty(picUrl)) {
            // Cancelable through the back key but not by touches outside the dialog.
            progressDialog = ProgressDialog.show(ShareEditActivity.this, "",
                    getString(ResourceIds.StringRes.LOADING_IMAGE).toString(), true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            // The bitmap can arrive as the return value, handled right after the call, or later
            // through onImageLoaded. Both paths dismiss the dialog, cache the bitmap under picUrl
            // with the argument 3, and show it.
            Bitmap bitmap = imageLoader.loadImage(layout.getPicIv(), picUrl, 1L, true,
                    new ImageCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, ImageView imageView,
                                long entityId) {
                            if (progressDialog.isShowing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (bitmap != null) {
                                if (bitmap != null) {
                                	path = BitmapCache.getInstance().saveBitmap(bitmap, picUrl, 3);
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                         }
                    });
            
            if (bitmap != null) {
            	if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            	path = BitmapCache.getInstance().saveBitmap(bitmap, picUrl, 3);
            	layout.getPicIv().setImageBitmap(bitmap);
            }
        }

        // Runs after shareType is read so the bar title matches the share target.
        init();
    }

    /**
     * 绑定元素监听器
     */
    private void bindListeners() {
        layout.getBackBtn().setOnClickListener(this);
        layout.getShareBtn().setOnClickListener(this);
    }

    /**
     * 根据分享类型设置标题
     */
    private void init() {
        // Sets the bar title for 0 and 3; other types leave the title set in onCreate.
        switch (shareType) {
        case 0:
        	layout.getBarView().getTitleTv().setText(ResourceIds.StringRes.SHARE_SINA_TITLE);
            break;
        case 3:
        	layout.getBarView().getTitleTv().setText(ResourceIds.StringRes.SHARE_TENCENT_TITLE);
            break;
        }
    }
    
    /**
     * Handles the Tencent result from reAddWeibo: an expired token or a failure toasts the server
     * message, success toasts SHARE_SUCCESS, and every case closes the page.
     */
    private HttpCallback mCallBack = new HttpCallback() {

		@Override
		public void onResult(Object object) {
			ModelResult result = (ModelResult) object;
			if (result.isExpires()) { // accessToken过期
				Toast.makeText(ShareEditActivity.this, result.getError_message(), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (result.isSuccess()) {
					Toast.makeText(ShareEditActivity.this, getString(ResourceIds.StringRes.SHARE_SUCCESS).toString(), Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ShareEditActivity.this, result.getError_message(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}

		}
	};

    /**
     * Receives MSG_SUCCESS and MSG_FAIL from WeiboShareWithDialog; both carry a String in msg.obj
     * that is toasted before the page closes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_SUCCESS:
            	Toast.makeText(ShareEditActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            	if (progressDialog != null) progressDialog.dismiss();
            	finish();
            	break;
            case MSG_FAIL:
            	Toast.makeText(ShareEditActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            	if (progressDialog != null) progressDialog.dismiss();
            	finish();
            	break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        hideSoftInput();
        if (v.equals(layout.getBackBtn())) {
            finish();
        } else if (v.equals(layout.getShareBtn())) {
        	// The official URL is appended with no separator, so typed "hi" and URL u give "hiu".
        	contentEditable = layout.getConentTv().getText();
        	shareContent = contentEditable + AccountCache.getInitInfo(ShareEditActivity.this).getOfficialUrl();
        	Log.i("shareEditActivity", "url=" + AccountCache.getInitInfo(ShareEditActivity.this).getOfficialUrl());
        	Log.i("shareEditActivity", "content=" + shareContent);
            switch (shareType) {
	            case 0:
    	              // Sina posts with the token the helper has stored, and its result comes back
    	              // as MSG_SUCCESS or MSG_FAIL on the handler above.
    	              new WeiboShareWithDialog(ShareEditActivity.this, handler, shareContent, path).shareWithStoredToken();
                    break;
                case 3:
	                		// A null or empty stored Tencent token toasts TENCENT_NOT_AUTHORIZED
	                		// and closes the page without posting.
	                		accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
	                		if (accessToken == null || "".equals(accessToken)) {
	                			Toast.makeText(ShareEditActivity.this, getString(ResourceIds.StringRes.TENCENT_NOT_AUTHORIZED).toString(), Toast.LENGTH_SHORT).show();
	                			finish();
	                		} else {
		        		    	AccountModel accountModel = new AccountModel(accessToken);
		        		    	weiboApi = new WeiboAPI(accountModel);
		        		    	// Tencent gets the remote picUrl rather than the local cached
		        		    	// path, and its result arrives at mCallBack.
		        		    	weiboApi.reAddWeibo(getApplicationContext(), shareContent, picUrl,  null,  null, null, null, mCallBack, null, 4);	
	                		}
	                break;
	            }

        }
    }

    /**
     * The body is empty and does not call super, so nothing is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private boolean validateRegister(String username, String password, String confirm) {
        return false;
    }

    private void prepareShare() {
    }

    private void cleanUp() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down closes the editor; the event is consumed.
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoftInput();
        return super.onTouchEvent(event);
    }
    
    /**
     * Created anew for each Tencent share from the token read at that moment.
     */
    private WeiboAPI weiboApi;
    private String accessToken;
    /**
     * Set in onCreate from the init info and used both as the cache key and as the Tencent picture
     * URL.
     */
    private String picUrl;

    private void handleQuickRegister(QuickRegisterInfo info) {
    }

}
