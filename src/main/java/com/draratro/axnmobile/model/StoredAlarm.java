/*
 * Pairs a schedule item with the notification text for its alarm, plus a flag marking it as not
 * yet synced. Alarms are equal and hash by schedule item alone, so a set holds at most one alarm
 * per item.
 */
package com.draratro.axnmobile.model;

import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;

public class StoredAlarm {
    public ScheduleItem scheduleItem;
    public String notificationBody;
    public boolean isNotSynced;

    public StoredAlarm(ScheduleItem scheduleItem, String notificationBody) {
        this.scheduleItem = scheduleItem;
        this.notificationBody = notificationBody;
    }

    /**
     * Ignores notificationBody and isNotSynced. Calling scheduleItem.equals means scheduleItem
     * must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoredAlarm that = (StoredAlarm) o;

        return scheduleItem.equals(that.scheduleItem);
    }

    @Override
    public int hashCode() {
        return scheduleItem.hashCode();
    }

    @Override
    public String toString() {
        return "StoredAlarm{" +
               "scheduleItem=" + scheduleItem +
               ", notificationBody='" + notificationBody + '\'' +
               '}';
    }
}
