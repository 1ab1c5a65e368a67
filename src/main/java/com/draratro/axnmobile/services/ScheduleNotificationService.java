/*
 * Schedules, re-arms and cancels one-shot wake-up alarms that send a broadcast to
 * ScheduleAlarmReceiver some minutes before a scheduled program. setAlarm reads the lead time from
 * the default preferences, arms the alarm if its time is not past, and records it through
 * SharedPreferencesManager. updateScheduleAlarms walks those records to re-arm them with a new
 * lead time, and removeAlarm cancels one alarm and asks the store to drop it. Each of these paths
 * uses the schedule item id, cast to int, as the PendingIntent request code, which is how
 * cancelAlarm finds what the others armed.
 */
package com.draratro.axnmobile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.model.StoredAlarm;
import com.draratro.axnmobile.ui.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import timber.log.Timber;

public class ScheduleNotificationService {

    /**
     * Extra keys for the alarm intent: the payload key holds a nested Bundle, and the other three
     * are keys inside that Bundle.
     */
    public static final String BUNDLE_KEY_CHANNEL_NAME = "channel-name";
    public static final String BUNDLE_KEY_BUNDLE_NOTI_BODY = "noti-body";
    public static final String BUNDLE_KEY_SCHEDULE_ITEM = "schedule-item";
    public static final String BUNDLE_KEY_SCHEDULE_PAYLOAD = "schedule-payload";


    /**
     * Re-arms every stored alarm with the given lead time. The stored list itself is not rewritten
     * here, and entries whose new time is already past stay unarmed.
     */
    public static void updateScheduleAlarms(Context context, int minutesBefore) {

        Iterable<StoredAlarm> alarms = SharedPreferencesManager.readAlarms(context);

        for (StoredAlarm alarm : alarms) {
            // Cancelling first matters when the new time is already past: restoreAlarm then arms
            // nothing, and without this cancel the old trigger would still fire.
            cancelAlarm(context, alarm.scheduleItem); //cancel previous alarm
            restoreAlarm(context, alarm, minutesBefore); //and set a new one
        }
    }


    /**
     * Rebuilds the same intent that setAlarm arms, but takes the body text stored with the alarm
     * instead of translating it again.
     */
    private static void restoreAlarm(Context context, StoredAlarm alarm, int minutesBefore) {

        Timber.d("set alarm: " + alarm);

        AlarmManager alarmManager = alarmManager(context);

        // prepare notify/alarm time
        Calendar notifyTime = new GregorianCalendar();
        notifyTime.setTime(alarm.scheduleItem.getScheduleTime());
        // Example: a program at 20:15:30 with minutesBefore 10 gives 20:05, and the next line then
        // clears the seconds field.
        notifyTime.add(Calendar.MINUTE, -1 * minutesBefore); //minutesBefore ahead of scheduled program
        notifyTime.set(Calendar.SECOND, 0);

        // prepare intent which is triggered if the notification/alarm service calls
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SCHEDULE_ITEM, alarm.scheduleItem);
        bundle.putString(BUNDLE_KEY_CHANNEL_NAME, alarm.scheduleItem.getChannelName());
        bundle.putString(BUNDLE_KEY_BUNDLE_NOTI_BODY, alarm.notificationBody);
        intent.putExtra(BUNDLE_KEY_SCHEDULE_PAYLOAD, bundle);

        Timber.d("Notify time: " + notifyTime);
        Timber.d("Now: " + new GregorianCalendar());

        // A time equal to now still counts as not past and is armed; FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        if (!notifyTime.before(new GregorianCalendar())) {
            //only set alarm if it is not in the past
            Timber.d("Restored alarm: " + alarm);
            alarmManager.set(AlarmManager.RTC_WAKEUP, notifyTime.getTimeInMillis(),
                    PendingIntent.getBroadcast(context, (int) alarm.scheduleItem.getId(), intent,
                            PendingIntent.FLAG_ONE_SHOT));
        }
    }


    public static void setAlarm(Context context, ScheduleItem scheduleItem) {

        Timber.d("set alarm: " + scheduleItem);

        AlarmManager alarmManager = alarmManager(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Lead time in minutes from the default preferences, falling back to the integer resource
        // when the key was never written.
        int minutesBefore = preferences.getInt(context.getString(R.string.schedule_notifications_before_key),
                context.getResources().getInteger(R.integer.schedule_noti_before_default));

        // prepare notify/alarm time
        Calendar notifyTime = new GregorianCalendar();
        notifyTime.setTime(scheduleItem.getScheduleTime());
        notifyTime.add(Calendar.MINUTE, -1 * minutesBefore); //minutesBefore ahead of scheduled program
        notifyTime.set(Calendar.SECOND, 0);

        // prepare the message text
        String messageText = HomeActivity.getTranslation(context, R.string.schedule_noti_body, "schedule_noti_body");

        // prepare intent which is triggered if the notification/alarm service calls
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SCHEDULE_ITEM, scheduleItem);
        bundle.putString(BUNDLE_KEY_CHANNEL_NAME, scheduleItem.getChannelName());
        bundle.putString(BUNDLE_KEY_BUNDLE_NOTI_BODY, messageText);
        intent.putExtra(BUNDLE_KEY_SCHEDULE_PAYLOAD, bundle);
        // set the notification/alarm

        if (!notifyTime.before(new GregorianCalendar())) {
            //only set alarm if it is not in the past
            alarmManager.set(AlarmManager.RTC_WAKEUP, notifyTime.getTimeInMillis(),
                    PendingIntent.getBroadcast(context, (int) scheduleItem.getId(), intent,
                            PendingIntent.FLAG_ONE_SHOT));

            //show toast to user that an alarm has been set for a program
            String toastText = HomeActivity.getTranslation(context, R.string.schedule_alarm_toast, "schedule_alarm_toast");
            // The toast shows the notification time, not the program start, formatted as 24-hour
            // HH:mm.
            String timeToellay = new SimpleDateFormat("HH:mm").format(notifyTime.getTime());
            Toast.makeText(context, toastText + timeToellay, Toast.LENGTH_SHORT).show();
        }
        // Stored even when the time was past and nothing was armed, so updateScheduleAlarms still
        // sees this entry later.
        SharedPreferencesManager.addAlarm(context, new StoredAlarm(scheduleItem, messageText));
    }


    /**
     * Cancels the armed alarm before asking the store to remove the entry, so nothing stays
     * pending for an item the store no longer lists.
     */
    public static void removeAlarm(Context context, ScheduleItem scheduleItem) {

        Timber.d("remove alarm: " + scheduleItem);

        cancelAlarm(context, scheduleItem);
        SharedPreferencesManager.removeAlarm(context, new StoredAlarm(scheduleItem, null));
    }


    private static void cancelAlarm(Context context, ScheduleItem scheduleItem) {

        Timber.d("cancel alarm: " + scheduleItem);
        // PendingIntent matching ignores extras and uses the request code, the intent's component
        // and FLAG_ONE_SHOT. This bare intent therefore matches the one armed with the full payload.
        alarmManager(context).cancel(PendingIntent.getBroadcast(context, (int) scheduleItem.getId(),
                new Intent(context, ScheduleAlarmReceiver.class), PendingIntent.FLAG_ONE_SHOT));
    }


    /**
     * Looks up the system AlarmManager afresh on each call; nothing is cached in a field.
     */
    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


}
