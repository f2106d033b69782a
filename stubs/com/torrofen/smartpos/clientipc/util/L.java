// Stand-in for the torrofen smart POS client log helper L (payment service client, not on any
// registry): android.util.Log under one tag.
package com.torrofen.smartpos.clientipc.util;

import android.util.Log;

public class L {
    private static final String TAG = "smartpos";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
