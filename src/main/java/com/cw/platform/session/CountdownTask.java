package com.cw.platform.session;

import android.os.Handler;

/**
 * 验证码倒计时：每秒向 handler 发送一次 what，arg1 为剩余秒数，最后一次为 0。
 * setHandler rebinds the running task to a recreated page's handler.
 */
public class CountdownTask implements Runnable {

    private volatile Handler handler;
    private final int seconds;
    private final int what;

    public CountdownTask(Handler handler, int seconds, int what) {
        this.handler = handler;
        this.seconds = seconds;
        this.what = what;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Stops the ticks to handler, unless a recreated page has rebound the task since. */
    public void detach(Handler handler) {
        if (this.handler == handler) {
            this.handler = null;
        }
    }

    @Override
    public void run() {
        for (int left = seconds; left >= 0; left--) {
            Handler h = handler;
            if (h != null) {
                h.sendMessage(h.obtainMessage(what, left, 0));
            }
            if (left > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
