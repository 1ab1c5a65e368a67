/*
 * Room entity for a user session, keyed by a generated hash id and holding start and
 * last-interaction times in Date columns.
 */
package com.draratro.axnmobile.model.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.draratro.axnmobile.utils.UtilsKt;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;

import timber.log.Timber;

@Entity
public class Session {

    @ColumnInfo(name = "session_id")
    @PrimaryKey
    @NonNull
    public String sessionId;

    @ColumnInfo(name = "session_start")
    public Date sessionStart;

    @ColumnInfo(name = "last_interaction")
    public Date lastInteraction;

    /**
     * Builds a fresh session: the id hashes a random UUID joined with the current millis, so two
     * sessions started in the same millisecond still differ; both timestamps are set at
     * construction time.
     */
    public Session() {
        Date sessionStartDate = new Date();
        try {
            sessionId = UtilsKt.hashString("SHA-256", UUID.randomUUID().toString() + sessionStartDate.getTime());

        } catch (NoSuchAlgorithmException e) {
            Timber.d("Failed to generate SHA256 hash");
            Timber.d(e);
            // When SHA-256 is unavailable, an MD5 hash of a new UUID is used instead.
            try {
                sessionId = UtilsKt.hashString("MD5", UUID.randomUUID().toString() + sessionStartDate.getTime());
            } catch (NoSuchAlgorithmException e2) {
                Timber.d(e2);
            }
        }

        sessionStart = new Date();
        lastInteraction = new Date();
    }
}
