/*
 * Debounces taps: isFastClick returns true when the same view id is tapped again within one second
 * of its last accepted tap, measured on the elapsed-realtime clock. A tap on another id, or a
 * later tap, is accepted and recorded.
 */
package com.obvalia.planhomedownloader.utils;

import android.os.SystemClock;

public class OtherUtils {
    public static final long FAST_CLICK_INTERVAL = 1000;
    private static int lastClickViewId;
    private static long lastClickTime = -FAST_CLICK_INTERVAL;

    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastClickViewId && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickViewId = viewId;
        lastClickTime = now;
        return false;
    }
}
