/*
 * Declares the Room database at schema version 17 with the Session and AnalyticsItem tables and
 * two date type converters for their columns; all data access goes through one DAO accessor.
 */
package com.draratro.axnmobile.services.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.DateConverter;
import com.draratro.axnmobile.model.database.DateEpochTypeConverter;
import com.draratro.axnmobile.model.database.Session;
import com.draratro.axnmobile.services.data.dao.AnalyticsDao;

@Database(entities = {Session.class, AnalyticsItem.class},version = 17)
@TypeConverters({DateEpochTypeConverter.class,DateConverter.class})
public abstract class SonyDatabase extends RoomDatabase {
    // SonyDatabase_Impl creates this DAO lazily and returns the same object afterwards.
    public abstract AnalyticsDao analyticsDao();

}
