package com.draratro.axnmobile.model.database;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

/**
 * A TypeConverter for storing dates into sqlite as long values.
 *
 */
public class DateEpochTypeConverter {

    /**
     * Stored as milliseconds since the epoch; null maps to null in both directions.
     */
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
