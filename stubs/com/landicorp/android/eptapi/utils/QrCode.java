// Stand-in for the Landi EPT API QrCode: the content and error-correction level of a QR code to
// print. The printer stand-in logs only the content.
package com.landicorp.android.eptapi.utils;

public class QrCode {

    private final String data;
    private final int ecLevel;

    public QrCode(String data, int ecLevel) {
        this.data = data;
        this.ecLevel = ecLevel;
    }

    public String getData() {
        return data;
    }
}
