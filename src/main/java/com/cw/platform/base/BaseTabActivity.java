package com.cw.platform.base;

import android.app.TabActivity;

/**
 * 标签页界面基类。The page takes its TabHost from getTabHost() (the layout's android:id/tabhost),
 * sets it up with getLocalActivityManager() and sends key events to getCurrentActivity().
 */
public class BaseTabActivity extends TabActivity {
}
