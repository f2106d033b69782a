package com.taltetro.util;

import com.taltetro.commom.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期函数：今天、昨天和查询时间段的检查。
 */
public class DateUtil {

    /**
     * The query fields' date and time form, e.g. "2024-03-01 08:00".
     */
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date only. Parsing reads the leading date, so "2024-03-01 08:00" parses as that day.
     */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * yyyy-MM-dd
     */
    public static String getToday() {
        return DateUtils.stringFromDate(new Date(), DateUtils.formatDate);
    }

    /**
     * yyyy-MM-dd of the day before today.
     */
    public static String getDateOfYesterday() {
        return DateUtils.stringFromDate(DateUtils.dateByAddDays(new Date(), -1), DateUtils.formatDate);
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getTodayTime() {
        return getTodayTime(DateUtils.formatDateTime);
    }

    /**
     * The current time in the given pattern.
     */
    public static String getTodayTime(String pattern) {
        return DateUtils.stringFromDate(new Date(), pattern);
    }

    /**
     * Compares two times read with the given format: 1 when the first is later, -1 when it is
     * earlier, 0 when they are equal. Text that does not parse gives 0.
     */
    public static int compareDate(SimpleDateFormat format, String date1, String date2) {
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            return Integer.signum(d1.compareTo(d2));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True when the end lies no more than the given number of calendar months after the start,
     * e.g. with 1 month "2024-01-31" allows up to "2024-02-29". An end before the start is not
     * this check's concern and passes. Text that does not parse gives false.
     */
    public static boolean isXMonth(SimpleDateFormat format, String startDate, String endDate, int months) {
        try {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            Calendar limit = Calendar.getInstance();
            limit.setTime(start);
            limit.add(Calendar.MONTH, months);
            return !end.after(limit.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
