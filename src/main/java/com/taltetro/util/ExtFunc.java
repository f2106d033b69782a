package com.taltetro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.taltetro.commom.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共函数：数值取整与格式化、安全的字符串转数值、日期字符串、软键盘和下载。
 */
public class ExtFunc {

    /**
     * 四舍五入保留 scale 位小数. Works on the decimal form of the value, so 1.005 gives 1.01 and
     * 12.37 gives 12.4 with one place; halves of negative values round away from zero (-2.5 gives
     * -3). NaN and infinities are returned as they are.
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Same rounding as round: 四舍五入保留 scale 位小数, e.g. 25 / 12 gives 2.08.
     */
    public static double decimalRound(double value, int scale) {
        return round(value, scale);
    }

    /**
     * Quantities and amounts for display and requests: at most two decimals (四舍五入), trailing
     * zeros dropped, so 12.50 gives "12.5", 3.0 gives "3" and 1234.5 * 100 gives "123450". The
     * decimal separator is always '.'.
     */
    public static String formatDoubleValue(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Money with exactly two decimals (四舍五入), so 4 gives "4.00" and 12.5 gives "12.50".
     */
    public static String formatDoubleValueEx(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Integer from text; surrounding spaces are ignored and empty or unparsable text gives 0.
     */
    public static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same as parseInt; used for the numeric parts of version names.
     */
    public static int ParseInt(String value) {
        return parseInt(value);
    }

    /**
     * Number from text; surrounding spaces are ignored and empty or unparsable text gives 0.
     */
    public static double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Splits on the literal separator (not a regular expression), e.g. "27,64" on "," gives
     * {"27", "64"}. Trailing empty parts are dropped; null or empty text gives no parts.
     */
    public static String[] RecvSplit(String value, String separator) {
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(Pattern.quote(separator));
    }

    /**
     * Length counted in Chinese characters: each non-ASCII character counts 1 and each ASCII
     * character half, rounded up. So the limit "20个汉字" allows 20 Chinese characters or 40
     * letters and digits.
     */
    public static int getStrLength(String value) {
        if (value == null) {
            return 0;
        }
        int ascii = 0;
        int wide = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) < 0x80) {
                ascii++;
            } else {
                wide++;
            }
        }
        return wide + (ascii + 1) / 2;
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getFormatDateString(String pattern) {
        return DateUtils.stringFromDate(new Date(), pattern);
    }

    /**
     * The current time as digits only, yyyyMMddHHmmss; callers use it as a sheet number where no
     * bill number exists.
     */
    public static String getSimpleDate() {
        return getFormatDateString("yyyyMMddHHmmss");
    }

    /**
     * The current time as yyyy-MM-dd HH:mm:ss, so it compares as text with other year-first
     * values.
     */
    public static String getSimpleDateTime() {
        return getFormatDateString(DateUtils.formatDateTime);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        return DateUtils.stringFromDate(date, DateUtils.formatDateTime);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatDateTimeNoSec(Date date) {
        return DateUtils.stringFromDate(date, "yyyy-MM-dd HH:mm");
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Hides the soft keyboard of the window the view is in. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and opens the soft keyboard for it. The request is posted, so it also
     * works from onResume before the window has focus.
     */
    public static void showKeyboard(final EditText editText) {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * The field keeps focus and cursor but no longer opens the soft keyboard; an open one is
     * closed.
     */
    public static void disableShowSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        hideKeyboard(editText);
    }

    /**
     * Undoes disableShowSoftInput and opens the keyboard.
     */
    public static void enableShowSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(true);
        showKeyboard(editText);
    }

    /**
     * Downloads the file at path into the app's files directory as update.apk, replacing an older
     * one, and shows the bytes read on the dialog (size is the expected length in bytes; when it
     * is not positive the Content-Length is used). Blocks, so call it off the main thread. An HTTP
     * status of 300 or more throws.
     */
    public static File getFileFromServer(String path, long size, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new Exception("[HTTP请求失败]Code:" + code + " Message:" + conn.getResponseMessage());
            }
            long total = size > 0 ? size : conn.getContentLength();
            if (total > 0) {
                pd.setMax((int) total);
            }
            File file = new File(pd.getContext().getFilesDir(), "update.apk");
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int len;
                long done = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    done += len;
                    pd.setProgress((int) done);
                }
                fos.flush();
            } finally {
                fos.close();
                is.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
