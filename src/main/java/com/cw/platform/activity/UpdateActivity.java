/*
 * Shows an update prompt and downloads the new APK. The screen moves through four DownloadState
 * values: sureDown prompts, downling shows progress, cancelDown asks to confirm, and exit follows
 * completion. Button clicks change the state and call refreshView. DownloadManager, a singleton,
 * reports progress, completion and interruption to the handler, which updates the bar and starts
 * the installer once the file exists. The state, the downloading flag and the percentage are saved
 * in the instance bundle. A recreated activity restores them and, if a download was running,
 * registers its handler with DownloadManager again.
 */
package com.cw.platform.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.open.CwErrorCode;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds.DrawableIds;
import com.cw.platform.util.ResourceIds.StringRes;
import com.cw.platform.login2.UpdateDialogView;
import com.cw.platform.model.DownLoad;
import com.cw.platform.model.DownLoad.DownStatus;
import com.cw.platform.open.CwPlatform;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.DownloadManager;

import java.io.File;

public class UpdateActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String DOWNLOAD_POS_KEY = "save_down_pos";
	private static final String DOWNLOAD_STATE_KEY = "save_down";
	private static final String PAGE_STATE_KEY = "save_page";

	enum DownloadState {
		sureDown,downling, cancelDown, exit
	}

	private UpdateDialogView updateView;

	/**
	 * onClick and refreshView both switch on this field, so the same button does different things
	 * in each state.
	 */
	private DownloadState downloadState = DownloadState.sureDown;
	/**
	 * Set by the first progress or finish message. On restore it decides whether this handler must
	 * be registered with DownloadManager again.
	 */
	private boolean isDownloading;
	private float downloadPercent;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// The bar's maximum is set to the total size, so the progress is roughly the current
			// byte count. The text has one decimal place: 1 of 3 parts gives percent 0.333,
			// round(333.3)=333, and 333/10=33.3%.
			case 49: // 下载进度
				isDownloading = true;
				DownLoad backDownLoad = (DownLoad) msg.obj;
				updateView.getDownloadBar().setProgress(
						(int) backDownLoad.getCurDown());
				// A total of zero or less means the size is unknown; the bar and the text then
				// stay at 0.
				if (backDownLoad.getTotalSize() > 0) {
					updateView.getDownloadBar().setMax(
							(int) backDownLoad.getTotalSize());
					float percent = (float) backDownLoad.getCurDown()
							/ (float) backDownLoad.getTotalSize();
					updateView.getDownloadBar().setProgress(
							(int) (updateView.getDownloadBar().getMax() * percent));

					downloadPercent = ((float) Math.round(percent * 1000)) / 10;
					updateView.getTipTv().setText(
							getResources().getString(StringRes.download_progress,
									String.valueOf(downloadPercent) + "%"));
				} else {

					updateView.getDownloadBar().setProgress(0);
					updateView.getTipTv().setText(
							getResources().getString(StringRes.download_progress, (0.0) + "%"));
				}

				break;
			case 50: // 下载完成
				isDownloading = true;
				DownLoad finishDown = (DownLoad) msg.obj;
				updateView.getDownloadBar().setMax(100);
				updateView.getDownloadBar().setProgress(100);
				updateView.getTipTv().setText(
						getResources().getString(StringRes.download_progress, "100.0" + "%"));

				// Moving to exit makes the next click on the center button quit the app once the
				// installer has been started.
				downloadState = DownloadState.exit;
				refreshView();

				String fileName = DownloadManager.getFileName(finishDown);
				// The path is AppConfig.downloadDir plus the separator plus DownloadManager's file
				// name for this download. The installer runs only if that file exists; otherwise
				// the case only logs.
				File installFile = new File(AppConfig.downloadDir
						+ System.getProperty("file.separator") + fileName);
				if (installFile.exists()) { // 检查文件是否存在

					ApkInstaller.install(UpdateActivity.this,
							installFile.getPath());
				} else {
					Logger.i("install", "安装文件已不存在.");
				}

				break;
			case 54: // 下载中断
				updateView.getTipTv().setText("下载中断了，请检查网络后，重新进入游戏。");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		updateView = new UpdateDialogView(this);
		setContentView(updateView);

		downloadState = DownloadState.sureDown;
		if (bundle != null) {
			String curType = bundle.getString(PAGE_STATE_KEY);
			// valueOf needs the name saved by onSaveInstanceState; a bundle without it would throw
			// here.
			downloadState = DownloadState.valueOf(curType);
			isDownloading = bundle.getBoolean(DOWNLOAD_STATE_KEY);
			downloadPercent = bundle.getFloat(DOWNLOAD_POS_KEY);
		}

		setupViews();
	}

	private void setupViews() {
		refreshView();

		// Only a download that was running gets this new handler registered, so its later messages
		// update this instance's views.
		if (isDownloading) {
			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.updateHandler(handler);
		}

		updateView.getLeftBtn().setOnClickListener(this);
		updateView.getCenterBtn().setOnClickListener(this);
		updateView.getRightBtn().setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press is consumed and does nothing, so back cannot dismiss the update
			// screen; auto-repeats go to the superclass.
			if (event.getRepeatCount() == 0) {
				isProcessed = true;
			} else {
				isProcessed = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			isProcessed = super.onKeyDown(keyCode, event);
			break;
		}

		return isProcessed;
	}

	private void startDownload() {
		DownloadManager downloadManager = DownloadManager.getInstance();
		// The handler is registered before startTask, so this activity receives the first progress
		// message.
		downloadManager.updateHandler(handler);

		DownLoad downLoad = new DownLoad();
		downLoad.setAppId(1L);
		downLoad.setDownUrl(AccountCache.getInitInfo(this)
				.getUpdateUrl());
		// The URL comes from the init info's update URL, and the task starts with the wait status.
		downLoad.setDownType(DownStatus.wait);

		downloadManager.startTask(downLoad, this);
	}

	@Override
	public void onClick(View v) {
		switch (downloadState) {
		case sureDown:
			if (v.equals(updateView.getLeftBtn())) {
				// updateFlag 1 makes the left button quit the app. 2 reports CW_SUCCESS to the
				// init listener and closes this screen so the game continues. Any other value
				// makes the left button do nothing.
				int tipsType = AccountCache.getInitInfo(this).getUpdateFlag();
				if (tipsType == 1) {
					exit();
				} else if (tipsType == 2) {
					CwPlatform.getInstance().getInitListener().callback(CwErrorCode.CW_SUCCESS);
					finish();
				}

			} else if (v.equals(updateView.getRightBtn())) {
				downloadState = DownloadState.downling;
				refreshView();
				startDownload();
			}

			break;
		case downling:
			// In downling only the center button is shown, and clicking it only changes the screen
			// to the cancel prompt; the download is not stopped.
			downloadState = DownloadState.cancelDown;
			refreshView();
			break;
		case cancelDown:
			if (v.equals(updateView.getLeftBtn())) {
				DownloadManager downloadManager = DownloadManager.getInstance();

				// 停止下载后退出
				downloadManager.stopTask(null);
				exit();
			} else if (v.equals(updateView.getRightBtn())) {
				// Choosing "否" returns to the progress view; the download kept running the whole
				// time.
				downloadState = DownloadState.downling;
				refreshView();
			}
			break;
		case exit:
			exit();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void exit() {
		// Above API level 7 the home screen is launched and the process ends with System.exit(0).
		// Older versions end the package through ActivityManager.restartPackage.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
		} else { // android2.1 及以下
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.restartPackage(getPackageName());
		}
	}

	private void refreshView() {
		switch (downloadState) {
		case sureDown:
			// The left label depends on the same updateFlag that onClick checks. Values other than
			// 1 and 2 leave it unchanged.
			int tipsType = AccountCache.getInitInfo(this).getUpdateFlag();
			if (tipsType == 1) {
				updateView.getLeftBtn().setText("退出游戏");
				updateView.getLeftBtn().setBackgroundResource(
						DrawableIds.btn_secondary_bg);
			} else if (tipsType == 2) {
				updateView.getLeftBtn().setText("稍后更新");
				updateView.getLeftBtn().setBackgroundResource(
						DrawableIds.btn_secondary_bg);
			}

			updateView.getRightBtn().setText("立即更新");
			updateView.getRightBtn().setBackgroundResource(
					DrawableIds.btn_primary_bg);

			updateView.getLeftBtn().setVisibility(View.VISIBLE);
			updateView.getRightBtn().setVisibility(View.VISIBLE);
			updateView.getCenterBtn().setVisibility(View.GONE);
			updateView.getProgressLayout().setVisibility(View.GONE);
			updateView.getUpdateContentTv().setVisibility(View.VISIBLE);
			updateView.getUpdateContentTv().setText(
					AccountCache.getInitInfo(this).getTipInfo());
			break;
		case downling:
			updateView.getUpdateContentTv().setVisibility(View.GONE);
			updateView.getProgressLayout().setVisibility(View.VISIBLE);

			updateView.getLeftBtn().setVisibility(View.GONE);
			updateView.getRightBtn().setVisibility(View.GONE);
			updateView.getCenterBtn().setVisibility(View.VISIBLE);
			updateView.getCenterBtn().setText("取消");
			updateView.getCenterBtn().setBackgroundResource(
					DrawableIds.btn_primary_bg);
			break;
		case cancelDown:
			updateView.getLeftBtn().setText("退出游戏");
			updateView.getLeftBtn().setBackgroundResource(
					DrawableIds.btn_secondary_bg);
			updateView.getRightBtn().setBackgroundResource(
					DrawableIds.btn_primary_bg);

			updateView.getLeftBtn().setVisibility(View.VISIBLE);
			updateView.getCenterBtn().setVisibility(View.GONE);
			updateView.getRightBtn().setVisibility(View.VISIBLE);

			updateView.getUpdateContentTv().setVisibility(View.VISIBLE);
			updateView.getUpdateContentTv().setText("取消下载并退出游戏？");
			updateView.getRightBtn().setText("否");
			updateView.getProgressLayout().setVisibility(View.GONE);
			break;
		case exit:
			updateView.getProgressLayout().setVisibility(View.GONE);
			updateView.getLeftBtn().setVisibility(View.GONE);
			updateView.getRightBtn().setVisibility(View.GONE);

			updateView.getCenterBtn().setVisibility(View.VISIBLE);
			updateView.getUpdateContentTv().setVisibility(View.VISIBLE);
			updateView.getCenterBtn().setText("确认");
			updateView.getUpdateContentTv().setText("点击确认后将会退出游戏。");
			break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The state is saved by enum name so that onCreate can rebuild it with
		// DownloadState.valueOf.
		outState.putString(PAGE_STATE_KEY, downloadState.name());
		outState.putBoolean(DOWNLOAD_STATE_KEY, isDownloading);
		outState.putFloat(DOWNLOAD_POS_KEY, downloadPercent);

		super.onSaveInstanceState(outState);
	}
}
