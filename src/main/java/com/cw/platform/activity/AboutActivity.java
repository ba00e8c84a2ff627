/*
 * Shows the about page full-screen without a title bar, and on back returns to the login flow
 * through LoginAndRegisterActivity.autoLogin before closing.
 */
package com.cw.platform.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cw.platform.base.BaseActivity;
import com.cw.platform.login2.AboutView;

/**
 * 显示关于页面
 */
public class AboutActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView on the next lines, or the
        // framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(new AboutView(this));
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;// 是否本函数处理了此事件,就不使用基函数的处理
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                // Only the first back event is handled here; repeated events from a held key fall
                // through to the base handler.
                if (0 != event.getRepeatCount()) {
                    break;
                } else { // 返回到登录界面
                    LoginAndRegisterActivity.autoLogin(this);
                    finish();
                    handled = true;
                    break;
                }
        }
        if (handled)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
