/*
 * Reports a call as a fast click when it comes within ms milliseconds of the last accepted call,
 * with one static timestamp shared by all callers.
 */
package com.taltetro.util;

public class LimitClickUtils {
    public static boolean isFastClick(long ms) {
        if (ms < 0) throw new IllegalArgumentException("ms can't < 0");
        long currTime = System.currentTimeMillis();
        long interval = currTime - lastClick;
        // A zero or negative interval counts as not fast and moves lastClick forward.
        if (0 < interval && interval < ms) {
            return true;
        }
        lastClick = currTime;
        return false;
    }

    public static long lastClick = System.currentTimeMillis();
}
