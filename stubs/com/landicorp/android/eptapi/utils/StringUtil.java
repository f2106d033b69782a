// Stand-in for the Landi EPT API StringUtil: GBK encoding of the device names sent to the service.
package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns null for a null string.
     */
    public static byte[] getGBK(String s) {
        return s == null ? null : s.getBytes(Charset.forName("GBK"));
    }
}
