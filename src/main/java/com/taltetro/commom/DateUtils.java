package com.taltetro.commom;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期函数
 */
public class DateUtils {

    /**
     * 字符串日期格式化
     */
    public static final String formatDate = "yyyy-MM-dd";
    /**
     * HH is the 24-hour field, so 13:05 formats as "13:05", not "01:05".
     */
    public static final String formatDateTime = "yyyy-MM-dd HH:mm:ss";


    /**
     * Late Date
     *
     * @param date    date
     * @param addDays caculate Days
     * @return Date
     */
    public static Date dateByAddDays(Date date, int addDays) {
        // Uses the default time zone, and add() rolls over months and years, e.g. Jan 30 plus 3
        // days gives Feb 2. A negative addDays moves backwards.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, addDays);
        return calendar.getTime();
    }

    /**
     * String to Date
     *
     * @param string string
     * @param format format
     */
    @SuppressLint("SimpleDateFormat")
    public static Date dateFromString(String string, String format) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe to
        // share.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // 格式化string为日期格式
        Date date = null;
        try {
            // The parser is lenient by default, so month 13 rolls into the next year, and trailing
            // text after a match is ignored.
            date = dateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when parsing fails, so callers must check before use.
        return date;
    }

    /**
     * Date 转为格式化字符串
     *
     * @param date   date
     * @param format format
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public static String stringFromDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
