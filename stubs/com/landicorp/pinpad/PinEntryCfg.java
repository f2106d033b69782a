// Stand-in for the Landi pinpad PinEntryCfg: only the name of a PIN entry work mode is used; the
// stand-in knows no mode names and gives the number.
package com.landicorp.pinpad;

public class PinEntryCfg {

    public static String convertWorkModeToStr(int workMode) {
        return String.valueOf(workMode);
    }
}
