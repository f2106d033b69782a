/*
 * Logs any object through android.util.Log by its toString(), so a null message throws
 * NullPointerException.
 */
package com.taltetro.util;

import android.util.Log;

public class Loger {

	public static void e(String TAG, Object message) {
		Log.e(TAG, message.toString());
	}

	public static void i(String TAG, Object message) {
		Log.i(TAG, message.toString());
	}

	public static void d(String TAG, Object message) {
		Log.d(TAG, message.toString());
	}

}
