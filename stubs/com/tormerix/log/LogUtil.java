// Stand-in for the tormerix SDK LogUtil (device SDK, not on any registry): android.util.Log with the
// caller's class name as tag.
package com.tormerix.log;

import android.util.Log;

public class LogUtil {
    public static void i(Class<?> c, String msg) {
        Log.i(c.getSimpleName(), msg);
    }

    public static void e(Class<?> c, String msg) {
        Log.e(c.getSimpleName(), msg);
    }
}
