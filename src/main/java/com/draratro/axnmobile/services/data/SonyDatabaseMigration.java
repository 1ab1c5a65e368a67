package com.draratro.axnmobile.services.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

/**
 * Migrations registered in DataManagerService. Nothing in the code records what versions 15 and
 * 16 held, so both steps assume only this: any Session or AnalyticsItem table already present has
 * the version 17 columns, and a missing one is created as SonyDatabase_Impl creates it. Other
 * tables from older versions are left as they are.
 */
public class SonyDatabaseMigration {

    static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            createVersion17Tables(database);
        }
    };

    static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            createVersion17Tables(database);
        }
    };

    private static void createVersion17Tables(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`session_id` TEXT NOT NULL, `last_interaction` INTEGER, `session_start` INTEGER, PRIMARY KEY(`session_id`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticsItem` (`queueId` INTEGER NOT NULL, `type` TEXT, `payload` TEXT, PRIMARY KEY(`queueId`))");
    }
}
