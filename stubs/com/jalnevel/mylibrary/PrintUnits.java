// Stand-in for the scan/print board library class PrintUnits (device SDK, not on any registry):
// printer settings, which the stand-in printer (PrintConnect) accepts and ignores.
package com.jalnevel.mylibrary;

import java.io.OutputStream;

public class PrintUnits {
    private static boolean isNew7s;

    public static void setNew7s(boolean new7s) {
        isNew7s = new7s;
    }

    public static void setSpeed(OutputStream os, int speed) {
    }

    public static void setConcentration(OutputStream os, int concentration) {
    }
}
