// Stand-in for the print service's LogUtil: debug and error lines to android.util.Log under one tag.
package com.vellerel.print.service.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "PrintService";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
