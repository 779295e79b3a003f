/*
 * Drops any click that comes less than 500 ms after the last accepted one and passes the rest to
 * onSingleClick.
 */
package com.jalrovik.uisdk.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes a quick double tap as one click.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    /**
     * Starting at minus the interval lets the very first click through even when elapsedRealtime
     * is still below 500 ms.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Example: a tap at 1000 ms is taken, one at 1300 ms is dropped, and one at 1500 ms is
        // taken. A dropped tap does not move lastClickTime.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL_MS) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
