/*
 * Runs a Cocos2d-x game activity on Android and links the native game, reached through
 * RelayNative, with the platform UI and an SDK platform object. onCreate records whether this is
 * the first launch, sets up analytics and push, and reads misc.ini for a pixel-format choice and
 * an uninstall URL. It then starts InitThread, which checks storage, copies assets, checks the
 * network and only then lets the renderer start. Most do* methods post their view work to the main
 * looper, so callers on any thread can use them. Web pages and the callboard are overlay views
 * added over the content and removed through removePageView, and lifecycle callbacks are forwarded
 * to the SDK platform.
 */
package com.alvelor.game;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvelor.base.ISdkPlatform;
import com.alvelor.base.LocationUtils;
import com.alvelor.base.NetworkStatus;
import com.alvelor.base.SdkPlatformFactory;
import com.alvelor.impt.RelayNative;
import com.alvelor.impt.UMengAgent;
import com.alvelor.pushmsg.PushMsgMgr;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose lifecycle drives both the Cocos2d-x engine and the SDK platform object; it
 * implements LocationUtils.CopyStatus so that asset copying can report its progress back here.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActivityMain extends Cocos2dxActivity implements LocationUtils.CopyStatus{
	private final static String TAG = "ActivityMain";
	private Object mObjDelay = null;
	private final long mTouchDelayTime = 50l;

	/**
	 * Non-null while the loading dialog is up. showLoading and hideLoading set and clear it on the
	 * main thread, and onKeyDown treats a non-null value like an open web page.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Root of the page opened by doOpenURL. Null means no such page, and doOpenURL uses that to
	 * decide between opening and closing.
	 */
	private RelativeLayout mWebViewLayout = null;
	private WebView mWebView = null;
	/**
	 * Set by doCallBoard. Cleared by doCloseCallboard or by the back key in onKeyDown.
	 */
	private View mCallboardView = null;
	/**
	 * Set by doOpenUrlInRect and cleared by doCloseCloseWebPage.
	 */
	View mWebPageView = null;

	/**
	 * Resolves the platform type name from the EY_OPERATOR_TYPE manifest meta-data if it is still
	 * empty, then creates the platform once through SdkPlatformFactory. Because sdkPlatform is
	 * static and is only created while null, the name seen on the first call decides the platform
	 * for the rest of the process.
	 */
	public ISdkPlatform GetSdkPlatform() {
		// The name may already have been filled by onInitResPath. A NameNotFoundException is
		// swallowed and leaves it unchanged.
		if (strSdkTypeName == null || strSdkTypeName.equalsIgnoreCase("")) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				strSdkTypeName = appInfo.metaData.getString("EY_OPERATOR_TYPE");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		
		if (sdkPlatform == null) {
			sdkPlatform = SdkPlatformFactory.getSingleton().createSdkPlatform(strSdkTypeName);
		}
		return sdkPlatform;
	}

	private Cocos2dxEditText mEditText = null;
	/**
	 * Set in onCreate to the running instance. Dialogs and runnables in this class use it as their
	 * Context.
	 */
	private static ActivityMain sContext = null;
	public static ActivityMain GetInstance() {
		return sContext;
	}
	/**
	 * Comma-separated list of asset directories, read from EY_RES_COPY_DIR in onInitResPath and
	 * split before copying.
	 */
	private static String ResCopyDir = "";
	private static String strSdkTypeName = "";
	/**
	 * Passed to native code on every keyboard show and hide; this class only reads it.
	 */
	private static int mKeyboardHeight = 300;
	/**
	 * Required space in megabytes. When asset copying fails, it chooses between the low-memory
	 * message and the unpack-failure message.
	 */
	private static int needSize = 0;
	private static ISdkPlatform sdkPlatform = null;
	/**
	 * True only on the run that finds no stored NewUser preference. It gates both the shortcut and
	 * the conversion events.
	 */
	public static boolean IsNewUser = false;
	/**
	 * Read from CHECK_CONVERSION meta-data with a default of false. SendConverion needs this and
	 * IsNewUser both true.
	 */
	public static boolean IsCheckConversion = false;

	/**
	 * On a first launch only, broadcasts the launcher install-shortcut intent with the app name
	 * and icon, pointing at this activity. The extra duplicate=false asks the launcher not to add
	 * a second copy.
	 */
	public void onCreatShortCut() {

		if (IsNewUser) {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(MResource.getIdByName(getApplicationContext(), "string", "app_name")));
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
					MResource.getIdByName(getApplicationContext(), "drawable", "icon")));

			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The component is named by a literal class name, so it must change if this activity
			// is renamed or moved.
			shortcutIntent.setComponent(new ComponentName(this.getPackageName(), "com.alvelor.game.ActivityMain"));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			sendBroadcast(shortcut);
		}
	}
	public Bundle mSavedInstanceState = null;

	public ActivityMain() {
		mSavedInstanceState = null;
		jsonSdkConfig = null;
		strOperatorPath = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the bundle so SDK code that reads the public field can see it; onSaveInstanceState
		// later replaces it with the outgoing bundle.
		mSavedInstanceState = savedInstanceState;
		sContext = this;
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		UMengAgent.setActivityMain(this);
		// Reads the flag and then clears it straight away, so only the first run sees true. commit
		// writes synchronously, so the cleared value is stored before startup goes on.
		SharedPreferences sp = this.getSharedPreferences("SP", MODE_PRIVATE);
		IsNewUser = sp.getBoolean("NewUser", true);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("NewUser", false);
		editor.commit();

		// Runs after IsNewUser is known, because the shortcut is only created on a first launch.
		onCreatShortCut();

		PushMsgMgr.GetSingleton().onCreate();
		Cocos2dxHelper.initResPath(this);

		super.onCreate(savedInstanceState);
		// Fetched after super.onCreate. doSetFocus, doEditChgPos and doReleaseFocus use this field
		// without a null check.
		mEditText = getCocos2dxEditText();

		// If the platform's onActivityCreate returns false, the rest of startup is skipped.
		// InitThread then never runs, and the renderer is never told it may start, since
		// setCanInit is called only from InitThread.
		if (!GetSdkPlatform().onActivityCreate(this, savedInstanceState)) return;

		// A copy under the external asset path takes precedence over the packaged asset. A missing
		// or empty file falls back to the asset inside the APK.
		String strJson = LocationUtils.getStringFromFile(Cocos2dxHelper.getExternalAssetPath() + "/ini/misc.ini");
		if (strJson == null || "".equals(strJson)) {
			strJson = LocationUtils.getStringFromAssetFile("ini/misc.ini", this);
		}

		String strUninstallUrl = "";
		// Any missing key throws JSONException and skips the reads after it. For example, without
		// useLowFormat the pixel format is not set, uninstallUrl stays empty and the uninstall
		// monitor is not started.
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			JSONObject lowFormatObj = jsonObject.getJSONObject("useLowFormat");
			int nTotalMem = lowFormatObj.getInt("totalMem");
			int nAvailMem = lowFormatObj.getInt("availMem");
			RelayNative.SetDefaultAlphaPixelFormat(nTotalMem, nAvailMem);
			strUninstallUrl = jsonObject.getString("uninstallUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			boolean bCheckUninstall = appInfo.metaData.getBoolean("CHECK_UNINSTALL");
			// Uninstall monitoring needs both the CHECK_UNINSTALL meta-data flag and a non-empty
			// URL from misc.ini.
			if (true == bCheckUninstall && null != strUninstallUrl && !"".equals(strUninstallUrl)) {
		    	// Below API 17 no user serial is passed. From API 17 on, getUserSerial supplies
		    	// one, which is still null if its reflective lookup fails.
		    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    		RelayNative.InitUninstallMonitor(Cocos2dxHelper.getCocos2dxPackageName(), strUninstallUrl, null);
				} else {
					RelayNative.InitUninstallMonitor(Cocos2dxHelper.getCocos2dxPackageName(), strUninstallUrl, getUserSerial());
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Storage checks, asset copying and the network check run on this worker thread, so
		// onCreate returns without waiting for them.
		new InitThread().start();
	}

	@Override
	public void OnCopyProgressChanged(final int nProgress) {
		// Posted to the UI thread because asset copying runs on InitThread. nProgress is the only
		// argument formatted into the unzip_res string.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTipText.setText(String.format(getResources().getString(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", "unzip_res")), nProgress));
			}
		});
	}

	/**
	 * Loads the resource, operator and conversion settings from manifest meta-data, then copies
	 * the listed asset directories. Returns true only when the copy succeeds. On failure it posts
	 * a dialog whose two buttons both exit, so InitThread stops and the game never reaches the
	 * renderer.
	 */
	public boolean onInitResPath() {
		boolean bResult = false;
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			ResCopyDir = appInfo.metaData.getString("EY_RES_COPY_DIR");
			strSdkTypeName = appInfo.metaData.getString("EY_OPERATOR_TYPE");
			strOperatorPath = appInfo.metaData.getString("EY_OPERATOR_PATH");
			// The operator path read here is also the prefix GetItemFromSdkConfig uses to find
			// config.dat.
			Cocos2dxHelper.setExternalOperatorPath(strOperatorPath);
			IsCheckConversion = appInfo.metaData.getBoolean("CHECK_CONVERSION", false);
		} catch (PackageManager.NameNotFoundException e) {

		}
		try {
			String[] assetDirs = ResCopyDir.split(",");
			int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA).versionCode;
			// Conversion events follow a fixed order, ConversionLaunch and then either UnpackFail
			// or UnpackSucc. All of them are dropped unless SendConverion's two flags are set.
			SendConverion("ConversionLaunch");

			if (!LocationUtils.CopyAssets(getPackageResourcePath(), Cocos2dxHelper.getExternalAssetPath(), assetDirs, versionCode, this)) {
				SendConverion("ConversionUnpackFail");
				
				// The dialog is built on the main looper because this method runs on InitThread.
				Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.sContext);
						builder.setTitle(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", "tip"));
						boolean bUseExternalStorage = Cocos2dxHelper.isUseExternalStorage();
						long lAvaliableSize;
						if (bUseExternalStorage) {
							lAvaliableSize = LocationUtils.getAvailableExternalMemorySize();
						} else {
							lAvaliableSize = LocationUtils.getAvailableInternalMemorySize();
						}
						// Free space below needSize megabytes shows the low-memory text, otherwise
						// a generic unpack failure. The SD-card variant of each is picked when
						// external storage is in use.
						if (lAvaliableSize < needSize * 1024 * 1024) {
							builder.setMessage(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", Cocos2dxHelper.isUseExternalStorage() ? "sd_memory_lower" : "memory_lower"));
						} else {
							builder.setMessage(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", Cocos2dxHelper.isUseExternalStorage() ? "unzip_res_sd_fail" : "unzip_res_fail"));
						}
						builder.setPositiveButton(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", "confirm"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								RelayNative.doExit();
							}
						});
						builder.setNegativeButton(MResource.getIdByName(ActivityMain.this.getApplicationContext(), "string", "cancel"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								RelayNative.doExit();
							}
						});
						AlertDialog noticeDialog = builder.create();
						noticeDialog.show();
						// With cancelable off, the back key cannot dismiss the dialog, so the user
						// must choose one of the two buttons, and both exit.
						noticeDialog.setCancelable(false);
					}
				});
				
				
			} else {
				SendConverion("ConversionUnpackSucc");
				bResult = true; 
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Reaches true only through the successful copy branch; a NameNotFoundException also
		// yields false.
		return bResult;
	}

	/**
	 * Checks storage only when the game uses external storage. When the card is not mounted, it
	 * returns false at once, and the exit dialog appears later on the UI thread. A card shared
	 * over USB (MEDIA_SHARED) gets its own message, and every other unmounted state shows the
	 * no-card text.
	 */
	protected boolean checkExternalStorageState() {
		boolean bReady = true;
		if (Cocos2dxHelper.isUseExternalStorage()) {
			final String strExternalStorageState = Environment.getExternalStorageState();
			if (!strExternalStorageState.equals(Environment.MEDIA_MOUNTED)) {
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this);
				builder.setTitle(MResource.getIdByName(getApplicationContext(), "string", "tip"));
				builder.setMessage(MResource.getIdByName(getApplicationContext(), "string", strExternalStorageState.equals(Environment.MEDIA_SHARED) ? "sdcard_shared" : "no_sdcard"));
				builder.setPositiveButton(MResource.getIdByName(getApplicationContext(), "string", "confirm"), new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RelayNative.doExit();
					}
				});
				builder.setNegativeButton(MResource.getIdByName(getApplicationContext(), "string", "cancel"), new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						RelayNative.doExit();
					}
				});
				AlertDialog noticeDialog = builder.create();
				noticeDialog.show();
				noticeDialog.setCancelable(false);
				}
				});
				// Returned to InitThread before the dialog is shown, so the && in InitThread skips
				// asset copying.
				bReady = false;
			}
		}
		return bReady;
	}

	/**
	 * Last known network type. InitThread sets it, and procUpdateNetworkStatus reports it as the
	 * previous value before replacing it.
	 */
	private NetworkStatus.EYNetType netType = NetworkStatus.EYNetType.EY_NONE;

	/**
	 * Startup sequence off the UI thread: storage check, then asset copy, then network check, and
	 * each failure ends the sequence. The && short-circuits, so assets are not copied when storage
	 * is unavailable.
	 */
	private class InitThread extends Thread {
		@Override
		public void run() {
			if (checkExternalStorageState() && onInitResPath()) {

				NetworkStatus networkStatus = new NetworkStatus(sContext);
				netType = networkStatus.getNetworkStatus();

				// With no network, the game never starts. Confirm opens the wireless settings and
				// exits, and Cancel exits.
				if (NetworkStatus.EYNetType.EY_NONE == netType) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
							builder.setTitle(MResource.getIdByName(getApplicationContext(), "string", "tip"));
							builder.setMessage(MResource.getIdByName(getApplicationContext(), "string", "network_none"));
							builder.setPositiveButton(MResource.getIdByName(getApplicationContext(), "string", "confirm"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = null;
									// Above API 10 the standard wireless-settings action is used.
									// Older releases are sent to the settings component directly.
									if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
										intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									} else {
										intent = new Intent();
										ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
										intent.setComponent(component);
										intent.setAction("android.intent.action.VIEW");
									}
									// The settings screen is launched and the game exits right
									// after, so the user has to relaunch once connected.
									sContext.startActivity(intent);
									RelayNative.doExit();
								}
							}).setNegativeButton(MResource.getIdByName(getApplicationContext(), "string", "cancel"), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									RelayNative.doExit();
								}
							});
							AlertDialog noticeDialog = builder.create();
							noticeDialog.show();
							noticeDialog.setCancelable(false);
						}
					});
				} else {
					// The bridge gets this activity before Cocos2dxRenderer.setCanInit, the only
					// call in this class that lets the renderer start.
					RelayNative.setActivityMain(ActivityMain.this);
					Cocos2dxRenderer.setCanInit();
					ClearBackground();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is resumed after the activity itself, and then the platform is
		// told.
		MobclickAgent.onResume(this);
		GetSdkPlatform().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		GetSdkPlatform().onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A platform failure in onStart is caught and printed, so the activity still starts.
		try {
			GetSdkPlatform().onStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GetSdkPlatform().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushMsgMgr.GetSingleton().onDestroy();
		GetSdkPlatform().onDestroy();

		// Ends the process after cleanup. Static state such as sdkPlatform and IsNewUser does not
		// carry over into the next launch.
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		// The platform can consume the back press by returning true. Otherwise the default
		// handling runs.
		if (!GetSdkPlatform().onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Points mSavedInstanceState at the outgoing bundle before the platform adds its own state
		// to it.
		mSavedInstanceState = outState;
		super.onSaveInstanceState(outState);
		GetSdkPlatform().onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Takes the layout off the screen and destroys its page. Dropping the reference makes the next
	 * doOpenURL call build a new one.
	 */
	public void onDestoryWeb() {
		if (mWebViewLayout != null) {
			removePageView(mWebViewLayout);
			mWebViewLayout = null;
			if (mWebView != null) {
				mWebView.destroy();
				mWebView = null;
			}
		}
		// Runs even when no layout exists, so a back press while only the loading dialog shows
		// still closes it.
		hideLoading();
	}

	/**
	 * Back-key priority: an open web page or loading dialog first, then a visible callboard, which
	 * native code is told has closed, and otherwise the exit dialog. Back is always consumed, so
	 * the default back handling never finishes the activity from here. Every other key returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null || mWebViewLayout != null) {
				onDestoryWeb();
			} else if (mCallboardView != null && mCallboardView.isShown()) {
				removePageView(mCallboardView);
				mCallboardView = null;
				RelayNative.CloseCallboard();
			} else {
				showExitDialg();
			}
		} else {
			bHandled = false;
		}
		return bHandled;
	}

	/**
	 * Creates the dialog only when none exists, so repeated calls show a single dialog. The work
	 * is posted even on the main thread, so progressDialog changes on a later loop pass, not when
	 * this returns.
	 */
	public void showLoading() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ActivityMain.this);
					String strMsg = getResources().getString(MResource.getIdByName(getApplicationContext(), "string", "loading"));
					if (strMsg != null) {
						progressDialog.setMessage(strMsg);
					}
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * Cancels and clears the dialog on a later main-loop pass. When none is showing, it does
	 * nothing.
	 */
	public void hideLoading() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * True adds both flags, dismissing the keyguard and keeping the screen on; false clears both.
	 * setFlags with the flag as its own mask only turns that flag on.
	 */
	public void doProcKeepScreenOn(final boolean bState) {
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bState) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	/**
	 * Shows the hidden edit text over the game with strText preset and the cursor at the end, then
	 * raises the soft keyboard. Keyboard type 1 is a password field, types 2 and 3 are numeric,
	 * and any other value is plain text. The key listener is replaced on each call.
	 */
	public void doSetFocus(final String strText, final int nLenLimit, final int nKeyboardType) {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				mEditText.setVisibility(View.VISIBLE);
				if (1 == nKeyboardType) {
					mEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
				} else if (2 == nKeyboardType || 3 == nKeyboardType) {
					mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else {
					mEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
				}
				mEditText.setText(strText);
				mEditText.setFocusable(true);
				mEditText.requestFocus();
				mEditText.setSelection(strText.length());
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
				// doReleaseFocus does.
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
				RelayNative.OnKeyboardShow(true, mKeyboardHeight);

				mEditText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View view, int keyCode, KeyEvent event) {
						boolean bHandled = true;
						// Enter and Back both end editing and send the text to native code. Other
						// keys return false so typing goes on normally.
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_BACK:
							{
								doReleaseFocus(); 
							}
							break;
						default:
							bHandled = false;
						}
	
						return bHandled;
					}
				});
			}
		});
	}

	public void doEditChgPos(final int nL, final int nT, final int nWidth, final int nHeight) {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// Turns width and height into right and bottom edges. For example, left 10, top
				// 20, width 100, height 30 gives layout(10, 20, 110, 50).
				mEditText.layout(nL, nT, nL + nWidth, nT + nHeight);
			}
		});
	}

	/**
	 * Hides the edit text, sends its current text to native code, then hides the keyboard and
	 * reports it hidden. The text is read before the keyboard goes away.
	 */
	public void doReleaseFocus() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				mEditText.setVisibility(View.INVISIBLE);
				String strText = mEditText.getText().toString();
				RelayNative.OnInputString(strText);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); // 强制隐藏键盘
				RelayNative.OnKeyboardShow(false, mKeyboardHeight);
			}
		});
	}

	public void showExitDialg() {
		// When the platform's doExit returns true it has handled exit itself. Otherwise a confirm
		// dialog is shown where only Confirm exits, and unlike the startup dialogs this one stays
		// cancelable.
		if (!GetSdkPlatform().doExit()) {
			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.sContext);
					builder.setMessage(MResource.getIdByName(getApplicationContext(), "string", "exit_tip"));
					builder.setTitle(MResource.getIdByName(getApplicationContext(), "string", "tip"));
					builder.setPositiveButton(MResource.getIdByName(getApplicationContext(), "string", "confirm"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RelayNative.doExit();
						}
					});
					builder.setNegativeButton(MResource.getIdByName(getApplicationContext(), "string", "cancel"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});
		}
	}

	/**
	 * Acts as a toggle: if a web layout already exists, this call closes it instead of opening a
	 * new page. strURL is either JSON with url, x, y, width and height, or a plain URL. If JSON
	 * parsing fails, the whole string is used as the URL and the page fills the screen.
	 */
	public void doOpenURL(final String strURL) {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    mainThreadHandler.post(new Runnable() {
	        @SuppressLint("InlinedApi")
			@Override
	        public void run() {
	        	double x = 0;
	        	double y = 0;
	        	double width = 0;
	        	double height = 0;
	        	// Cleared when strURL is not JSON with all five keys. The page then fills the
	        	// screen and leaves a button bar at the bottom.
	        	boolean bOpenRect = true;
	            if(mWebViewLayout == null)
				{
	            	mWebViewLayout = new RelativeLayout(sContext);
	            	String pageUrl = "";
	            	try {
						JSONObject jsonObject = new JSONObject(strURL);
						pageUrl = jsonObject.getString("url");
						x = jsonObject.getDouble("x");
						y = jsonObject.getDouble("y");
						width = jsonObject.getDouble("width");
						height = jsonObject.getDouble("height");
					} catch (JSONException e) {
						pageUrl = strURL;
						bOpenRect = false;
						e.printStackTrace();
					}

	            	
	            	DisplayMetrics metric = sContext.getResources().getDisplayMetrics();
	            	int nScreenWidth = metric.widthPixels;
	            	int nScreenHeight = metric.heightPixels;
	            	
	            	mWebView = new WebView(sContext);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					mWebView.getSettings().setAllowFileAccess(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
					// Clears the whole cache, disk included, so each open fetches the page again.
					mWebView.clearCache(true);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.loadUrl(pageUrl);
					// The loading dialog appears at once. onProgressChanged hides it when progress
					// reaches 100.
					showLoading();
					
					Button btnConfirm = new Button(sContext);
					btnConfirm.setText(getString(MResource.getIdByName(getApplicationContext(), "string", "forum_page_confirm")));
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onDestoryWeb();
						}
					});   
					// Black bar behind the confirm button. Its empty click listener makes it
					// clickable, so touches on the bar do not reach the game view beneath.
					Button btnMask = new Button(sContext);
					btnMask.setBackgroundColor(Color.BLACK);
					btnMask.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});   
					
	            	if (false == bOpenRect) {
						// Full-screen case, with 8% of the height left for the button bar. On a
						// 1280x720 screen, nBtnHeight is 57, the web view is 1280x663, and the
						// confirm button sits at top 663 with 384 px margins on each side.
						int nBtnHeight = (int) (nScreenHeight * 0.08);
						RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(nScreenWidth, nScreenHeight - nBtnHeight);
						RelativeLayout.LayoutParams btnConfirmParams = new RelativeLayout.LayoutParams(nScreenWidth, nBtnHeight);
						RelativeLayout.LayoutParams btnMaskParams = new RelativeLayout.LayoutParams(nScreenWidth, nBtnHeight);
						webviewParams.leftMargin = 0;
						webviewParams.topMargin = 0;
						btnConfirmParams.leftMargin = (int) (nScreenWidth * 0.30f);  
						btnConfirmParams.rightMargin = (int) (nScreenWidth * 0.30f);  
						btnConfirmParams.topMargin = nScreenHeight - nBtnHeight; 
						btnMaskParams.leftMargin = 0;  
						btnMaskParams.rightMargin = 0;  
						btnMaskParams.topMargin = nScreenHeight - nBtnHeight; 
						btnMaskParams.width = nScreenWidth;
						mWebViewLayout.addView(mWebView, webviewParams);
						mWebViewLayout.addView(btnMask, btnMaskParams);
						mWebViewLayout.addView(btnConfirm, btnConfirmParams);
					} else {
						// Rect case, with y measured up from the bottom of the screen. On a
						// 1280x720 screen with x 100, y 100, width 600 and height 400, the left
						// margin is 100, the right margin 580, the top margin 720-100-400 = 220
						// and nBtnHeight 32.
						int nBtnHeight = (int) (height * 0.08);
						RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams((int)width, (int)height - nBtnHeight);
						RelativeLayout.LayoutParams btnConfirmParams = new RelativeLayout.LayoutParams((int)width, nBtnHeight);
						webviewParams.leftMargin = (int) x;
						webviewParams.rightMargin = (int)(nScreenWidth - x - width);
						webviewParams.width = (int) width;
						webviewParams.height = (int) height;
						webviewParams.topMargin = (int)(nScreenHeight - y - height);
						webviewParams.bottomMargin = nBtnHeight;
						btnConfirmParams.leftMargin = (int) (width * 0.3f);  
						btnConfirmParams.rightMargin = (int) (width * 0.3f);  
						// The confirm button sits two button heights above the screen bottom
						// whatever y is; nBtnHeight 32 puts it at top 656.
						btnConfirmParams.topMargin = nScreenHeight - nBtnHeight * 2; 
						mWebViewLayout.addView(mWebView, webviewParams);
						mWebViewLayout.addView(btnConfirm, btnConfirmParams);
					}
					// Added over the existing content at full size, so the layout covers the game
					// view.
					sContext.addContentView(mWebViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					// Below 100, the loading dialog comes back if the user dismissed it; at 100 it
					// is hidden. If the layout was cleared meanwhile, onDestoryWeb runs again and
					// hides the dialog.
					mWebView.setWebChromeClient(new WebChromeClient() {
						
	                    @Override
	                    public void onProgressChanged(WebView view, int newProgress) {
	                    	if (mWebViewLayout != null) {
		                    	if (newProgress < 100 && progressDialog == null) {
									showLoading();
								} else if (newProgress >= 100 && progressDialog != null) {
									hideLoading();
								}
							} else {
								onDestoryWeb();
							}
	                    }
	                    
	                });		
					// Links load inside this web view instead of another app. Returning true marks
					// the navigation as handled here.
					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
	
							view.loadUrl(url);
							return true;
						}
					});
				}
				else
				{
					// A second call while the page is open closes it.
					onDestoryWeb();
				}
			}
		});
	}
	
	/**
	 * Parses the request on the calling thread and builds the view on the main thread. Malformed
	 * JSON creates no view but stops the native indicator, so the loading state still ends. The
	 * callboard layout is inflated with its background, mask and confirm button hidden, so only
	 * the web view is visible, placed by the given rect.
	 */
	public void doCallBoard(final String jsonStr) {
		// Stops the native loading indicator once the callboard page has loaded
		class CallBoardWebViewClient extends WebViewClient {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				RelayNative.StopIndicatorView();
			}
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			final String callboardUrl = jsonObject.getString("url");
			final double x = jsonObject.getDouble("x");
			final double y = jsonObject.getDouble("y");
			final double width = jsonObject.getDouble("width");
			final double height = jsonObject.getDouble("height");

        	// Screen size is read before posting, and the runnable captures it as final locals.
        	DisplayMetrics metric = sContext.getResources().getDisplayMetrics();
        	final int nScreenWidth = metric.widthPixels;
        	final int nScreenHeight = metric.heightPixels;
			
			Handler mainThreadHandler = new Handler(Looper.getMainLooper());
		    mainThreadHandler.post(new Runnable() {
		        @SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
				@Override
				public void run() {
					mCallboardView	= LayoutInflater.from(sContext).inflate(MResource.getIdByName(sContext, "layout", "callboard"), null);
					
					ImageView imgBackground = (ImageView)(mCallboardView.findViewById(MResource.getIdByName(sContext, "id", "imgBackground")));
					Button btnMask = (Button)(mCallboardView.findViewById(MResource.getIdByName(sContext, "id", "callboard_mask")));
					WebView callboardWebview = (WebView)mCallboardView.findViewById(MResource.getIdByName(sContext, "id", "callboard_webview"));
					Button btnConfirm = (Button)mCallboardView.findViewById(MResource.getIdByName(sContext, "id", "confirm"));
					int maskId = MResource.getIdByName(sContext, "id", "callboard_mask");
					
					imgBackground.setVisibility(View.INVISIBLE);
					btnMask.setVisibility(View.INVISIBLE);
					btnConfirm.setVisibility(View.INVISIBLE);
					
					RelativeLayout.LayoutParams webviewLayoutParams = (RelativeLayout.LayoutParams) callboardWebview.getLayoutParams();
				    // Pins all four edges to the mask view, then offsets them by margins taken
				    // from the rect.
				    webviewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, maskId); 
				    webviewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, maskId); 
				    webviewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, maskId); 
				    webviewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, maskId); 
				    webviewLayoutParams.leftMargin = (int) x;
				    webviewLayoutParams.rightMargin = (int) (nScreenWidth - x - width);
				    // y counts from the bottom. On a 720-high screen, y 100 with height 400 gives
				    // top margin 220 and bottom margin 100, so the page spans rows 220 to 620.
				    webviewLayoutParams.topMargin = (int) (nScreenHeight - y - height);
				    webviewLayoutParams.bottomMargin = (int) y;
				    webviewLayoutParams.width = (int) width;
				    webviewLayoutParams.height = (int) height;
				    callboardWebview.setLayoutParams(webviewLayoutParams);
				    
					callboardWebview.setVerticalScrollBarEnabled(true); 
					callboardWebview.setHorizontalScrollBarEnabled(false);
					callboardWebview.clearCache(false);
					callboardWebview.loadUrl(callboardUrl);
					callboardWebview.setWebViewClient(new CallBoardWebViewClient());
					callboardWebview.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本
					
					sContext.addContentView(mCallboardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			});
		} catch (JSONException e) {
			// Stops the indicator that would otherwise only stop in onPageFinished.
			RelayNative.StopIndicatorView();
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the callboard only while it is shown, and the field is cleared only in that case.
	 * Unlike the back-key path in onKeyDown, this does not call RelayNative.CloseCallboard.
	 */
	public void doCloseCallboard() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    mainThreadHandler.post(new Runnable() {
	        @SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
			@Override
			public void run() {
	        	if (mCallboardView != null && mCallboardView.isShown()) {
					removePageView(mCallboardView);
					mCallboardView = null;
				}
			}
		});
	}

	/**
	 * Takes a page off the screen and destroys its web view when the page was built from the
	 * callboard layout; doOpenURL's layout holds mWebView, which onDestoryWeb destroys.
	 */
	private void removePageView(View pageView) {
		// Hidden before it is detached, so it stops drawing even when it has no parent.
		pageView.setVisibility(View.INVISIBLE);
		ViewGroup parent = (ViewGroup) pageView.getParent();
		if (parent != null) {
			parent.removeView(pageView);
		}
		WebView pageWebview = (WebView) pageView.findViewById(MResource.getIdByName(sContext, "id", "callboard_webview"));
		if (pageWebview != null) {
			pageWebview.destroy();
		}
	}
	
	/**
	 * Opens a page inside a rect using the callboard layout. The url and title come from a file
	 * named by consumerKey, and the rect comes from the outer JSON. The mask button doubles as a
	 * title bar. Mask clicks close only the page, while Confirm also notifies native code through
	 * ClosWebPage.
	 */
	public void doOpenUrlInRect(final String jsonStr) {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    mainThreadHandler.post(new Runnable() {
	        @SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
			@Override
			public void run() {
				String consumerKey = "";
				String url = "";
				String strTitle = "";
				double left = 0;
				double top = 0;
				double width = 0;
				double height = 0;

				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// consumerKey is a file path here. Its content is Base64 text whose UTF-8
					// decoding is a JSON object holding url and title.
					consumerKey = jsonObject.getString("consumerKey");
					String strEncrypt = LocationUtils.getStringFromFile(consumerKey);
					byte[] data = Base64.decode(strEncrypt, Base64.DEFAULT);

					String text = new String(data, "UTF-8");
					JSONObject jsonUrl = new JSONObject(text);
					url = jsonUrl.getString("url");
					strTitle = jsonUrl.getString("title");
							
					left = jsonObject.getDouble("x");
					top = jsonObject.getDouble("y");
					width = jsonObject.getDouble("width");
					height = jsonObject.getDouble("height");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mWebPageView	= LayoutInflater.from(sContext).inflate(MResource.getIdByName(sContext, "layout", "callboard"), null);
				ImageView imgBackground = (ImageView)mWebPageView.findViewById(MResource.getIdByName(sContext, "id", "imgBackground"));
				Button btnMask = (Button)(mWebPageView.findViewById(MResource.getIdByName(sContext, "id", "callboard_mask")));
				WebView pageWebview = (WebView)mWebPageView.findViewById(MResource.getIdByName(sContext, "id", "callboard_webview"));
				Button btnConfirm = (Button)mWebPageView.findViewById(MResource.getIdByName(sContext, "id", "confirm"));
				
				int maskId = MResource.getIdByName(sContext, "id", "callboard_mask");
				
				// With a title, the mask button becomes a visible title bar 12% of the rect height
				// (rect height 500 gives 62 px). Without a title it stays hidden and takes no room.
				if (strTitle != null && !"".equals(strTitle)) {
					btnMask.setVisibility(View.VISIBLE);
					btnMask.setText(strTitle);
					btnMask.setHeight((int)(height * 0.12));
					btnMask.setMinLines(0);
					maskId = MResource.getIdByName(sContext, "id", "callboard_mask");
				} else {
					btnMask.setVisibility(View.GONE);
					maskId = MResource.getIdByName(sContext, "id", "callboard_mask");
				}
				
				imgBackground.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams btnConfirmParam = (RelativeLayout.LayoutParams) btnConfirm.getLayoutParams();
				// The confirm button takes the same 12% of the rect height as the title bar; a
				// height of 500 gives 60 px.
				int btnConfirmHeight = (int) (height * 0.12);
				btnConfirmParam.height = btnConfirmHeight;
				btnConfirm.setLayoutParams(btnConfirmParam);
				
				RelativeLayout.LayoutParams webviewLayoutParams = (RelativeLayout.LayoutParams) pageWebview.getLayoutParams();
			    // Stacks the web view between the title bar and the confirm button, so its height
			    // comes from those two, not from the rect.
			    webviewLayoutParams.addRule(RelativeLayout.ABOVE, MResource.getIdByName(sContext, "id", "confirm")); 
			    webviewLayoutParams.addRule(RelativeLayout.BELOW, maskId); 
			    webviewLayoutParams.topMargin = 0;
				webviewLayoutParams.leftMargin = (int) left;
				
				
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				// Right margin is what remains of the screen width. On a 1280 screen, left 100
				// with width 600 gives 580.
				webviewLayoutParams.rightMargin = (int) (metrics.widthPixels - left - width);
				webviewLayoutParams.bottomMargin = 0;
				webviewLayoutParams.width = (int) width;
			    pageWebview.setLayoutParams(webviewLayoutParams);
			    
			    pageWebview.setVerticalScrollBarEnabled(true); 
			    pageWebview.setHorizontalScrollBarEnabled(false);
			    pageWebview.clearCache(false);
			    pageWebview.loadUrl(url);
			    pageWebview.setWebViewClient(new WebViewClient());
			    pageWebview.setWebChromeClient(new WebChromeClient());
			    // Clears the background and its alpha so the game shows through wherever the page
			    // is transparent.
			    pageWebview.setBackgroundColor(android.graphics.Color.TRANSPARENT); 
			    pageWebview.getBackground().setAlpha(0);
			    
			    btnMask.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doCloseCloseWebPage();
					}
				});
			    
			    btnConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						doCloseCloseWebPage();
						RelayNative.ClosWebPage();
					}
				});
			    
			    sContext.addContentView(mWebPageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			    pageWebview.getSettings().setJavaScriptEnabled(true);  //设置WebView属性，能够执行Javascript脚本
			}
		});
	}
	
	/**
	 * Removes the doOpenUrlInRect page only while it is shown, and then clears mWebPageView.
	 */
	public void doCloseCloseWebPage() {
		Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	    mainThreadHandler.post(new Runnable() {
	        @SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
			@Override
			public void run() {
	        	if (mWebPageView != null && mWebPageView.isShown()) {
					removePageView(mWebPageView);
					mWebPageView = null;
				}
			}
		});
	}
	
	/**
	 * Runs on the calling thread. The system low-memory flag triggers OnMemoryLow, then the
	 * caller's figures are forwarded multiplied by 1024 (2048 becomes 2097152), with available
	 * memory passed before used memory.
	 */
	public void procUpdateMemoryInfo(final float fCpuUsage, final int nUsedMemory, final int nAvailMemory) {
	    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(outInfo);
		if (outInfo.lowMemory) {
			RelayNative.OnMemoryLow();
		}
		RelayNative.OnProcUpdateMemroyInfo(nAvailMemory * 1024, nUsedMemory * 1024, fCpuUsage);
	}

	/**
	 * Reports the current and the previous type together, then stores the current one. A change
	 * from Wi-Fi to none sends (none, Wi-Fi).
	 */
	public void procUpdateNetworkStatus() {
		NetworkStatus networkStatus = new NetworkStatus(sContext);
		NetworkStatus.EYNetType curType = networkStatus.getNetworkStatus();
		RelayNative.OnNetworkStatusChanged(curType.value(), netType.value());
		netType = curType;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The platform sees the result before the base class does.
		GetSdkPlatform().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	static {
		// Loads libgame when the class is initialized, before any instance exists.
		System.loadLibrary("game");
	}

	/**
	 * Sends the event only for a first launch with conversion checking enabled; otherwise it does
	 * nothing.
	 */
	public static void SendConverion(String strType) {
		if (IsNewUser) {
			if (IsCheckConversion) {
				UMengAgent.onEvent(strType);
			}
		}
	}

	private static final String ERROR_CAN_NOT_FIND_USERMANAGER = "userManager not exsit !!!";
	/**
	 * Looks up Process.myUserHandle and UserManager.getSerialNumberForUser by reflection and
	 * returns the serial as a decimal string. It is called only on API 17 and above. Any
	 * reflection failure is logged and yields null.
	 */
	private String getUserSerial() {
		Object userManager = this.getSystemService(USER_SERVICE);
		if (null == userManager) {
			Log.e(TAG, ERROR_CAN_NOT_FIND_USERMANAGER);
			return null;
		}

		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
			Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);

			Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
			// The boxed result is unboxed to long, so a serial of 0 becomes "0".
			long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
			return String.valueOf(userSerial);

		} catch (NoSuchMethodException e) {
			Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "", e);
		}

		return null;
	}
	
	public void doCheckAvaliableStorageSize() {
		boolean bUseExternalStorage = Cocos2dxHelper.isUseExternalStorage();
		long lAvaliableSize;
		if (bUseExternalStorage) {
			lAvaliableSize = LocationUtils.getAvailableExternalMemorySize();
		} else {
			lAvaliableSize = LocationUtils.getAvailableInternalMemorySize();
		}
		
		// Converts bytes to whole megabytes, dropping the remainder. 1610612736 bytes reports
		// 1536.
		int nAvaliableSize = (int)(lAvaliableSize / (1024 * 1024));
		RelayNative.OnAvaliableStorageSize(nAvaliableSize);
	}
	
	/**
	 * Filled on the first successful parse and reused by later calls.
	 */
	private JSONObject jsonSdkConfig = null;
	/**
	 * Set from EY_OPERATOR_PATH in onInitResPath and joined directly to config.dat, so any
	 * separator must already be part of the path.
	 */
	private String strOperatorPath = null;
	/**
	 * Returns null before the renderer has initialized, and "" when the file does not parse or the
	 * key is absent. A failed parse leaves the cache empty, so the next call tries again.
	 */
	public String GetItemFromSdkConfig(String strKey) {
		if (Cocos2dxRenderer.isInit() == false) {
			return null;
		}

		if (jsonSdkConfig == null) {
			try {
				String strFileData = RelayNative.DecryptFile(strOperatorPath + "config.dat");
				jsonSdkConfig = new JSONObject(strFileData);
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}

		String strValue = null;
		try {
			// The has check turns a missing key into "" instead of an exception.
			if (jsonSdkConfig.has(strKey))
				strValue = jsonSdkConfig.getString(strKey);
			else
				strValue = "";
		} catch (JSONException e) {
			e.printStackTrace();
			strValue = "";
		}
		
		return strValue;
	}
}
