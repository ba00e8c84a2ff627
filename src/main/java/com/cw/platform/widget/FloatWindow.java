/*
 * Shows a draggable icon in a system overlay window and drives a tool bar that slides out beside
 * it. attach() must run first, because it creates the window parameters and the layout that every
 * other method uses. Touches on the icon move the window, snap it to the left or right edge on
 * release, and treat a small movement as a tap. A tap toggles the tool bar on the side away from
 * the edge. Tool icons open platform activities, and some of them report a statistics code. The
 * entryShare flag on the layout tells setAttached whether the view is still in the window manager.
 * Separately, a one-time bind-phone popup is shown for three seconds.
 */
package com.cw.platform.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cw.platform.account.BaseResponse;
import com.cw.platform.account.ResponseLogin;
import com.cw.platform.activity.AccountManagementActivity;
import com.cw.platform.activity.BindPhoneActivity;
import com.cw.platform.activity.ForumActivity;
import com.cw.platform.activity.HelpActivity;
import com.cw.platform.activity.ShareActivity;
import com.cw.platform.util.ClickUtil;
import com.cw.platform.util.Logger;
import com.cw.platform.util.PeriodicTimer;
import com.cw.platform.util.ResourceIds;
import com.cw.platform.util.StringUtils;
import com.cw.platform.listener.ResultCallback;
import com.cw.platform.login2.FloatToolBarLayout;
import com.cw.platform.session.AccountCache;
import com.cw.platform.session.ApiClient;

import java.util.List;

public class FloatWindow {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Created in attach(); every other method dereferences it.
	 */
	private FloatToolBarLayout floatLayout;
	private Context mContext;
	private Activity activity;
	/**
	 * Screen size in pixels, read once in attach(). The width sets the left/right snap threshold
	 * on release.
	 */
	private int width;
	private int height;
	/**
	 * Whether the tool bar is meant to be open. A logo tap flips it before animateTools reads it,
	 * and the start of a drag clears it.
	 */
	private boolean toolsShown = false;
	/**
	 * Lets the bind-phone popup show. attach() sets it and showing the popup clears it, so the
	 * popup appears at most once per attach unless setPopupEnabled(true) is called again.
	 */
	private boolean popupEnabled = false;
	/**
	 * True while the popup is on screen; logo taps are ignored while it holds.
	 */
	private boolean popupShowing = false;

	private PeriodicTimer lightTimer;
	private float rawX;
	private float rawY;
	/**
	 * Offset of the touch within the logo view at ACTION_DOWN. Subtracting it keeps the grabbed
	 * point under the finger.
	 */
	private float touchDownX;
	private float touchDownY;
	private float startX;
	private float startY;
	private PeriodicTimer popupTimer;
	/**
	 * This is the same object as layoutParams, so a dragged position carries over to a later
	 * addView of the window.
	 */
	private WindowManager.LayoutParams currentLayoutParams;

	public FloatWindow(Context context) {
		this.mContext = context;
	}

	public void attach(final Context activity) {
		this.activity = (Activity) activity;
		popupEnabled = true;
		this.windowManager = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;

		layoutParams = new WindowManager.LayoutParams();
		// A TYPE_PHONE window is a system overlay, which Android lets an app add only when it
		// holds the overlay permission.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// Not focusable, so key input keeps going to the activity underneath, and touches outside
		// the window pass through to windows behind it.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The height is fixed at 200 pixels, while the width follows the content.
		layoutParams.height = 200;
		currentLayoutParams = layoutParams;

		floatLayout = new FloatToolBarLayout(activity);

		floatLayout.getLogoLayout().setOnTouchListener(new View.OnTouchListener() {
			boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				rawX = event.getRawX();
				rawY = event.getRawY();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						touchDownX = event.getX();
						touchDownY = event.getY();
						startX = rawX;
						startY = rawY;
						moved = false;
						System.out.println("mTouchX=" + touchDownX + " mTouchY=" + touchDownY + " mStartX=" + startX + " mStartY=" + startY);
						break;
					case MotionEvent.ACTION_MOVE:
						System.out.println("move =" + Math.abs(touchDownX - rawX));
						System.out.println("move = mStartX - x =" + Math.abs(startX - rawX));
						// Only horizontal distance from the down point counts. A drag 50 px
						// straight down with 3 px sideways never moves the window, while 12 px
						// sideways does. With the finger at raw (300, 500) and offset (20, 30),
						// the window moves to x 280, y 470.
						if (Math.abs(startX - rawX) >= 10.0f) {
							currentLayoutParams.x = (int) (rawX - touchDownX);
							currentLayoutParams.y = (int) (rawY - touchDownY);
							System.out.println("tempLp.x=" + currentLayoutParams.x + " tempLp.y=" + currentLayoutParams.y);
							moved = true;
							// Dragging closes an open tool bar at once, without animation, and
							// records it as closed.
							if (toolsShown) {
								toolsShown = !toolsShown;
								floatLayout.getRightToolLayout().setVisibility(View.GONE);
								floatLayout.getLeftToolLayout().setVisibility(View.GONE);
							}
						} else {
							moved = false;
							System.out.println("move = falsetempLp.x=" + currentLayoutParams.x
									+ " tempLp.y=" + currentLayoutParams.y);
						}
						windowManager.updateViewLayout(floatLayout, currentLayoutParams);
						break;

					case MotionEvent.ACTION_UP:
						System.out.println("((int)params.x)=" + currentLayoutParams.x);
						// With a width of 1080 the threshold is 540. An x of 600 snaps to 1080 and
						// the right side; an x of 540 snaps to 0 and the left side. Only x snaps;
						// y keeps the dragged position.
						if (width / 2 < currentLayoutParams.x) {
							currentLayoutParams.x = width;
							floatLayout.setRightSide(true);
							System.out.println("rightside");
						} else {
							System.out.println("leftside");
							currentLayoutParams.x = 0;
							floatLayout.setRightSide(false);
						}
						windowManager.updateViewLayout(floatLayout, currentLayoutParams);
						// A touch that never passed the threshold counts as a tap and reaches the
						// logo click listener through performClick. The icon is still snapped
						// first.
						if (!moved) {
							System.out.println("onclick icon");
							floatLayout.getLogoLayout().performClick();
						}
						moved = false;
						break;

					default:
						break;
				}

				// Consume every touch event; a click is dispatched manually on ACTION_UP
				return true;
			}

		});

		floatLayout.getLogoLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While the popup is showing, taps do nothing. Otherwise the flag flips first, and
				// animateTools opens or closes the bar according to the new value.
				if (!popupShowing) {
					toolsShown = !toolsShown;
					animateTools();
				}
			}
		});
		// left
		floatLayout.getLLogoAccountIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					// The account icons report code "1" and the share icons report "4"; the forum
					// and help icons report nothing.
					sendStatistics("1");
					// Set before opening another activity, so the next setAttached(true) skips
					// addView.
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, AccountManagementActivity.class));
				}
			}
		});
		floatLayout.getRLogoAccountIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					sendStatistics("1");
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, AccountManagementActivity.class));
				}
			}
		});
		floatLayout.getLLogoForumIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, ForumActivity.class));
				}
			}
		});
		floatLayout.getRLogoForumIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, ForumActivity.class));
				}
			}
		});
		floatLayout.getLLogoShareIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					sendStatistics("4");
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, ShareActivity.class));
				}
			}
		});
		floatLayout.getRLogoShareIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					sendStatistics("4");
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, ShareActivity.class));
				}
			}
		});
		floatLayout.getLLogoHelpIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, HelpActivity.class));
				}
			}
		});
		floatLayout.getRLogoHelpIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!ClickUtil.isFastClick()) {
					floatLayout.setEntryShare(true);
					activity.startActivity(new Intent(activity, HelpActivity.class));
				}

			}
		});
		// 绑定手机
		floatLayout.getBindTv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The bind screen receives a "preActivity" extra with the value "Activity", and
				// entryShare is set just as it is for the tool icons.
				if (!ClickUtil.isFastClick()) {
					System.out.println("bindTv 111111111111111111");
					Intent intent = new Intent(activity, BindPhoneActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("preActivity", "Activity");
					intent.putExtras(bundle);
					floatLayout.setEntryShare(true);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * true adds the view only when the entryShare flag is clear and always clears it; false always
	 * removes it, since the manager drops this window afterwards.
	 */
	public void setAttached(boolean attached) {
		if (attached) {
			if (!floatLayout.isEntryShare())
				windowManager.addView(floatLayout, layoutParams);
			floatLayout.setEntryShare(false);
		} else {
			windowManager.removeView(floatLayout);
		}
	}

	/**
	 * Hiding only sets the icon to GONE. Showing it may also open the popup when there is a
	 * session id, popupEnabled holds, the phone is not bound and the login type is chuangwan.
	 * FloatWindowManager calls this on every timer tick, so clearing popupEnabled keeps the popup
	 * from reopening each time.
	 */
	public void setIconHidden(boolean hidden) {
		if (hidden) {
			floatLayout.setVisibility(View.GONE);
		} else {
			floatLayout.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(AccountCache.getLoginInfo(activity).getSessionId())
					&& popupEnabled && !AccountCache.getLoginInfo(activity).isBandPhoneFlag()
					&& ResponseLogin.LoginType.chuangwan.equals(AccountCache.getLoginInfo(activity).getLoginType())) {
				floatLayout.getPopupLayout().setVisibility(View.VISIBLE);
				popupEnabled = false;
				popupShowing = true;

				Logger.i("testing", "mPopupTimer start");
				// After 3000 ms the handler hides the popup and clears popupShowing; the message
				// carries no data.
				handler.sendMessageDelayed(new Message(), 3000);
			}
		}
	}

	// 处理延时任务的Handler
	final Handler handler = new Handler() {

		// Built without a looper argument, the handler uses the looper of the thread that
		// constructs this FloatWindow. Every message hides the popup, whatever its content, so a
		// message queued by setIconHidden still arrives after hidePopup has run.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			popupShowing = false;
			floatLayout.getPopupLayout().setVisibility(View.GONE);
			Logger.i("testing", "handler end");
		}
	};

	/**
	 * Hides the popup at once and keeps it from showing again until setPopupEnabled(true) is
	 * called.
	 */
	public void hidePopup() {
		if (popupTimer != null) {
			Logger.i("testing", "mPopupTimer stop");
			popupTimer.stop();
			popupTimer = null;
		}
		floatLayout.getPopupLayout().setVisibility(View.GONE);
		popupEnabled = false;
		popupShowing = false;
	}

	public void setPopupEnabled(boolean isShow) {
		this.popupEnabled = isShow;
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package. An
	 * empty task list gives false.
	 */
	protected boolean isOtherAppOnTop(Context context) {
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks.size() > 0) {
			ComponentName cn = runningTasks.get(0).topActivity;
			if (!packageName.equals(cn.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call loads four fresh animations, and setFillAfter keeps each view in its end position.
	 * A right-edge icon uses the left tool layout and left animator; a left-edge icon uses the
	 * right tool layout and the tool animator.
	 */
	private void animateTools() {
		System.out.println(" setToolVisiable");

		Animation slideInLeft = AnimationUtils.loadAnimation(activity,
				ResourceIds.AnimRes.slideInLeftBottom);

		Animation slideInRight = AnimationUtils.loadAnimation(activity,
				ResourceIds.AnimRes.slideInRightBottom);

		Animation slideOutLeft = AnimationUtils.loadAnimation(activity,
				ResourceIds.AnimRes.slideOutLeftBottom);

		Animation slideOutRight = AnimationUtils.loadAnimation(activity,
				ResourceIds.AnimRes.slideOutRightBottom);

		slideInLeft.setFillAfter(true);// 保持动画结束状态
		slideInRight.setFillAfter(true);
		slideOutLeft.setFillAfter(true);
		slideOutRight.setFillAfter(true);
		// slideOutLeft's end hides the right tool layout and slideOutRight's end hides the left
		// one. The hide branches below rely on this to finish with the layout gone.
		slideOutLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutLeft_bottom_onAnimationStart");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutLeft_bottom onAnimationRepeat");

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutLeft_bottom onAnimationEnd");
				floatLayout.getRightToolLayout().setVisibility(View.GONE);
			}
		});
		slideOutRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutRight_bottom  onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutRight_bottom onAnimationRepeat");

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println(" setToolVisiable-----slideOutRight_bottom onAnimationEnd");
				floatLayout.getLeftToolLayout().setVisibility(View.GONE);
			}
		});
		if (floatLayout.isRightSide()) {
			System.out.println("icon right");
			if (toolsShown) {
				System.out.println("left show");
				System.out.println("getCurrentView=" + floatLayout.getLeftAnimator().getCurrentView());
				floatLayout.getLeftToolLayout().setVisibility(View.VISIBLE);
				floatLayout.getRightToolLayout().setVisibility(View.GONE);
				floatLayout.getLeftAnimator().setInAnimation(slideInLeft);
				floatLayout.getLeftAnimator().setOutAnimation(slideOutLeft);
				floatLayout.getLeftAnimator().showNext();

			} else {
				System.out.println("left hide");
				// Hiding flips back with showPrevious and swaps the animations. slideOutRight
				// plays as the in-animation, and its end listener hides the left tool layout.
				floatLayout.getLeftAnimator().setInAnimation(slideOutRight);
				floatLayout.getLeftAnimator().setOutAnimation(slideInRight);
				floatLayout.getLeftAnimator().showPrevious();
			}
		} else {
			System.out.println("icon left");
			// The left tool layout is forced to GONE first, so a bar left from a right-edge state
			// cannot stay visible on this side.
			floatLayout.getLeftToolLayout().setVisibility(View.GONE);
			if (toolsShown) {
				System.out.println(" right show");
				floatLayout.getRightToolLayout().setVisibility(View.VISIBLE);
				floatLayout.getToolAnimator().setInAnimation(slideInRight);
				floatLayout.getToolAnimator().setOutAnimation(slideOutRight);
				floatLayout.getToolAnimator().showNext();

			} else {
				System.out.println("right hide");
				// In the same way, slideOutLeft plays as the in-animation, so its end listener
				// hides the right tool layout.
				floatLayout.getToolAnimator().setInAnimation(slideOutLeft);
				floatLayout.getToolAnimator().setOutAnimation(slideInLeft);
				floatLayout.getToolAnimator().showPrevious();
			}
		}

	}

	/**
	 * Sends the user id from the cached login info together with the type code. The result is only
	 * logged; nothing is retried or shown to the user.
	 */
	private void sendStatistics(String type) {
		ApiClient.sendStatisticsInfo(activity,
				AccountCache.getLoginInfo(activity).getUserId(), type,
				new ResultCallback() {

					@Override
					public void onSuccess(BaseResponse result) {
					    Logger.i("Testing", "sendStatisticsInfo successful!");

					}

					@Override
					public void onError(int errorCode, String errorInfo) {
						Logger.i("Testing", "sendStatisticsInfo fail!");

					}

				});
	}

}
