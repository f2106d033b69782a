package com.taltetro.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.taltetro.mobilepos.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date, and then a time when the format has one, and reports it as text in the format
 * given to the constructor. Both pickers open on the current date and time.
 */
public class DateTimePickerDlg {

    /**
     * Date and time, e.g. "2024-03-01 08:00", the form of the query time fields.
     */
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Date only, e.g. "2024-03-01".
     */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    private Context mContext;
    private SimpleDateFormat mFormat;
    private OnDateTimeChangeListener mOnDateTimeChangeListener;

    public DateTimePickerDlg(Context context, SimpleDateFormat format) {
        this.mContext = context;
        this.mFormat = format;
    }

    /**
     * One listener at a time; a screen with two time fields sets it again before each show().
     */
    public void setOnDateTimeChangeListener(OnDateTimeChangeListener onDateTimeChangeListener) {
        this.mOnDateTimeChangeListener = onDateTimeChangeListener;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        // The format decides whether a time is asked for: any hour or minute letter in it.
        String pattern = mFormat.toPattern();
        final boolean withTime = pattern.indexOf('H') >= 0 || pattern.indexOf('h') >= 0
                || pattern.indexOf('k') >= 0 || pattern.indexOf('K') >= 0 || pattern.indexOf('m') >= 0;

        DatePickerDialog dialog = new DatePickerDialog(mContext, R.style.CustomDialogTheme, (datePicker, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            if (withTime) {
                new TimePickerDialog(mContext, R.style.CustomDialogTheme, (timePicker, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    report(calendar);
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                report(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void report(Calendar calendar) {
        if (mOnDateTimeChangeListener != null) {
            mOnDateTimeChangeListener.onDateTimeChanged(mFormat.format(calendar.getTime()));
        }
    }

    public interface OnDateTimeChangeListener {
        void onDateTimeChanged(String dateTime);
    }
}
