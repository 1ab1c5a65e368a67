/*
 * Maps AnalyticsDao onto SQL against one RoomDatabase. The constructor builds one insert and one
 * delete statement adapter per entity, each binding fields to its placeholders by 1-based index,
 * and the four write methods run one adapter call inside a transaction. The two reads return a
 * Single built with fromCallable, so the query runs each time the Single is subscribed, on the
 * subscribing thread, and its pooled statement goes back to the pool only when the callable is
 * finalized.
 */
package com.draratro.axnmobile.services.data.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.DateEpochTypeConverter;
import com.draratro.axnmobile.model.database.Session;

import io.reactivex.Single;

import java.lang.Exception;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written by hand in the shape Room 1.1.1 generates for AnalyticsDao (Room does not run as an
 * annotation processor here). Dates go through DateEpochTypeConverter, as the INTEGER columns in
 * SonyDatabase_Impl need.
 */
public class AnalyticsDao_Impl implements AnalyticsDao {
  private final RoomDatabase __db;

  /**
   * Each adapter compiles its createQuery statement and reuses it, filling the placeholders
   * through bind on every call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAnalyticsItem;

  private final EntityInsertionAdapter __insertionAdapterOfSession;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAnalyticsItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;

  public AnalyticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalyticsItem = new EntityInsertionAdapter<AnalyticsItem>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, inserting a queueId that already exists throws a constraint error. That
        // leaves insert before setTransactionSuccessful, so the transaction rolls back.
        return "INSERT OR ABORT INTO `AnalyticsItem`(`queueId`,`type`,`payload`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticsItem value) {
        // queueId is a primitive long and the NOT NULL primary key, so it is bound without a null
        // check; the text columns may be NULL.
        stmt.bindLong(1, value.getQueueId());
        if (value.type == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.type);
        }
        if (value.payload == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.payload);
        }
      }
    };
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Session`(`session_id`,`last_interaction`,`session_start`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // session_id is declared NOT NULL in the table, so a null id here makes the insert fail
        // with a constraint error.
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
        final Long _tmp;
        // The Date becomes an epoch Long here; whenever the converter gives null, the column is
        // stored as NULL.
        _tmp = DateEpochTypeConverter.toLong(value.lastInteraction);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateEpochTypeConverter.toLong(value.sessionStart);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfAnalyticsItem = new EntityDeletionOrUpdateAdapter<AnalyticsItem>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key is matched, and the item's type and payload are ignored. An item
        // with no stored row deletes nothing and raises no error.
        return "DELETE FROM `AnalyticsItem` WHERE `queueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyticsItem value) {
        stmt.bindLong(1, value.getQueueId());
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Session` WHERE `session_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // A null id binds NULL, and since = NULL is never true in SQL, such a session deletes no
        // row.
        if (value.sessionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.sessionId);
        }
      }
    };
  }

  @Override
  public void insert(AnalyticsItem item) {
    // setTransactionSuccessful is reached only when the write did not throw. endTransaction in
    // finally then commits, or rolls back on an exception, which still reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAnalyticsItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void addSession(Session session) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSession.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AnalyticsItem item) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAnalyticsItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Session session) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<Session> getSession() {
    final String _sql = "SELECT * FROM Session ORDER BY session_start DESC LIMIT 1";
    // Acquired once per getSession call with no bind arguments; the callable keeps it, so
    // subscribing to the same Single again reruns the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so the SELECT * column order does not matter; a missing
          // column throws IllegalArgumentException.
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
          final int _cursorIndexOfSessionStart = _cursor.getColumnIndexOrThrow("session_start");
          final int _cursorIndexOfLastInteraction = _cursor.getColumnIndexOrThrow("last_interaction");
          final Session _result;
          // moveToFirst is false only on an empty table. With sessions started at 1000 and 2000,
          // the DESC order puts 2000 first; SQLite sorts NULL start times below every value, so
          // those rows come last.
          if(_cursor.moveToFirst()) {
            _result = new Session();
            _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfSessionStart)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfSessionStart);
            }
            // The stored Long is turned back into a Date, and a NULL column hands the converter
            // null.
            _result.sessionStart = DateEpochTypeConverter.toDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastInteraction)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastInteraction);
            }
            _result.lastInteraction = DateEpochTypeConverter.toDate(_tmp_1);
          } else {
            _result = null;
          }
          if(_result == null) {
            // An empty table ends the Single with this error instead of a null value, which a
            // Single cannot emit.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closed in finally so that a mapping failure does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<AnalyticsItem>> getStoredAnalyticsItems() {
    final String _sql = "SELECT * FROM AnalyticsItem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<AnalyticsItem>>() {
      @Override
      public List<AnalyticsItem> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfQueueId = _cursor.getColumnIndexOrThrow("queueId");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
          // Sized from the row count; an empty table gives an empty list, and the Single succeeds.
          final List<AnalyticsItem> _result = new ArrayList<AnalyticsItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AnalyticsItem _item;
            final long _tmpQueueId;
            _tmpQueueId = _cursor.getLong(_cursorIndexOfQueueId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpPayload;
            _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
            // Unlike Session, each item is built through its constructor, in queueId, type,
            // payload order.
            _item = new AnalyticsItem(_tmpQueueId,_tmpType,_tmpPayload);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
