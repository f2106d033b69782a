// Stand-in for the scan/print board library printer connection PrintConnect (device SDK, not on
// any registry): what it is asked to print is appended to the printer log (standin.PrinterLog):
// text as it is, bitmaps as "[IMAGE wxh]", Code128 barcodes as "[BARCODE] content". Raw bytes
// written to getos() (printer commands) are dropped.
package com.jalnevel.mylibrary;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.OutputStream;

import standin.PrinterLog;

public class PrintConnect {
    private static boolean isNew7s;

    private final OutputStream os = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public PrintConnect(Context context) {
    }

    public static void setNew7s(boolean new7s) {
        isNew7s = new7s;
    }

    public OutputStream getos() {
        return os;
    }

    public void send(String text) {
        PrinterLog.text(text);
    }

    public void send(Bitmap bitmap) {
        PrinterLog.image(bitmap.getWidth(), bitmap.getHeight());
    }

    public void sendCode128(String content, int width, int height) {
        PrinterLog.barcode(content);
    }
}
