// Stand-in for the scan/print board library class PicFromPrintUtils (device SDK, not on any
// registry): only the board selection ScanPrint7s sets.
package com.jalnevel.mylibrary;

public class PicFromPrintUtils {
    private static boolean isNew7s;

    public static void setNew7s(boolean new7s) {
        isNew7s = new7s;
    }
}
