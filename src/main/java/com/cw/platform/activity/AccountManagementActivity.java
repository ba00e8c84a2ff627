/*
 * Account management screen with back, change password, security and logout buttons. Logout asks
 * for confirmation, then calls ApiClient.logout with the cached user and session ids. On success
 * it clears the cache, marks PlatformActivity as logged out and shows a result dialog. That
 * dialog's button notifies the logout listener, hides the float window, finishes every tracked
 * activity and, when the platform is set to force exit, leaves the app. Refresh notifications
 * trigger a prompt to bind a phone, shown at most once.
 */
package com.cw.platform.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.ActivityTracker;
import com.cw.platform.base.BaseActivity;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.widget.FloatWindowManager;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.RefreshDispatcher;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.Prefs;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.ui.AccountManageView;

/**
 * 账号管理界面
 * 
 */
public class AccountManagementActivity extends BaseActivity implements
		View.OnClickListener, RefreshDispatcher.RefreshListener {
	/** 主要 view view信息 */
	private AccountManageView managementView;
	/**
	 * Dialog labels loaded once in init, before any button can open a dialog.
	 */
	private String dialogTitle;
	private String confirmText;
	private String cancelText;
	private String okText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		managementView = new AccountManageView(this);
		setContentView(managementView);
		init();
		bindClickListeners();
	}

	private void init() {
		dialogTitle = getResources().getString(ResourceIds.StringRes.tip_title)
				.toString();
		confirmText = getResources().getString(ResourceIds.StringRes.confirm)
				.toString();
		cancelText = getResources().getString(ResourceIds.StringRes.cancel)
				.toString();
		okText = getResources().getString(ResourceIds.StringRes.ok).toString();
	}

	private void bindClickListeners() {
		managementView.getBackBtn().setOnClickListener(this);
		managementView.getChangPwdBtn().setOnClickListener(this);
		managementView.getSecurityBtn().setOnClickListener(this);
		managementView.getLogoutBtn().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtil reports as too fast are dropped before any action.
		if (ClickUtil.isFastClick()) {
			return;
		}
		hideSoftInput();

		if (v.equals(managementView.getBackBtn())) {
			finish();

		} else if (v.equals(managementView.getChangPwdBtn())) {
			startActivity(new Intent(this, ChangePwdActivity.class));

		} else if (v.equals(managementView.getSecurityBtn())) {
			startActivity(new Intent(this, PlAccountSecurityActivity.class));

		} else if (v.equals(managementView.getLogoutBtn())) {
			// Logout runs only after the user confirms; cancel just closes the dialog.
			showAlertDialog(false, 0, dialogTitle, getString(ResourceIds.StringRes.logoutConfirm).toString(),
					confirmText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							logout();
						}
					}, cancelText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	private void logout() {

		showLoading(getResources().getString(ResourceIds.StringRes.loggingOut)
				.toString());

		// User and session ids are read from the cached login at call time.
		ApiClient.logout(AccountManagementActivity.this, AccountCache
				.getLoginInfo(this).getUserId(), AccountCache
				.getLoginInfo(this).getSessionId(), new ResultCallback() {

			@Override
			public void onSuccess(BaseResponse t) {
				hideLoading();

				// The cache is cleared and the logged-in flag reset before the dialog appears, so
				// they stay cleared even if its button is never pressed.
				AccountCache.clearCache(AccountManagementActivity.this);
				PlatformActivity.loggedIn = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showAlertDialog(dialogTitle,
								getResources().getString(ResourceIds.StringRes.logoutSuccess)
										.toString(), okText,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (null != CwPlatform.getInstance()
												.getLogoutListener()) {
											Logger.i("testing", "CW_LOGOUT");
											CwPlatform.getInstance()
													.getLogoutListener()
													.callback(CwErrorCode.CW_LOGOUT);
										}
										if (AccountCache.getInitInfo(
												AccountManagementActivity.this)
												.isBuoyFlag()) {
											Logger.i("testing", "float hide!!");
											FloatWindowManager.getInstance(
													AccountManagementActivity.this)
													.hide();
										}
										// The force-exit setting is read before finishAll closes
										// every tracked activity, including this one.
										boolean exitFlag = CwPlatform.getInstance()
												.isForceExit();
										ActivityTracker.finishAll();
										if (exitFlag) {
											Logger.i("testing", "force exit");
											exit();
										}
										dialog.dismiss();
								
									}
								});
					}
				});
			}

			@Override
			public void onError(int code, String msg) {
				hideLoading();
				String str;

				if (StringUtils.isEmpty(msg)) {
					// Without a server message, the text is the string mapped to the error code.
					str = getString(ErrorCodes.getMessageId(code)).toString();
				} else {
					str = msg;
				}

				showToast(str);
			}
		});

	}

	private void exit() {

		// Above SDK 7 it sends the user to the home screen and then ends the process with status
		// 1; older versions call restartPackage instead.
		if (android.os.Build.VERSION.SDK_INT > 7) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(1);
		} else {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	/**
	 * 如果用户默认登入但未绑定，提示绑定
	 */
	private void showBindPhoneTip() {
		Logger.i("Testing", "tipBind111111111111111111");
		// The "tip_bind_phone" flag limits the prompt to one showing: it is set true before the
		// dialog appears, whichever button is later pressed.
		boolean tipBind = Prefs.getInstance(this).getBoolean("tip_bind_phone", false);
		Logger.i("Testing", "tipBind=" + tipBind);
		if (!tipBind) {
			// Only chuangwan-type logins without a bound phone are prompted.
			if (!AccountCache.getLoginInfo(this).isBandPhoneFlag()
					&& ResponseLogin.LoginType.chuangwan
							.equals(AccountCache.getLoginInfo(this)
									.getLoginType())) {
				Prefs.getInstance(this).putBoolean("tip_bind_phone", true);

				String tip = getResources()
						.getString(ResourceIds.StringRes.bindPhoneTipMessage).toString();
				showAlertDialog(false, 0, getResources().getString(ResourceIds.StringRes.tip_title)
						.toString(), tip, getResources().getString(
						ResourceIds.StringRes.bindNowButton).toString(),

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(
								AccountManagementActivity.this,
								BindPhoneActivity.class));
					}

				}, getResources().getString(ResourceIds.StringRes.bindLaterButton).toString(),

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
			}
		}

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = false;// 是否本函数处理了此事件,就不使用基函数的处理
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			// Only the first back event closes the screen; repeats go to the base handler.
			if (0 != event.getRepeatCount())
				break;
			finish();
			handled = true;
			break;
		}
		if (handled)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(RefreshDispatcher.RefreshType refreshType) {
		// Any refresh type leads to the bind tip check, run on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.i("Testing", "onRefreshed do tip_bind()");
				showBindPhoneTip();

			}
		});

	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the soft keyboard first.
		hideSoftInput();
		return super.onTouchEvent(event);
	}
}
