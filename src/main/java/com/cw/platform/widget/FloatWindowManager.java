/*
 * Keeps one main-thread instance that owns at most one FloatWindow. show() replaces any existing
 * window with a new attached one. It then starts a PeriodicTimer with the argument 1000, whose
 * ticks hide the icon when another app, or a listed platform activity, is on top, and show it
 * otherwise. hide() stops the timer and removes the window. The popup calls are passed to the
 * current window only when one exists.
 */
package com.cw.platform.widget;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.cw.platform.util.Logger;
import com.cw.platform.util.PeriodicTimer;

import java.util.List;

public class FloatWindowManager
  implements View.OnClickListener
{
  /**
   * Static singleton that holds the most recent context.
   */
  private static FloatWindowManager instance = null;
  private Context mContext;
  private FloatWindow floatWindow;
  private String[] activityNames;
  private PeriodicTimer timer;

  public static FloatWindowManager getInstance(Context context)
  {
    // Off the main thread this returns null and leaves the instance untouched, so callers must
    // check for null.
    if (Looper.getMainLooper() != Looper.myLooper()) {
      return null;
    }
    if (instance == null) {
      // The latest caller's context is kept in the static instance and replaces earlier ones;
      // FloatWindow.attach casts it to Activity.
      instance = new FloatWindowManager(context);
    } else {
      instance.mContext = context;
    }
    return instance;
  }

  private FloatWindowManager(Context context)
  {
    this.mContext = context;
    // Each name is matched as a substring of the top activity's class name.
    this.activityNames = new String[] { "AccountManagementActivity", "AccountSecurityActivity", "AliPayActivity", "BindMailActivity", "BindPhoneActivity", "ChangePwdActivity", "ChannelActivity", "DownloadActivity", 
      "ForgetAccountActivity", "ForgetAccountMailActivity", "ForgetPwdActivity", "ForgetPwdMailActivity", "ForumActivity", "HelpActivity", "LoginActivity", "LoginAndRegisterActivity", "MailResetPwdActivity", "PayCardActivity", 
      "PayCenterActivity", "PayManualActivity", "PayNetActivity", "PayRecordActivity", "PhoneRegisterActivity", "PlAccountManagementActivity", "PlAccountSecurityActivity", "PlatformActivity", "PlForgetPwdActivity", "PlLoginActivity", 
      "PlRegisterActivity", "PlResetPwdActivity", "PlShareActivity", "QQActivity", "QqAuthorizeActivity", "QqReAddActivity", "QuickRegisterActivity", "RecommendActivity", "RegisterActivity", "RegisterMethodActivity", 
      "ResetPwdActivity", "RetrieveAccountMethodActivity", "RetrieveActivity", "RetrieveMethodActivity", "RegisterActivity", "RegisterMethodActivity", "ShareEditActivity", "TenpayActivity", "UnBindMailActivity", "UnBindPhoneActivity", 
      "WeiboActivity", "WeixinShareEditActivity", "WXEntryActivity", "PayMyCardActivity", "PayMyCardPartnerListActivity" };
  }

  public void show() {
    // hide() runs first and stops any earlier timer, so repeated calls never stack timers. Because
    // hide() clears floatWindow, the null check always passes, and each call builds, attaches and
    // adds a fresh FloatWindow.
    hide();
    if (this.floatWindow == null) {
      this.floatWindow = new FloatWindow(this.mContext);
      this.floatWindow.attach(this.mContext);
      this.floatWindow.setAttached(true);
    }
    this.timer = new PeriodicTimer()
    {
      @Override
      public void onTick(PeriodicTimer timer)
      {
        // Showing the icon on a tick can also open the popup, through FloatWindow.setIconHidden.
        if (isBlockedActivityOnTop(mContext))
          floatWindow.setIconHidden(true);
        else
          floatWindow.setIconHidden(false);
      }
    };
    this.timer.start(1000);
  }

  public void hide()
  {
    if (this.timer != null) {
      Logger.i("testing", "mLightTimer stop");
      this.timer.stop();
      this.timer = null;
    }
    if (this.floatWindow != null) {
      Logger.i("testing", "showFloat flase");
      // The view is removed from the window manager before the reference is dropped.
      this.floatWindow.setAttached(false);
      this.floatWindow = null;
    }
  }

  public void dismissPopup()
  {
    if (this.floatWindow != null) {
      // Showing the icon first may itself open the popup if its conditions hold. hidePopup right
      // after then hides it and disables it.
      this.floatWindow.setIconHidden(false);
      this.floatWindow.hidePopup();
    }
  }

  public void setPopupEnabled(boolean isShow) {
    if (this.floatWindow != null)
      this.floatWindow.setPopupEnabled(isShow);
  }

  protected boolean isBlockedActivityOnTop(Context context) {
    String packageName = context.getPackageName();
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

    if (runningTasks.size() > 0) {
      ComponentName cn = runningTasks.get(0).topActivity;
      if (!packageName.equals(cn.getPackageName())) {
        return true;
      }
      for (String className : this.activityNames) {
        // A match at index 0 does not count. Because this is a substring test, a class named
        // a.b.PlLoginActivity matches "LoginActivity" as well as "PlLoginActivity".
        if (cn.getClassName().indexOf(className) > 0) {
          return true;
        }
      }
    }
    return false;
  }

  public void onClick(View v)
  {
  }
}
