/*
 * Writes and reads string values in the private SharedPreferences file named by Constant.MA_DATA.
 * getString returns "" for a missing key, an empty value or the stored literal "default".
 */
package com.taltetro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DataUtil {

	public static void putString(Context context, String key, String value) {
		SharedPreferences s = context.getSharedPreferences(Constant.MA_DATA,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so this call blocks until the value is saved.
		editor.commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences s = context.getSharedPreferences(Constant.MA_DATA,
				Context.MODE_PRIVATE);
		String value = s.getString(key,Constant.DEFAULT_DATA);
		if (TextUtils.isEmpty(value)||value.equals(Constant.DEFAULT_DATA))
			value = "";
		return value;
	}

}
