/*
 * Hosts the login and register screens as two tabs of a TabHost and tries a silent login from
 * saved preferences when it opens. onCreate picks a layout by screen size, reads the saved
 * username and password, wires the tab headers, then initLoginState opens the database, registers
 * this activity with RefreshDispatcher and calls tryAutoLogin. reloadView2 styles the headers and
 * rebuilds the tabs through chooseTargetIntent and setupTabs. Login results and dispatcher
 * refreshes come back through onRefresh, which rebuilds the tabs again. The static autoLoginDone
 * flag and autoLogin let other code report the cached session to the platform login listener and
 * release the download and database resources.
 */
package com.cw.platform.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.BaseTabActivity;
import com.cw.platform.db.DatabaseManager;
import com.cw.platform.session.ImageLoader;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwLogin;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.DownloadManager;
import com.cw.platform.session.DownloadRepository;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.session.RefreshDispatcher.RefreshListener;
import com.cw.platform.session.RefreshDispatcher.RefreshType;
import com.cw.platform.session.ScreenOffReceiver;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.IdRes;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;
import com.cw.platform.widget.CustomDialog;

public class LoginAndRegisterActivity extends BaseTabActivity implements
		View.OnClickListener, RefreshListener {

	/**
	 * Set to false in initLoginState and to true by tryAutoLogin when a session id is already
	 * cached; while true, autoLogin skips the login listener callback. Being static, it is shared
	 * by every instance and by callers of autoLogin.
	 */
	public static boolean autoLoginDone;
	private static final String TAG = LoginAndRegisterActivity.class.getSimpleName();

	private static final String TAB_ACCOUNT = "tab_account";
	private static final String TAB_RECOMMEND = "tab_recommend";
	private static final String TAB_DOWNLOAD = "tab_download";
	private static final String TAB_REGISTER = "tab_register";
	private static final String TAB_EXTRA = "tab";
	
    /**
     * Extra read in onCreate into startMode; an intent without it leaves startMode null, the only
     * case that, together with a saved username, opens the account tab.
     */
    public final static String  INTENT_ACTIVE= "intent_active";
	
	
	private Intent targetIntent;
	TabHost tabHost;
    
	private LinearLayout registerTab;
	private LinearLayout accountTab;
	private ImageView   closeButton;
	private ImageView   logoView;
	private ImageView   bannerView;
	private TextView    accountTabText;
	private TextView    registerTabText;
	private Button      actionButton;
	
	private LinearLayout loginContainer;
	private ProgressDialog loadingDialog;
	private ScreenOffReceiver screenOffReceiver;

	/**
	 * Snapshot of the saved credentials taken once in onCreate; later prefs changes, such as the
	 * password cleared after a wrong-password error, do not update these fields.
	 */
	private String  savedUsername;
	private String  savedPassword;
	private String startMode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Dialog 0 is the non-cancelable init-failure alert from onCreateDialog, whose button
		// finishes the activity; setup still continues below.
		if(!CwPlatform.getInstance().isInitSuc()){
			Logger.i(TAG, "OnCreate" );
			showDialog(0);
		}
		
		// The small layout is used for widths under 480 and for two exact sizes: width 400 or 960,
		// or height 640, selects it, while 480 by 800 takes the normal one.
		if(ScreenUtil.getScreenWidth(this)<480
		     ||ScreenUtil.getScreenWidth(this)==960
	         || ScreenUtil.getScreenHeight(this)==640 ){
		       //低分辨率
		       setContentView(ResourceIds.LayoutRes.login_register_small);
		}else{
		    setContentView(ResourceIds.LayoutRes.login_register);
		}
		// On screens up to 480 wide the container height follows the width: 320 gives 320 - 60 =
		// 260, and 480 gives 480 - 180 = 300.
		if (ScreenUtil.getScreenWidth(this) <= 480) {
			loginContainer = (LinearLayout) findViewById(IdRes.login_container);
			ViewGroup.LayoutParams layoutParams = loginContainer.getLayoutParams();
			Logger.i(TAG, "getHeight=" + ScreenUtil.getScreenWidth(this));
			if (ScreenUtil.getScreenWidth(this) <= 320) {
				layoutParams.height = ScreenUtil.getScreenWidth(this) - 60;
			} else {
				layoutParams.height = ScreenUtil.getScreenWidth(this) - 180;
			}
			Logger.i(TAG, "height=" + layoutParams.height);
			loginContainer.setLayoutParams(layoutParams);
		}

	    // Default mode, replaced below by the intent extra; getStringExtra returns null when the
	    // extra is missing, so a plain launch ends with startMode null.
	    startMode="login"; 
	    
		// Forces remember-password on, so the isSave check in tryAutoLogin reads true.
		Prefs.getInstance(this).putBoolean("isSave", true); //默认为记住密码
		
		tabHost = (TabHost) findViewById(IdRes.tab_host);
		// Setup with the local activity manager must happen before setupTabs can add tabs whose
		// content is an Intent.
		tabHost.setup(getLocalActivityManager());
        savedUsername = Prefs.getInstance(LoginAndRegisterActivity.this).getString("username", "");
        savedPassword = Prefs.getInstance(LoginAndRegisterActivity.this).getString("password", "");
       
        //接收intent的数据
        Intent intent=this.getIntent();
        if(intent!=null){
        	startMode=intent.getStringExtra(INTENT_ACTIVE);
        	Logger.i(TAG, "curContext="+startMode);
        }
        
        //初始化LoginAndRegisterActivity的view;
        initViews();
		// initViews must run first, because tryAutoLogin can call reloadView2, which styles the
		// header text views found there.
		initLoginState();

		registerScreenOffReceiver();  // 注册屏幕状态监听
		
		// Builds the tabs in every case, including when tryAutoLogin returned without doing so,
		// for example when a session id is already cached.
		reloadView2();
	}

	private void initViews() {
		accountTab = (LinearLayout) findViewById(IdRes.account_tab);
		registerTab = (LinearLayout) findViewById(IdRes.register_tab);
		closeButton = (ImageView) findViewById(IdRes.close_button);
		
		accountTabText = (TextView) findViewById(IdRes.account_tab_text);
		registerTabText = (TextView) findViewById(IdRes.register_tab_text);

		accountTab.setOnClickListener(this);
		registerTab.setOnClickListener(this);
		closeButton.setOnClickListener(this);

	}

    /**
     * 初始化登录状态
     */
	private void initLoginState() {
		autoLoginDone = false;
		// Opened here and closed by the background thread in autoLogin.
		DatabaseManager.getInstance(this).open();
		DownloadRepository.getInstance(this).clearRecords();
		// Makes this activity the receiver of dispatcher refreshes, delivered to onRefresh;
		// onDestroy clears it again.
		RefreshDispatcher.setTabListener(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("自动登录中...");
		// Not cancelable, so the tabs stay blocked while the login request started by tryAutoLogin
		// is in flight; both result callbacks dismiss it.
		loadingDialog.setCancelable(false);
		tryAutoLogin();
	}

	/**
	 * 设置TAB
	 */
	private void setupTabs() {
		chooseTargetIntent();
		if(tabHost==null){
			System.err.println("tabHost is null");
		}
		// Tabs are rebuilt from scratch on each call, so repeated calls from reloadView2 and
		// onRefresh do not stack duplicate tabs.
		tabHost.clearAllTabs();
		// Account tab first and register tab second, so indexes 0 and 1 in switchTab and
		// setCurrentTab refer to them.
		tabHost.addTab(createTabSpec(TAB_ACCOUNT, StringRes.tab_label, DrawableIds.tab_icon,targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabHost.addTab(createTabSpec(TAB_REGISTER, StringRes.tab_label,DrawableIds.tab_icon, new Intent(this, RegisterActivity.class)));
		
		
	
		// Opens on the account tab only for a plain launch with a saved username; any
		// INTENT_ACTIVE value, or no saved username, opens the register tab.
		if (!StringUtils.isEmpty(savedUsername) && startMode==null) {
            tabHost.setCurrentTab(0);
        }else{
        	Logger.i(TAG, "tabHost.setCurrentTab(1)");
        	tabHost.setCurrentTab(1);
        }
		
	}

	/**
	 * An empty username, password or cached session id sends the account tab to LoginActivity;
	 * only when all three are present does it show AccountActivity. The session id is read fresh
	 * on each call, while the credentials come from the onCreate snapshot.
	 */
	private void chooseTargetIntent() {
		//检测是否要登录
		if (StringUtils.isEmpty(savedUsername) 
				|| StringUtils.isEmpty(savedPassword) 
				|| StringUtils.isEmpty(AccountCache.getLoginInfo(this).getSessionId())) {
			targetIntent = new Intent(this, LoginActivity.class);
		} else {
			targetIntent = new Intent(this, AccountActivity.class);
		}
	}

	private TabHost.TabSpec createTabSpec(String tag, int labelRes, int iconRes,
			Intent content) {
		TabHost.TabSpec tempSpec = tabHost.newTabSpec(tag);
		tempSpec.setIndicator(getString(labelRes), getResources().getDrawable(iconRes)).setContent(content);
		return tempSpec;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RefreshDispatcher.setTabListener(null);
		unregisterReceiver(screenOffReceiver);
		ImageLoader.getInstance().clearCache();
	}

	/**
	 * Puts both headers back to the unselected background and text color before one is
	 * highlighted.
	 */
	private void resetTabStyles() {
		accountTabText.setBackgroundResource(DrawableIds.tab_normal);
		registerTabText.setBackgroundResource(DrawableIds.tab_normal);
		accountTabText.setTextColor(0xFF9EB472);
		registerTabText.setTextColor(0xFF9EB472);
	}

	/**
	 * 切换TAB的样式
	 * 
	 * @param tabIndex
	 */
	private void switchTab(int tabIndex) {
		resetTabStyles();
		// The keyboard is hidden only when a view has focus, because its window token is needed.
		if(getCurrentFocus()!=null){
			//画面切换，输入法收起 
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken()
			             ,InputMethodManager.HIDE_NOT_ALWAYS);
        }
		
		// Indexes other than 0 and 1 leave both headers unselected and the current tab unchanged.
		switch (tabIndex) {
		case 0:
			tabHost.setCurrentTabByTag(TAB_ACCOUNT);
			accountTabText.setBackgroundResource(DrawableIds.tab_selected);
			accountTabText.setTextColor(0xFFFEEA11);
			break;
		case 1:
			tabHost.setCurrentTabByTag(TAB_REGISTER);
			registerTabText.setBackgroundResource(DrawableIds.tab_selected);
			registerTabText.setTextColor(0xFFFEEA11);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(accountTab)) {
			switchTab(0);
		} else if (view.equals(registerTab)) {
			switchTab(1);
		} else if (view.equals(closeButton)) {
			// Reports the cancel code to the platform's cancel listener, if one is set, before
			// closing.
			if (CwPlatform.getInstance().getCancelLogListener() != null) {
				CwPlatform.getInstance().getCancelLogListener().callback(CwErrorCode.CW_CANCEL_LOGIN);
			}
			finish();
		}
	}

	/**
	 * Reports the cached session to the platform login listener, then releases resources on a
	 * background thread. The callback needs autoLoginDone false, a listener and a non-empty
	 * session id; the cleanup thread runs either way, stopping download tasks, clearing download
	 * records and closing the database opened in initLoginState.
	 */
	public static void autoLogin(final Context context) {
		if (!autoLoginDone && CwPlatform.getInstance().getLoginListener() != null
				&& !StringUtils.isEmpty(AccountCache.getLoginInfo(context).getSessionId())) {
			CwLogin cwLogin = new CwLogin();
			cwLogin.setOpenId(AccountCache.getLoginInfo(context).getOpenid());
			cwLogin.setToken(AccountCache.getLoginInfo(context).getToken());
			cwLogin.setUsername(AccountCache.getLoginInfo(context).getUsername());
			CwPlatform.getInstance().getLoginListener().callback(cwLogin);
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				DownloadManager.getInstance().stopTask(null);
				DownloadRepository.getInstance(context).clearRecords();
				DatabaseManager.getInstance(context).close();
			}
		}.start();
	}
	
	  /**
	   * With a saved username and startMode null the account header is highlighted and relabelled
	   * for login; otherwise the register header is highlighted and relabelled for register.
	   * setupTabs then picks the tab index from the same condition.
	   */
	  public void reloadView2(){
	        if ( !StringUtils.isEmpty(savedUsername)
	           &&startMode==null) {
	            // 如果保存过账号
	       	    resetTabStyles();
		        tabHost.setCurrentTabByTag(TAB_ACCOUNT);
	            accountTabText.setBackgroundResource(DrawableIds.tab_selected);
	            accountTabText.setTextColor(0xFFFEEA11);
	            accountTabText.setText("登录");
	        } else {
	        	Logger.i(TAG, "reloadView(1)");
	        	resetTabStyles();
	       	    tabHost.setCurrentTabByTag(TAB_ACCOUNT);
	            registerTabText.setBackgroundResource(DrawableIds.tab_selected);
	            registerTabText.setTextColor(0xFFFEEA11);
	            registerTabText.setText("注册");
	        }

	        chooseTargetIntent();
	        setupTabs();
	  }

	private void unusedHook() {
	}

	/**
	 * Attempts a silent login with the saved credentials. Nothing is sent when init failed or a
	 * session id is already cached; the latter only sets autoLoginDone. Otherwise, with the login
	 * type defaulting to chuangwan, remember-password on and both username and password saved, it
	 * shows the loading dialog and calls ApiClient.login; the tabs are rebuilt right after the
	 * call, without waiting for its result.
	 */
	private void tryAutoLogin() {
	
		//判断初始化状态
		if(!CwPlatform.getInstance().isInitSuc()){
			Logger.i(TAG, "初始化失败，不再自动登录" );
			reloadView2();
			return ;
		}
		
		if (!StringUtils.isEmpty(AccountCache.getLoginInfo(LoginAndRegisterActivity.this)
				.getSessionId())) {
			Logger.i(TAG, "已经登录，不再自动登录");
					// 已经登录更换状态
					autoLoginDone = true;
		} else {
			String loginType = Prefs.getInstance(LoginAndRegisterActivity.this).getString("login_type",
							ResponseLogin.LoginType.chuangwan.name());

			// An explicitly stored empty login type stops here without rebuilding the tabs; the
			// final reloadView2 in onCreate covers that case.
			if (StringUtils.isEmpty(loginType)) {
				Logger.i(TAG, "上次登录" + loginType + "，不再自动登录");
			} else {
				if (ResponseLogin.LoginType.chuangwan.equals(ResponseLogin.LoginType.fromName(loginType))) {

				boolean isSave = Prefs.getInstance(LoginAndRegisterActivity.this)
				.getBoolean("isSave",new Boolean[] { false });

		        if(isSave){
                    String pwd = Prefs.getInstance(LoginAndRegisterActivity.this).getString("password","");
                    Logger.i(TAG, "PASSWORD=" + (StringUtils.isEmpty(pwd) ? "" : "******"));
                    final String username = Prefs.getInstance(LoginAndRegisterActivity.this).getString("username", "");
                    Logger.i(TAG, "USERNAME=" +username);
                    String serverId = Prefs.getInstance(LoginAndRegisterActivity.this).getString(
                            "appserver_id", "0");
                    if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(pwd)) {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        ApiClient.login(LoginAndRegisterActivity.this, username, pwd, serverId, 0,
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        // On success the cached login is given the typed username
                                        // and saved back, then the dispatcher is told the login
                                        // state changed, the refresh this activity registered for
                                        // in initLoginState.
                                        if (loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        ResponseLogin wePlayLogin = AccountCache.getLoginInfo(LoginAndRegisterActivity.this);
                                        wePlayLogin.setUsername(username);
                                        Logger.i(TAG, "MsgNum=" + wePlayLogin.getMsgNum());
                                        AccountCache.saveLogin(LoginAndRegisterActivity.this,wePlayLogin);
                                        AppConfig.autoLoginKey="";
                                        AppConfig.autoLoginValue="";
                                        
                                        RefreshDispatcher.notifyTab(RefreshType.tab_log_change);
                                    }

                                    @Override
                                    public void onError(final int errorCode, String msg) {
                                    	// The error branch changes dialogs and views, so it is
                                    	// posted to the UI thread.
                                    	runOnUiThread(new Runnable() {
        	                				@Override
        	                				public void run() {
        	                					  if (loadingDialog.isShowing()) {
       	                                        loadingDialog.dismiss();
        	                					  }
        	                					  AppConfig.autoLoginKey="";
        	                                      AppConfig.autoLoginValue="";
        	                					// A wrong password erases the saved one, so later
        	                					// launches skip the silent login; it then selects
        	                					// the account tab and asks the dispatcher for a
        	                					// login-state change.
        	                					if (ErrorCodes.WRONG_PASSWORD == errorCode) {
        	                						Prefs.getInstance(LoginAndRegisterActivity.this).putString("password", "");
        	                						tabHost.setCurrentTab(0);
        	                						switchTab(0);
        	                						
        	                						//登录自动更换界面
        	                						RefreshDispatcher.notifyAutoLog(RefreshType.tab_log_change);
        	                						
        	                					}else{
        	                						// Other errors show the message mapped from the
        	                						// error code and rebuild the tabs.
        	                						showAlert(getString(StringRes.tip_title).toString(),
        	                								getString(ErrorCodes.getMessageId(errorCode)).toString(),
        	                							        "确定",
        	                									new DialogInterface.OnClickListener() {
        	               		                             @Override
        	               		                             public void onClick(DialogInterface dialog,int which) {
        	              						                    dialog.dismiss();
        	              						                } 
        	                							});
        	                					reloadView2();
        	                					}
        	                				}
        	                        });
                                    }
                                });
                    } else {
                    	reloadView2();
                    }
		        }
				}
			
				reloadView2();
			}

		}
		
	}

	@Override
	public void onRefresh(final RefreshType refreshType) {
		  // The rebuild changes views, so it is posted to the UI thread.
		  runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    // tab_log_change and every other type both end in reloadView2, whose setupTabs
			    // picks the final tab; they differ only in the tab selected before clearing.
			    switch(refreshType){
				case tab_log_change:
					tabHost.setCurrentTab(0);
					tabHost.clearAllTabs();
					reloadView2();
					break;
                default:
                    tabHost.setCurrentTab(1);
                    tabHost.clearAllTabs();
                    reloadView2();
                    break;
				}	
			}
		 });
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		switch (id) {
		// Dialog 0 is the init-failure alert shown from onCreate; it cannot be dismissed except by
		// its button, which closes the activity.
		case 0:
			builder = new AlertDialog.Builder(this)
					.setIcon(DrawableIds.dialogIcon)
					.setTitle(StringRes.tip_title)
					.setMessage(getString(StringRes.init_failed).toString())
					.setCancelable(false)
					.setPositiveButton(getString(StringRes.confirm).toString(),
							new android.content.DialogInterface.OnClickListener() {
		                       @Override
		                       public void onClick(DialogInterface dialog,
								   int which) {
								LoginAndRegisterActivity.this.finish();
						}
					});
			break;
		// Any other id is treated as an error code and mapped to its message; the button only
		// closes the dialog.
		default:
			builder = new AlertDialog.Builder(this)
	                .setIcon(DrawableIds.dialogIcon)
	                .setTitle(StringRes.tip_title)
	                .setMessage(ErrorCodes.getMessageId(id))
	                .setCancelable(true)
	                .setPositiveButton(getString(StringRes.confirm).toString(),
	                        new android.content.DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                        }
	                });
	    }
		return builder.create();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the activity shown in the current tab, so back handling lives in the
		// embedded login, account or register screen.
		return getCurrentActivity().onKeyDown(keyCode, event);
	}

	public void showAlert(String title, String text, String positiveText,
			DialogInterface.OnClickListener onPositiveClick) {
		CustomDialog.Builder builder = new CustomDialog.Builder(LoginAndRegisterActivity.this);
		builder.setMessage(text);
		builder.setTitle(title);
		builder.setPositiveButton(positiveText, onPositiveClick);
		builder.create().show();

	}
     
	/***
	 * 初始化屏幕监听
	 */
	 private void registerScreenOffReceiver(){
		 //注册屏幕监听
		 screenOffReceiver  = new ScreenOffReceiver();
		 // Only screen-off broadcasts are delivered; the receiver is unregistered in onDestroy.
		 IntentFilter intentFilter = new IntentFilter();
		 intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		 registerReceiver(screenOffReceiver, intentFilter);
	 }
     
	/**
	 *  重新加载资源
	 */
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.i(TAG, "恢复资源");
		if(tabHost!=null){
		    // Restores the tab saved under TAB_EXTRA, defaulting to 1, the register tab, when none
		    // is stored.
		    switchTab(savedInstanceState.getInt(TAB_EXTRA,1));
		}
	}
	
	/***
	 *  保存当前界面所关联的资源信息
	 */
	@Override
	 protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TAB_EXTRA, tabHost.getCurrentTab());
		Logger.i(TAG, "保存资源");
	 }
	
	
}
