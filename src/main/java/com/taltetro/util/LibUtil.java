/*
 * Loads native_lib once when the class is first used and exposes its functions as instance native
 * methods for hashing, encryption, decryption, request building and device or app identifiers; the
 * constructor only stores the given context.
 */
package com.taltetro.util;

import android.content.Context;

public class LibUtil {
    private Context mContext;

    static {
        // A missing library is only printed here, so class loading still succeeds and each native
        // method then throws UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("native_lib");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public native String GetMyTest();
    public native byte[] CreateRequest(String data, String url);
    public native String GetMD5String(String string);
    public native String DeCardData(String original);
    public native String commDataDecrypt(String original);
    public native int Init(String logId, String key);
    public native String GetDeviceInfo();
    public native String GetAppId();
    public native String RsaAlipayEncrypt(String uncryptStr);
    public native String NewEncrypt(String uncryptStr);
    public native String NewDecrypt(String cryptStr);

    public LibUtil(Context context) {
        this.mContext = context;
    }
}
