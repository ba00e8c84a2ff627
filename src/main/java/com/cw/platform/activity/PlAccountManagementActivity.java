/*
 * Shows account actions (change password, security settings, logout) and runs the logout flow. The
 * logout button opens a confirmation dialog. Confirming calls logout(), which sends the cached
 * user id and session id to the server. On success, it clears the account cache, marks
 * PlatformActivity as logged out and shows a final dialog. Tapping OK there notifies the platform
 * logout listener, hides the float window when the init info asks for it, finishes all tracked
 * activities and may end the process. As a RefreshListener, the screen also shows a one-time
 * bind-phone prompt, guarded by the tip_bind_phone preference.
 */
package com.cw.platform.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.ui.AccountManageView;

public class PlAccountManagementActivity extends BaseActivity implements
        View.OnClickListener, RefreshDispatcher.RefreshListener {

	private AccountManageView accountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		accountView = new AccountManageView(this);
		setContentView(accountView);
		// The view's bar is hidden on this screen.
		accountView.getBarView().setVisibility(View.GONE);
		bindListeners();
	}

	private void bindListeners() {
		accountView.getChangPwdBtn().setOnClickListener(this);
		accountView.getSecurityBtn().setOnClickListener(this);
		accountView.getLogoutBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fast repeated clicks, as judged by ClickUtil, are ignored for every button.
		if(!ClickUtil.isFastClick()){
		hideSoftInput();
		if (v.equals(accountView.getChangPwdBtn())) {
			startActivity(new Intent(this, ChangePwdActivity.class));
		} else if (v.equals(accountView.getSecurityBtn())) {
			startActivity(new Intent(this, PlAccountSecurityActivity.class));
		} else if (v.equals(accountView.getLogoutBtn())) {
			// Logout is not started directly: the confirm button runs logout(), and cancel only
			// closes the dialog.
			showAlertDialog(false, 0,
					getString(ResourceIds.StringRes.logoutDialogTitle).toString(),
					getString(ResourceIds.StringRes.logoutConfirm).toString(),
					getString(ResourceIds.StringRes.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							logout();
						}
					},
					getString(ResourceIds.StringRes.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		}
	}

	/**
	 * Requires a cached login, because the user id and session id are read from
	 * AccountCache.getLoginInfo; a server error only hides the loading and shows a toast, leaving
	 * the login intact.
	 */
	private void logout() {
		showLoading(getString(ResourceIds.StringRes.loggingOut).toString());
		ApiClient.logout(this,
				AccountCache.getLoginInfo(this).getUserId(),
				AccountCache.getLoginInfo(this).getSessionId(),
				new ResultCallback() {
					@Override
					public void onSuccess(BaseResponse response) {
						hideLoading();
						// The cache is cleared and the logged-in flag reset before the success
						// dialog, so the account is logged out even if that dialog is never
						// confirmed.
						AccountCache.clearCache(PlAccountManagementActivity.this);
						PlatformActivity.loggedIn = false;
						// 1.退出平台
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAlertDialog(
										getString(ResourceIds.StringRes.logoutDialogTitle)
												.toString(),
										getString(ResourceIds.StringRes.logoutSuccess)
												.toString(),
										getString(ResourceIds.StringRes.ok).toString(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The logout listener is optional; when present, it
												// receives CwErrorCode.CW_LOGOUT.
												if (CwPlatform.getInstance()
														.getLogoutListener() != null) {
													CwPlatform.getInstance()
															.getLogoutListener()
															.callback(CwErrorCode.CW_LOGOUT);
												}
												// The force-exit setting is read before the
												// activities are closed, so the exit decision is
												// made at this point.
												boolean exitFlag = CwPlatform
														.getInstance()
														.isForceExit();
												// The float window is hidden only when the cached
												// init info has its buoy flag set.
												if (AccountCache
														.getInitInfo(PlAccountManagementActivity.this).isBuoyFlag()) {
													Logger.i("testing",
															"platform float hide!!");
													FloatWindowManager
															.getInstance(
																	PlAccountManagementActivity.this)
															.hide();
												}
												// All activities known to ActivityTracker are
												// finished, then the process exits only when force
												// exit is enabled.
												ActivityTracker.finishAll();
												if (exitFlag) {
													Logger.i("testing",
															"platform force exit");
													PlAccountManagementActivity.this.exit();
												}
												dialog.dismiss();
											}
										});
							}
						});
					}

					@Override
					public void onError(int errorCode, String msg) {
						hideLoading();
						String toastMsg;
						if (StringUtils.isEmpty(msg)) {
							toastMsg = getString(
									ErrorCodes.getMessageId(errorCode))
									.toString();
						} else {
							toastMsg = msg;
						}
						showToast(toastMsg);
					}
				});
	}

	/**
	 * Ends the app in a way that depends on the platform level. On API levels above 7 (for
	 * example, 8 or later), it sends the user to the home screen and then calls System.exit(1). At
	 * level 7 or below, it asks ActivityManager to restart this package.
	 */
	private void exit() {
		if (Build.VERSION.SDK_INT > 7) {
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(1);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}

	}

	/**
	 * Shows the bind-phone prompt at most once per stored preference. This happens only when
	 * tip_bind_phone is false, the cached login has no bound phone and the login type is
	 * chuangwan. The flag is saved as true before the dialog appears, so closing it with "later"
	 * also prevents repeats.
	 */
	private void showBindPhoneTip() {
		Logger.i("Testing", "tipBind111111111111111111");
		// The default value false is passed in a one-element Boolean array, which is the form
		// Prefs.getBoolean takes here.
		boolean tipBind = Prefs.getInstance(this).getBoolean(
				"tip_bind_phone", new Boolean[] { false });
		Logger.i("Testing", "tipBind=" + tipBind);
		if (!tipBind
				&& !AccountCache.getLoginInfo(this).isBandPhoneFlag()
				&& ResponseLogin.LoginType.chuangwan.equals(AccountCache
						.getLoginInfo(this).getLoginType())) {
				Prefs.getInstance(this).putBoolean(
						"tip_bind_phone", true);
				Logger.i("Testing", "tipBind22222222222222222222222");
				String tip = getString(ResourceIds.StringRes.bindPhoneTipMessage).toString();
				showAlertDialog(false,
						0,
						getString(ResourceIds.StringRes.bindPhoneTipTitle)
								.toString(),
						tip,
						getString(ResourceIds.StringRes.bindNowButton)
								.toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses the prompt before opening the bind-phone screen.
								dialog.dismiss();
								startActivity(new Intent(
										PlAccountManagementActivity.this, BindPhoneActivity.class));
							}

						},
						getString(ResourceIds.StringRes.bindLaterButton)
								.toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event closes this screen; repeats from a held key, and all other
		// keys, go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the inputs closes the soft keyboard.
        hideSoftInput();
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(RefreshDispatcher.RefreshType refreshType) {
        // The refresh type is ignored; any refresh posts the bind-phone check to the main thread,
        // since the dialog must be built there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("Testing", "onRefreshed do tip_bind()");
                showBindPhoneTip();
            }
        });

    }
}
