// Stand-in for the Landi EPT API Logger: writes to android.util.Log under the class's simple name.
// Arguments, if any, are applied with String.format.
package com.landicorp.android.eptapi.log;

import android.util.Log;

public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> c) {
        return new Logger(c.getSimpleName());
    }

    public void debug(String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public void warn(String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public void error(String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
