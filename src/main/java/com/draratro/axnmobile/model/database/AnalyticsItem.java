/*
 * Room entity for a queued analytics record: queueId is the primary key, while type and payload
 * are free strings stored as given.
 */
package com.draratro.axnmobile.model.database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class AnalyticsItem {

    @PrimaryKey
    @NonNull
    long queueId;

    public String type;
    public String payload;

    /**
     * Callers supply queueId, so keeping the key unique rests on them.
     */
    public AnalyticsItem(@NonNull long queueId, String type, String payload) {
        this.queueId = queueId;
        this.type = type;
        this.payload = payload;
    }


    public long getQueueId() {
        return queueId;
    }

    public void setQueueId(long queueId) {
        this.queueId = queueId;
    }

}
