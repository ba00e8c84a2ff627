/*
 * Acts as the process-wide SDK entry point, reached through a lazily created singleton. It stores
 * the game's listeners and opens the login, platform, registration and payment screens. initSDK
 * must run first: it fills AppConfig with the app id, sign key, packet id and server URL, signs
 * "appId|signKey" with MD5, and then chains a sign check with an init-info request whose callbacks
 * turn their thread into a Looper thread. The update flag in the init info decides between
 * reporting success, starting UpdateActivity, or offering an optional update; that update's
 * download progress flows through a Handler into a dialog and ends in APK installation. The other
 * methods read cached init and login info from AccountCache.
 */
package com.cw.platform.open;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.activity.LoginAndRegisterActivity;
import com.cw.platform.activity.PayCenterActivity;
import com.cw.platform.activity.PayCenterWithNoSelectActivity;
import com.cw.platform.activity.PlatformActivity;
import com.cw.platform.activity.RegisterActivity;
import com.cw.platform.activity.UpdateActivity;
import com.cw.platform.base.ActivityTracker;
import com.cw.platform.util.AppConfig;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.ApkInstaller;
import com.cw.platform.util.Logger;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.ScreenUtil;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.model.DownLoad;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;
import com.cw.platform.session.DownloadManager;
import com.solravo.sdk.open.CallbackListener;
import com.solravo.sdk.open.CwAdsSdkApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class CwPlatform {
	/**
	 * activity
	 */
	public Activity activity;

	/**
	 * Created on the first getInstance call and then shared by every caller for the life of the
	 * process.
	 */
	private static CwPlatform instance = null;

	/**
	 * 初始化标识
	 */
	private boolean initSuccess = false;

	/**
	 * 登录监听
	 */
	private CwLoginListener loginListener;

	/**
	 * 退出监听
	 */
	private CwCallbackListener logoutListener;

	/**
	 * 初始化监听
	 */
	private CwCallbackListener initListener;

	/**
	 * 支付结果监听
	 */
	private CwCallbackListener payResultListener;

	/**
	 * 登录取消监听
	 */
	private CwCallbackListener cancelLogListener;

	/**
	 * 支付监听
	 */
	private CwListener payListener;

	/**
	 * 下载进度条
	 */
	private ProgressBar progressBar;

	/**
	 * 下载进度百分比
	 */
	private TextView progressText;

	/**
	 * 是否强制退出游戏,默认强制
	 */
	private boolean forceExit = true;

	private CwPlatform() {
	}

	/**
	 * 获取实例化对象
	 * 
	 * @return CwPlatform
	 */
	public static synchronized CwPlatform getInstance() {
		// getInstance is synchronized, so two threads calling it at once cannot create two
		// instances.
		if (instance == null) {
			instance = new CwPlatform();
		}
		return instance;
	}

	/**
	 * SDK初始化
	 * 
	 * @param ctx
	 *            调用的Activity
	 * @param appId
	 *            游戏appId
	 * @param signkey
	 *            游戏signkey
	 * @param debugModel
	 *            游戏调试模式
	 * @param packetid
	 *            渠道包id
	 * @param l
	 *            SDK初始化监听
	 */
	public void initSDK(final Context ctx, String appId, String signkey,
			int debugModel, String packetid, CwCallbackListener l) {
		// Stored before any request so the asynchronous callbacks below report through it; a later
		// initSDK call replaces it.
		initListener = l;

		// Reset so that isInitSuc reads false while a new init is in flight, and stays false if
		// the init fails.
		initSuccess = false;
	   
		AppConfig.appId = appId;
		
		AppConfig.signKey = signkey;

		// A non-empty packet id from the asset file takes precedence over the packetid argument.
		String id = getFromAssets(ctx);
		Logger.i("initSdk", "id = " + id);

		if (StringUtils.isEmpty(id)) {
			AppConfig.packetId = packetid;
		} else {
			AppConfig.packetId = id;
		}
		Logger.i("initSdk", "packetid = " + AppConfig.packetId);
		// debugModel selects the server address; 1 and any value outside 0 to 3 give the same
		// address.
		switch (debugModel) {
		case 0:
			AppConfig.serverUrl = "http://test.sdk.platform.example/Weplay-Interface/weplay";
			break;
		case 1:
			AppConfig.serverUrl = "http://sdk.platform.example/weplay";
			break;
		case 2:
			AppConfig.serverUrl = "http://dev.sdk.platform.example/Weplay-Interface/weplay";
			break;
		case 3:
			AppConfig.serverUrl = "http://192.168.10.122:8080/Weplay-Interface/weplay?";
			break;
		default:
			AppConfig.serverUrl = "http://sdk.platform.example/weplay";
			break;
		}

		// Sign input is appId and signKey joined by "|", hashed as UTF-8 bytes.
		StringBuilder sb = new StringBuilder();
		sb.append(AppConfig.appId).append("|").append(AppConfig.signKey);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sb.toString().getBytes("UTF-8"));
			byte hashBytes[] = md.digest();

			StringBuffer hexString = new StringBuffer();
			for (int offset = 0; offset < hashBytes.length; offset++) {
				// & binds before |, so each byte becomes 0xffffffXX; toHexString then yields 8
				// chars and substring(6) keeps the last two, zero-padded. For example, byte 0x0A
				// gives "ffffff0a", which becomes "0a".
				int x = hashBytes[offset] & 0xff | 0xffffff00;
				String hex = Integer.toHexString(x).substring(6);
				hexString.append(hex);
			}
			// Sixteen MD5 bytes give a 32-character lowercase hex string; it is final so the
			// callbacks below can use it.
			final String sign = hexString.toString();

			// requestInitInfo is sent only after verifySign succeeds, and both requests use the
			// same sign.
			ApiClient.verifySign(ctx, sign, new ResultCallback() {

				@Override
				public void onSuccess(BaseResponse json) {
					ApiClient.requestInitInfo(ctx, sign, new ResultCallback() {

						@Override
						public void onSuccess(BaseResponse json) {

							// Gives the callback thread a message queue so the Handler and dialogs
							// created below can work on it; Looper.prepare throws if this thread
							// already has a Looper.
							Looper.prepare();
							
							// Runs before any ResourceIds field is read by the dialogs below.
							ResourceIds.init(ctx);
							// The no-argument Handler binds to this thread's newly prepared
							// Looper; it handles what 49 and 50, each carrying a DownLoad in obj.
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {

									super.handleMessage(msg);
									switch (msg.what) {
									case 49: // 下载中
										DownLoad d1 = (DownLoad) msg.obj;
										progressBar.setProgress((int) d1
												.getCurDown());
										// With curDown 512 and totalSize 2048, max becomes 2048
										// and per becomes 0.25, so the progress is 512 and the
										// text is round(250)/10.0 = "25.0%"; the text keeps one
										// decimal place.
										if (d1.getTotalSize() > 0) {
											progressBar.setMax((int) d1
													.getTotalSize());
											float per = (float) d1.getCurDown()
													/ d1.getTotalSize();
											progressBar
													.setProgress((int) (progressBar
															.getMax() * per));
											progressText.setText(Math
													.round(per * 1000)
													/ 10.0f
													+ "%");

										} else {
											// An unknown total size (0 or less) shows no progress
											// instead of dividing by it.
											progressBar.setProgress(0);
											progressText.setText("0.0%");
										}
										break;
									case 50: // 下载完成
										DownLoad d2 = (DownLoad) msg.obj;
										progressBar.setProgress(progressBar.getMax());
										progressText.setText("100.0%");
										// The finished file is looked up in downloadDir under the
										// name DownloadManager derives for it, and installed only
										// if it is still there.
										String fileName = DownloadManager
												.getFileName(d2);
										File file = new File(AppConfig.downloadDir
												+ System.getProperty("file.separator")
												+ fileName);
										if (file.exists()) {
											ApkInstaller.install(ctx, file.getPath());
										} else {
											Logger.i("install",
													"安装文件已不存在.");
										}
										break;
									default:
										break;
									}

								}
							};
							// Any update flag other than 0, 1 or 2 does nothing: initSuccess stays
							// false and initListener is never called.
							switch (AccountCache.getInitInfo(ctx).getUpdateFlag()) {
							case 0:
								initSuccess = true;
								// Custom-amount support turns on the selectable payment screen in
								// enterPayCenterView.
								AppConfig.paySelectEnabled = AccountCache
										.getInitInfo(ctx).getCustomAmtFlag() > 0;

								String adsId = AccountCache.getInitInfo(
										ctx).getAdsId();
								String adsKey = AccountCache.getInitInfo(
										ctx).getAdsKey();
								int adsFlag = AccountCache.getInitInfo(
										ctx).getAdsFlag();
								// The ads SDK starts only when adsFlag is 1 and both the id and
								// the key are non-empty; the id is parsed as a long and the app's
								// versionName is passed along.
								if (adsFlag == 1) {
									if (!StringUtils.isEmpty(adsId)
											&& !StringUtils.isEmpty(adsKey)) {
										CwAdsSdkApi.init(ctx,
												StringUtils.parseLong(adsId),
												adsKey, getVersion(ctx), false);
									}
								}

								initListener.callback(CwErrorCode.CW_SUCCESS);
								break;
							case 1:
								// Forced update: initListener is not called on this path, and ctx
								// must be an Activity or the cast throws.
								initSuccess = true;
								activity = (Activity) ctx;
								Intent in = new Intent(ctx, UpdateActivity.class);
								Bundle b = new Bundle();
								b.putString("context", "");
								in.putExtras(b);
								ctx.startActivity(in);
								break;
							case 2: // 非强制提升

								// Optional update: initSuccess is set right away, and the dialog
								// cannot be dismissed without choosing a button.
								initSuccess = true;
								AlertDialog.Builder build = new AlertDialog.Builder(
										ctx)
										.setIcon(
												ResourceIds.DrawableIds.dialogIcon)
										.setTitle(
												ResourceIds.StringRes.updateDialogTitle)
										.setMessage(
												AccountCache
														.getInitInfo(ctx)
														.getTipInfo())
										.setCancelable(false)
										.setPositiveButton(
												ctx.getString(
														ResourceIds.StringRes.updateLater)
														.toString(),
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														// "Later" repeats the flag-0 work, then reports
														// success.
														AppConfig.paySelectEnabled = AccountCache
																.getInitInfo(
																		ctx)
																.getCustomAmtFlag() > 0;
														String adsId = AccountCache
																.getInitInfo(
																		ctx)
																.getAdsId();
														String adsKey = AccountCache
																.getInitInfo(
																		ctx)
																.getAdsKey();
														int adsFlag = AccountCache
																.getInitInfo(
																		ctx)
																.getAdsFlag();
														if (adsFlag == 1) {
															if (!StringUtils
																	.isEmpty(adsId)
																	&& !StringUtils
																			.isEmpty(adsKey)) {
																CwAdsSdkApi.init(
																		ctx,
																		StringUtils
																				.parseLong(adsId),
																		adsKey,
																		getVersion(ctx),
																		false);
															}
														}
														initListener
																.callback(CwErrorCode.CW_SUCCESS);
													}
												})
										.setNegativeButton(
												ctx.getString(
														ResourceIds.StringRes.updateNow)
														.toString(),
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														// "Update now" goes to the download flow, and
														// initListener is not called on this path.
														showUpdateDialog(ctx,
																handler);
													}
												});
								build.create().show();
								break;
							default:
								break;
							}
							// Blocks this thread and dispatches its messages, including the
							// download Handler and dialog events; it does not return until the
							// Looper quits.
							Looper.loop();
						}

						@Override
						public void onError(int error, String msg) {

							// Auth failure maps to CW_OAUTH_FAIL, either busy code maps to
							// CW_SERVER_BUSY, and every other code, including server and network
							// errors, maps to CW_NETWORK_ERROR; unlike the verify branch,
							// initListener is not null-checked here.
							Looper.prepare();
							if (ErrorCodes.ERROR_AUTH_FAIL == error) {
								initListener
										.callback(CwErrorCode.CW_OAUTH_FAIL);
							} else if (ErrorCodes.ERROR_SERVER_BUSY == error
									|| ErrorCodes.ERROR_SERVICE_BUSY == error) {
								initListener
										.callback(CwErrorCode.CW_SERVER_BUSY);
							} else if (ErrorCodes.ERROR_SERVER == error
									|| ErrorCodes.ERROR_NETWORK == error) {
								initListener
										.callback(CwErrorCode.CW_NETWORK_ERROR);
							} else {
								initListener
										.callback(CwErrorCode.CW_NETWORK_ERROR);
							}

							Looper.loop();

						}

					});
				}

				@Override
				public void onError(int error, String msg) {

					Looper.prepare();
					// Sign-check failures: only ERROR_SERVER_BUSY counts as busy, anything other
					// than auth failure is reported as a network error, and nothing is reported
					// when no listener was given.
					if (initListener != null) {
						if (ErrorCodes.ERROR_AUTH_FAIL == error) {
							initListener
									.callback(CwErrorCode.CW_OAUTH_FAIL);
						} else if (ErrorCodes.ERROR_SERVER_BUSY == error) {
							initListener
									.callback(CwErrorCode.CW_SERVER_BUSY);
						} else {
							initListener
									.callback(CwErrorCode.CW_NETWORK_ERROR);
						}

					}
					Looper.loop();

				}

			});
		} catch (Exception e) {
			// A failure to get MD5 or the UTF-8 bytes lands here: the listener is never called and
			// initSuccess stays false.
			e.printStackTrace();
		}

	}

	/**
	 * 展示登录页面
	 */
	public void cwLoginView(Context ctx) {
		Intent in1 = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP
		// reuses an existing instance by closing the activities above it.
		in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in1.setClass(ctx, LoginAndRegisterActivity.class);
		ctx.startActivity(in1);
	}

	/**
	 * 展示注册页面
	 */
	@Deprecated
	public void cwRegisterView(Context ctx) {

		// Sets no NEW_TASK flag, so ctx must be an Activity context.
		Intent in = new Intent();
		in.setClass(ctx, RegisterActivity.class);
		ctx.startActivity(in);

	}

	/**
	 * 释放资源
	 */
	public void releaseRes(final Context ctx,
			final CwCallbackListener releaseResListener) {
		// When ads are on, logout, the callback and finishAll wait until the ads popup reports
		// back, and ctx must be an Activity.
		int isShowAd = AccountCache.getInitInfo(ctx).getAdsFlag();
		if (isShowAd == 1) {
			CwAdsSdkApi.showPopup((Activity) ctx, new CallbackListener() {

				@Override
				public void callback(int resultCode, String resultMsg) {
					// Logout is fire-and-forget with its result ignored, and it is skipped when no
					// login is cached.
					if (AccountCache.getLoginInfo(ctx) != null) {
						ApiClient.logout(ctx, AccountCache.getLoginInfo(ctx)
								.getOpenid(), AccountCache.getLoginInfo(ctx).getToken(),
								new ResultCallback() {

									@Override
									public void onSuccess(BaseResponse json) {

									}

									@Override
									public void onError(int error, String msg) {

									}
								});
					}
					// The listener hears CW_SUCCESS before every tracked activity is finished,
					// whatever the logout result.
					if (releaseResListener != null) {
						releaseResListener.callback(CwErrorCode.CW_SUCCESS);
					}
					ActivityTracker.finishAll();
				}
			});
		} else {
			if (AccountCache.getLoginInfo(ctx) != null) {
				ApiClient.logout(ctx, AccountCache.getLoginInfo(ctx).getOpenid(),
						AccountCache.getLoginInfo(ctx).getToken(), new ResultCallback() {

							@Override
							public void onSuccess(BaseResponse json) {

							}

							@Override
							public void onError(int error, String msg) {

							}
						});
			}
			if (releaseResListener != null) {
				releaseResListener.callback(CwErrorCode.CW_SUCCESS);
			}
			ActivityTracker.finishAll();
		}

	}

	/**
	 * 展示平台中心页面
	 */
	public void enterCwPlatformView(Context ctx) {

		Intent in2 = new Intent();

		in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		in2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		in2.setClass(ctx, PlatformActivity.class);

		ctx.startActivity(in2);

	}

	/**
	 * 展示支付页面
	 */
	public void enterPayCenterView(Context ctx, int serverId,
			String customInfo, int charge, String productTitle) {

		Intent in3 = new Intent();

		// paySelectEnabled comes from customAmtFlag during init; the selectable screen gets no
		// NEW_TASK flag and no product_title.
		if (AppConfig.paySelectEnabled) {

			in3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			in3.setClass(ctx, PayCenterActivity.class);

			// server_id travels as a String and charge as an int.
			in3.putExtra("server_id", serverId + "");

			in3.putExtra("custom_info", customInfo);

			in3.putExtra("charge", charge);

			ctx.startActivity(in3);

		} else {

			// The fixed-amount screen adds NEW_TASK and also receives the product title.
			in3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			in3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			in3.setClass(ctx, PayCenterWithNoSelectActivity.class);

			in3.putExtra("server_id", serverId + "");

			in3.putExtra("custom_info", customInfo);

			in3.putExtra("charge", charge);

			in3.putExtra("product_title", productTitle);

			ctx.startActivity(in3);

		}

		// Finishes the caller after starting the payment screen; ctx must then be an Activity or
		// the cast throws.
		if (AppConfig.finishOnPay) {
			Activity c = (Activity) ctx;

			c.finish();
		}
	}

	/**
	 * 设置登录监听
	 * 
	 * @param l
	 *            登录监听
	 */
	public void setLoginListener(CwLoginListener l) {
		this.loginListener = l;
	}

	/**
	 * 获取登录监听
	 */
	public CwLoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * 获取取消登录监听
	 */
	public CwCallbackListener getCancelLogListener() {
		return cancelLogListener;
	}

	/**
	 * 设置取消登录监听
	 * 
	 * @param cancelLogListener
	 *            取消登录监听
	 */
	public void setCancelLogListener(CwCallbackListener cancelLogListener) {
		this.cancelLogListener = cancelLogListener;
	}

	/**
	 * 获取退出监听
	 */
	public CwCallbackListener getLogoutListener() {
		return logoutListener;
	}

	/**
	 * 设置登出监听
	 * 
	 * @param logoutListener
	 *            登出监听
	 */
	public void setLogoutListener(CwCallbackListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	/**
	 * 获取支付结果监听
	 */
	public CwCallbackListener getPayResultListener() {
		return payResultListener;
	}

	/**
	 * 设置支付结果监听
	 * 
	 * @param payResultListener
	 *            支付结果监听
	 */
	public void setPayResultListener(CwCallbackListener payResultListener) {
		this.payResultListener = payResultListener;
	}

	/**
	 * 是否成功初始化
	 */
	public boolean isInitSuc() {
		// True once the init info came back with update flag 0, 1 or 2, even while a forced or
		// optional update is still pending.
		return initSuccess;
	}

	/**
	 * Builds a DownLoad for the init info's update URL in wait state, queues it with
	 * DownloadManager and shows a non-cancelable progress dialog.
	 */
	private void showDownloadDialog(final Context ctx, final Handler handler) {

		// The Handler is handed over before the task starts.
		DownloadManager.getInstance().updateHandler(handler);
		DownLoad downLoad = new DownLoad();
		downLoad.setAppId((long) 1);
		downLoad.setDownUrl(AccountCache.getInitInfo(ctx).getUpdateUrl());
		downLoad.setDownType(DownLoad.DownStatus.wait);
		DownloadManager.getInstance().startTask(downLoad, ctx);

		View downView = LinearLayout.inflate(ctx,
				ResourceIds.LayoutRes.downloadDialog, null);
		// Replaces the progressBar and progressText fields each time this dialog is shown; the
		// init Handler writes progress into these fields.
		progressBar = (ProgressBar) downView
				.findViewById(ResourceIds.IdRes.downloadProgressBar);
		progressText = (TextView) downView
				.findViewById(ResourceIds.IdRes.downloadProgressText);
		AlertDialog.Builder downBuild = new AlertDialog.Builder(ctx)
				.setTitle(ResourceIds.StringRes.downloadTitle)
				.setView(downView).setIcon(ResourceIds.DrawableIds.dialogIcon).setCancelable(false)
				.setNegativeButton(ctx.getString(ResourceIds.StringRes.exit).toString(), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Exit stops the download, then leaves the app.
						DownloadManager.getInstance().stopTask(null);
						exitApp(ctx);
					}
				});
		downBuild.create().show();
	}

	/**
	 * Routes "update now": an empty update URL shows a toast and a dialog whose only button exits,
	 * Wi-Fi downloads at once, and any other network asks first.
	 */
	private void showUpdateDialog(final Context ctx, final Handler handler) {

		if (!StringUtils.isEmpty(AccountCache.getInitInfo(ctx).getUpdateUrl())) {

			switch (ScreenUtil.getNetworkType(ctx)) {

			case ConnectivityManager.TYPE_WIFI:
				showDownloadDialog(ctx, handler);
				break;
			default:
				// On this dialog the positive button exits the app and the negative button
				// ("confirm") starts the download.
				AlertDialog.Builder br = new AlertDialog.Builder(ctx)
						.setIcon(ResourceIds.DrawableIds.dialogIcon)
						.setTitle(ResourceIds.StringRes.updateDialogTitle)
						.setMessage(ctx.getString(ResourceIds.StringRes.notWifiMessage).toString())
						.setCancelable(false)
						.setPositiveButton(ctx.getString(ResourceIds.StringRes.exit).toString(),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										exitApp(ctx);
									}
								})
						.setNegativeButton(ctx.getString(ResourceIds.StringRes.confirm).toString(),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {
										showDownloadDialog(ctx, handler);
									}
								});
				br.create().show();
				break;
			}

		} else {
			Toast.makeText(ctx,
					ctx.getString(ResourceIds.StringRes.downloadUrlEmpty).toString(), Toast.LENGTH_SHORT)
					.show();
			AlertDialog.Builder build1 = new AlertDialog.Builder(
					ctx)
					.setIcon(ResourceIds.DrawableIds.dialogIcon)
					.setTitle(ResourceIds.StringRes.updateDialogTitle)
					.setMessage(
							ctx.getString(ResourceIds.StringRes.downloadUrlEmptyMessage).toString())
					.setCancelable(false)
					.setPositiveButton(ctx.getString(ResourceIds.StringRes.confirm).toString(),
							new DialogInterface.OnClickListener() {

								public void onClick(
										DialogInterface dialog,
										int which) {
									exitApp(ctx);
								}
							});
			build1.create().show();
		}
	}

	/**
	 * 
	 * 退出应用
	 * 
	 */
	private void exitApp(Context ctx) {
		// Above API level 7 it shows the home screen and then ends the process with
		// System.exit(0); the home intent needs NEW_TASK because ctx may not be an Activity.
		if (Build.VERSION.SDK_INT > 7) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(home);
			System.exit(0);
		} else {// android2.1
			ActivityManager am = (ActivityManager) ctx
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(ctx.getPackageName());
		}
	}

	/**
	 * 获取初始化监听
	 */
	public CwCallbackListener getInitListener() {
		return initListener;
	}

	/**
	 * 支付监听
	 */
	public CwListener getPayListener() {
		return payListener;
	}

	/**
	 * 支付回调
	 */
	public void setPayListener(CwListener payListener) {
		this.payListener = payListener;
	}

	/**
	 * 是否强制退出游戏
	 */
	public boolean isForceExit() {
		// Defaults to true and is only stored and returned here.
		return forceExit;
	}

	/**
	 * 设置是否强制退出
	 * 
	 * @param forceExit
	 *            是否强制退出
	 */
	public void setForceExit(boolean forceExit) {
		this.forceExit = forceExit;
	}

	/**
	 * 收集游戏数据
	 */
	public void collectGameData(Context ctx, int dataType, int serverid,
			String rolename, String rolelevel, String extend) {
		// Needs a cached login, because a null getLoginInfo would throw here; results are only
		// logged.
		ApiClient.collectGameData(ctx, AccountCache.getLoginInfo(ctx).getOpenid(),
				AccountCache.getLoginInfo(ctx).getToken(), dataType, serverid + "",
				rolename, rolelevel, extend, new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse json) {
						Logger.i("platform", "collect game data suc.");
					}

					@Override
					public void onError(int error, String msg) {
						Logger.i(
								"platform",
								"collect game data err."
										+ ErrorCodes
												.getMessage(error));
					}
				});
	}

	/**
	 * Joins every line of assets/cw_packetid.txt with no separator, so lines "12" and "34" give
	 * "1234"; a missing file or any read error gives "".
	 */
	public String getFromAssets(Context ctx) {
		String result = "";
		try {
			InputStreamReader inputReader = new InputStreamReader(
					ctx.getResources().getAssets().open("cw_packetid.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			bufReader.close();
		} catch (Exception e) {
			Logger.i("initSdk", "Could not find cw_packetid.txt");
			result = "";
		}
		return result;
	}
	/**
	 * Returns the app's versionName, or "" if the package lookup throws; initSDK passes it to the
	 * ads SDK.
	 */
	public String getVersion(Context ctx) {
		String version = "";
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
