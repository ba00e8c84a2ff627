/*
 * Runs onTick on the main thread at a fixed period until stop is called. One Handler on the main
 * looper and one Runnable are reused for every tick.
 */
package com.cw.platform.util;

import android.os.Handler;
import android.os.Looper;

/** Calls onTick every period on the main looper, from one period after start until stop. */
public abstract class PeriodicTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int periodMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when stop ran does nothing.
            if (!running) return;
            onTick(PeriodicTimer.this);
            // onTick may call stop, so running is checked again before the next tick is queued.
            if (running) {
                // Clearing callbacks first keeps at most one tick waiting.
                handler.removeCallbacks(this);
                handler.postDelayed(this, periodMs);
            }
        }
    };

    public abstract void onTick(PeriodicTimer timer);

    public void start(int periodMs) {
        // Calling stop first means a second start replaces the schedule instead of adding another
        // one.
        stop();
        this.periodMs = periodMs;
        running = true;
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
