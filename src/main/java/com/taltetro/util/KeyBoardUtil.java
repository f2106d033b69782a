package com.taltetro.util;

import android.app.Activity;
import android.widget.EditText;

/**
 * Soft keyboard for one field; the work is done by ExtFunc.showKeyboard and hideKeyboard.
 */
public class KeyBoardUtil {

    public static void showKeyBoard(Activity activity, EditText editText) {
        ExtFunc.showKeyboard(editText);
    }

    public static void hideKeyBoard(Activity activity, EditText editText) {
        ExtFunc.hideKeyboard(editText);
    }
}
