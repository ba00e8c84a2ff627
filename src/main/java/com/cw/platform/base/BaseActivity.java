/*
 * Gives SDK pages shared UI helpers: one reusable loading dialog, soft keyboard hiding, toasts,
 * error-code messages, alert dialogs built from optional buttons, and page starts. The dialog
 * helpers check isFinishing() inside the posted task, so work posted just before the page closes
 * is dropped. onDestroy dismisses the loading dialog, so a page that showed it does not have to
 * hide it before finishing.
 */
package com.cw.platform.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cw.platform.session.AccountCache;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.StringUtils;

/**
 * SDK 界面基类：加载框、软键盘、提示、对话框与跳转。
 * The helpers are called from ApiClient callback threads as well, so each one posts its UI work
 * to the UI thread itself.
 */
public class BaseActivity extends Activity {

	/**
	 * Created on the first showLoading and reused afterwards, so repeated calls update one
	 * dialog's text instead of stacking dialogs.
	 */
	private ProgressDialog loadingDialog;

	/** Shows the one loading dialog; a null message shows the default text. */
	public void showLoading(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Showing a dialog on a finishing activity fails with a window token error, so the
				// request is dropped.
				if (isFinishing()) {
					return;
				}
				if (loadingDialog == null) {
					loadingDialog = new ProgressDialog(BaseActivity.this);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				loadingDialog.setMessage(StringUtils.isEmpty(msg) ? "请稍候..." : msg);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	public void hideSoftInput() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View focus = getCurrentFocus();
				// With no focused view there is no window token to pass, and nothing is hidden.
				if (focus != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				}
			}
		});
	}

	public void showToast(final String msg) {
		// Checked before posting, so an empty message costs no UI-thread task.
		if (StringUtils.isEmpty(msg)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows the message that belongs to an error code. */
	public void showErrorCode(int errorCode) {
		// ErrorCodes maps the code to a string resource id, and getString resolves that id before
		// the toast is shown.
		showToast(getString(ErrorCodes.getMessageId(errorCode)));
	}

	/** Empty or null negative text gives a one-button dialog. */
	public void showAlertDialog(final boolean cancelable, final int icon, final String title, final String msg,
			final String positiveText, final DialogInterface.OnClickListener positiveListener,
			final String negativeText, final DialogInterface.OnClickListener negativeListener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				// Zero means no icon.
				if (icon != 0) {
					builder.setIcon(icon);
				}
				builder.setTitle(title).setMessage(msg).setCancelable(cancelable);
				// An empty positive text leaves out the positive button too, so passing both texts
				// empty gives a dialog with no buttons.
				if (!StringUtils.isEmpty(positiveText)) {
					builder.setPositiveButton(positiveText, positiveListener);
				}
				if (!StringUtils.isEmpty(negativeText)) {
					builder.setNegativeButton(negativeText, negativeListener);
				}
				builder.show();
			}
		});
	}

	public void showAlertDialog(int icon, String title, String msg, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		// This form is cancelable with the back key.
		showAlertDialog(true, icon, title, msg, positiveText, positiveListener, negativeText, negativeListener);
	}

	public void showAlertDialog(String title, String msg, String buttonText, DialogInterface.OnClickListener listener) {
		// One button, no icon and not cancelable, so the user must press the button to close it.
		showAlertDialog(false, 0, title, msg, buttonText, listener, null, null);
	}

	public void showAlertDialog(String msg, String buttonText, DialogInterface.OnClickListener listener) {
		// Same as the form above, with the fixed title 提示.
		showAlertDialog(false, 0, "提示", msg, buttonText, listener, null, null);
	}

	/**
	 * Starts cls; from an activity the start is for a result, since the authorize pages answer
	 * through onActivityResult.
	 */
	public void openActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Request code 0 is used for each start made here. A non-activity context has no task of
		// its own, so Android requires FLAG_ACTIVITY_NEW_TASK in that case.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 0);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null);
	}

	public boolean isCallAvailable() {
		// True only on devices that report telephony; a page can check it before offering a call.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/** The token of the logged-in account that the page was opened with. */
	public String readLaunchToken() {
		// Reads AccountCache each time it is called; nothing is stored on the page.
		return AccountCache.getLoginInfo(this).getToken();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy() keeps the dialog from outliving its window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
