// Stand-in for the Landi pinpad PinpadDevice: only the name of a key code is used; the stand-in
// knows no key names and gives the number in hex.
package com.landicorp.pinpad;

public class PinpadDevice {

    public static String convertKeyCodeToStr(int keyCode) {
        return "0x" + Integer.toHexString(keyCode);
    }
}
