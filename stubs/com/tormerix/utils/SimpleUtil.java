// Stand-in for the tormerix SDK SimpleUtil (device SDK, not on any registry).
package com.tormerix.utils;

public class SimpleUtil {
    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
