/*
 * Supplies the concrete SonyDatabase. It builds the SQLite open helper that creates, drops, opens
 * and validates the Session and AnalyticsItem tables. It also registers those tables for change
 * tracking, wipes them on request, and hands out one shared AnalyticsDao. The open helper's
 * delegate carries version 17 and the same identity hash that createAllTables writes into
 * room_master_table.
 */
package com.draratro.axnmobile.services.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.draratro.axnmobile.services.data.dao.AnalyticsDao;
import com.draratro.axnmobile.services.data.dao.AnalyticsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class SonyDatabase_Impl extends SonyDatabase {
  /**
   * Volatile so the unlocked read in analyticsDao sees a fully built DAO published by another
   * thread.
   */
  private volatile AnalyticsDao _analyticsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns mirror the ones checked in validateMigration: session_id and queueId are
        // the non-null primary keys, and every other column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`session_id` TEXT NOT NULL, `last_interaction` INTEGER, `session_start` INTEGER, PRIMARY KEY(`session_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AnalyticsItem` (`queueId` INTEGER NOT NULL, `type` TEXT, `payload` TEXT, PRIMARY KEY(`queueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash, the same string passed as the first hash to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4a9d35beb95c8a00d9343f220c4f2185\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `AnalyticsItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is set up before user callbacks run,
        // so callbacks can already query and observe tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, an SQL type, a not-null flag and a primary-key position, where
        // 0 means the column is not part of the key. The expected table is compared with what
        // TableInfo.read finds after migrations, and any difference throws with both layouts in
        // the message.
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(3);
        _columnsSession.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1));
        _columnsSession.put("last_interaction", new TableInfo.Column("last_interaction", "INTEGER", false, 0));
        _columnsSession.put("session_start", new TableInfo.Column("session_start", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        // For example, if a migration left last_interaction typed TEXT instead of INTEGER, equals
        // fails and this throws.
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle Session(com.draratro.axnmobile.model.database.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalyticsItem = new HashMap<String, TableInfo.Column>(3);
        _columnsAnalyticsItem.put("queueId", new TableInfo.Column("queueId", "INTEGER", true, 1));
        _columnsAnalyticsItem.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsAnalyticsItem.put("payload", new TableInfo.Column("payload", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsItem = new TableInfo("AnalyticsItem", _columnsAnalyticsItem, _foreignKeysAnalyticsItem, _indicesAnalyticsItem);
        final TableInfo _existingAnalyticsItem = TableInfo.read(_db, "AnalyticsItem");
        if (! _infoAnalyticsItem.equals(_existingAnalyticsItem)) {
          throw new IllegalStateException("Migration didn't properly handle AnalyticsItem(com.draratro.axnmobile.model.database.AnalyticsItem).\n"
                  + " Expected:\n" + _infoAnalyticsItem + "\n"
                  + " Found:\n" + _existingAnalyticsItem);
        }
      }
    }, "4a9d35beb95c8a00d9343f220c4f2185", "b2a20e8848c2bbd219c2706e855c9ea9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two tables are tracked, so observers hear about changes to Session and
    // AnalyticsItem alone.
    return new InvalidationTracker(this, "Session","AnalyticsItem");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and vacuum are blocking
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either fails, endTransaction rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `AnalyticsItem`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure; the full checkpoint copies the write-ahead log into the main
      // database file before any vacuum.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // open; it then shrinks the file after the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnalyticsDao analyticsDao() {
    // Fast path without locking; the second null check under the lock keeps two threads from
    // creating separate DAOs.
    if (_analyticsDao != null) {
      return _analyticsDao;
    } else {
      synchronized(this) {
        if(_analyticsDao == null) {
          _analyticsDao = new AnalyticsDao_Impl(this);
        }
        return _analyticsDao;
      }
    }
  }
}
