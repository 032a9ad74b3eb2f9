/*
 * Formats Unix timestamps as date strings with SimpleDateFormat in the device's default time zone.
 * The first three methods take seconds and multiply by 1000 to get the milliseconds Date expects,
 * while getFormatDate4 passes its argument straight to Date, so it takes milliseconds.
 */
package com.weldeRo.Libtoolbox;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateConvert {

    @SuppressLint("SimpleDateFormat")
    public static String getFormatDate(long nanos) {
        Long lStreamTime = nanos * 1000l;
        Date d = new Date(lStreamTime);
        // A new formatter is built per call, so concurrent callers share no formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(d);
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFormatDate2(long nanos) {
        Long lStreamTime = nanos * 1000l;
        Date d = new Date(lStreamTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sdf.format(d);
        return time;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getFormatDate3(long nanos) {
        Long lStreamTime = nanos * 1000l;
        Date d = new Date(lStreamTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日");
        String time = sdf.format(d);
        return time;
    }
    /**
     * getFormatDate3(5) and getFormatDate4(5000) format the same instant, differing only in the
     * year pattern.
     */
    public static String getFormatDate4(long nanos) {
        Date d = new Date(nanos);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String time = sdf.format(d);
        return time;
    }

    /**
     * Read from a fresh Calendar in the default time zone and locale.
     */
    public static int getCurrentYear()
    {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }
}
