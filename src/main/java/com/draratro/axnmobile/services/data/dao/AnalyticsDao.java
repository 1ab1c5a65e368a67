package com.draratro.axnmobile.services.data.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.draratro.axnmobile.model.database.AnalyticsItem;
import com.draratro.axnmobile.model.database.Session;

import java.util.List;

import io.reactivex.Single;

/**
 * Stored analytics sessions and queued SPT events. Room is not run as an annotation processor
 * here, so AnalyticsDao_Impl is written by hand in the shape Room 1.1.1 generates.
 */
@Dao
public interface AnalyticsDao {

    /**
     * The newest session. With no row the Single ends with EmptyResultSetException.
     */
    @Query("SELECT * FROM Session ORDER BY session_start DESC LIMIT 1")
    Single<Session> getSession();

    @Query("SELECT * FROM AnalyticsItem")
    Single<List<AnalyticsItem>> getStoredAnalyticsItems();

    @Insert
    void insert(AnalyticsItem item);

    @Delete
    void delete(AnalyticsItem item);

    @Insert
    void addSession(Session session);

    @Delete
    void delete(Session session);
}
