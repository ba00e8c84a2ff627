package com.cw.platform.base;

import android.app.ActivityGroup;

/**
 * 标签页界面基类。The page finds the TabHost of its layout, sets it up with
 * getLocalActivityManager() and sends key events to getCurrentActivity().
 */
public class BaseTabActivity extends ActivityGroup {
}
