/*
 * Converts Date values to and from strings for Room columns using a minute-precision pattern with
 * a literal Z suffix, and separately formats dates as year-month-day text for display.
 */
package com.draratro.axnmobile.model.database;

import android.arch.persistence.room.TypeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for converting date to and from sqlite-strings.
 *
 */
public class DateConverter {
    final static SimpleDateFormat visualizedDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    final static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");


    /**
     * A string that doesn't match the pattern is logged and mapped to the epoch date instead of
     * throwing.
     */
    @TypeConverter
    public static Date toDate(String s) {
        try {
            return formatter.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date(0); // should never happen.
    }

    public static String getSimpleDate(Date date) {
        return visualizedDateFormatter.format(date);
    }

    @TypeConverter
    public static String toString(Date date) {
        return formatter.format(date);
    }

}
