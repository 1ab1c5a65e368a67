/*
 * Turns a schedule alarm broadcast into a user notification. The intent's "schedule-payload"
 * bundle supplies the programme, the channel name and a message template. The alarm is dropped
 * when the bundle, the programme or the message is missing, or when the current time lies outside
 * the user's preferred window. Otherwise the {title}, {time} and {channel} placeholders are filled
 * in. Tapping the notification opens the splash screen and swiping it away opens the dismiss
 * screen, and both carry the programme.
 */
package com.draratro.axnmobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.NotificationDismissActivity;
import com.draratro.axnmobile.ui.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;

import timber.log.Timber;

public class ScheduleAlarmReceiver extends BroadcastReceiver {

    /**
     * Shared by the channel created on Android O and later and by the builder, so the two must
     * stay equal.
     */
    private static final String SCHEDULE_ALARM_CHANEL_ID = "schedule_alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle payload = intent.getBundleExtra("schedule-payload");
        if (payload == null) {
            // no appropriate payload to make a notification
            return;
        }
        ScheduleItem schedule = (ScheduleItem)payload.getSerializable("schedule-item");
        String channelName = payload.getString("channel-name");
        String message = payload.getString("noti-body");
        Timber.d("ScheduleAlarmReceiver: " + channelName + " - " + message);
        if (schedule != null && message != null) {
            Calendar now = new GregorianCalendar();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Both preferences are read as "HH:mm" text, e.g. "08:00"; a value without a colon or
            // with non-digits makes the parse below throw.
            String fromSchedule = preferences.getString(context.getString(R.string.schedule_notifications_from_key), context.getString(R.string.schedule_notifications_from_default));
            String toSchedule = preferences.getString(context.getString(R.string.schedule_notifications_to_key), context.getString(R.string.schedule_notifications_to_default));
            // Only hour and minute are set, while date, seconds and milliseconds stay those of
            // now, so the window always refers to today.
            Calendar from = new GregorianCalendar();
            from.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fromSchedule.split(":")[0]));
            from.set(Calendar.MINUTE, Integer.parseInt(fromSchedule.split(":")[1]));
            Calendar to = new GregorianCalendar();
            to.set(Calendar.HOUR_OF_DAY, Integer.parseInt(toSchedule.split(":")[0]));
            to.set(Calendar.MINUTE, Integer.parseInt(toSchedule.split(":")[1]));
            // Notifies only when now lies between from and to; a window whose start is later than
            // its end runs across midnight. E.g. with 08:00–22:00, an alarm at 23:10 is dropped.
            boolean outside = from.after(to) ? (from.after(now) && to.before(now)) : (from.after(now) || to.before(now));
            if (outside) {
                Timber.d("Alarm is out of notifiy time interval: " + fromSchedule + " - " + toSchedule);
                return;
            }

            Intent startIntent = new Intent(context, SplashActivity.class);
            Intent endIntent = new Intent(context, NotificationDismissActivity.class);
            startIntent.putExtra("schedule-item", schedule);
            endIntent.putExtra("schedule-item", schedule);
            // The start intent takes the programme's id as request code, so each notification
            // opens its own programme. The dismiss intent uses the same id, so each keeps its own.
            PendingIntent pendingStart = PendingIntent.getActivity(context, (int) schedule.getId(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingEnd = PendingIntent.getActivity(context, (int) schedule.getId(), endIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // quoteReplacement keeps a "$" or "\" in the title from being read as a group
            // reference by replaceAll.
            message = message.replaceAll("\\{title\\}", Matcher.quoteReplacement(schedule.getTitle()));
            // The time is rendered as 24-hour "HH:mm", e.g. 20:15; its digits and colon need no
            // quoting.
            message = message.replaceAll("\\{time\\}", new SimpleDateFormat("HH:mm").format(schedule.getScheduleTime()));

            if (channelName != null) {
                message = message.replaceAll("\\{channel\\}", Matcher.quoteReplacement(channelName));
            } else {
                // Without a channel name the placeholder is simply removed.
                message = message.replaceAll("\\{channel\\}", "");
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist from Android O on; creating one with an existing id does
            // not reset the user's settings for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = HomeActivity.getTranslation(context, R.string.schedule_alarm_channel_name, "schedule_alarm_channel_name");
                String description = HomeActivity.getTranslation(context, R.string.schedule_alarm_channel_desc, "schedule_alarm_channel_desc");
                NotificationChannel channel = new NotificationChannel(SCHEDULE_ALARM_CHANEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(description);
                channel.setShowBadge(true);

                notificationManager.createNotificationChannel(channel);
            }

            // The time shown on the notification is the item's scheduled time, not the moment the
            // alarm fired.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SCHEDULE_ALARM_CHANEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.noti_icon)
                    .setColor(ContextCompat.getColor(context, R.color.darkLightColor))
                    .setContentText(message)
                    .setWhen(schedule.getScheduleTime().getTime())
                    .setCategory("promo")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setTicker(message)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setContentIntent(pendingStart);
            builder.setDeleteIntent(pendingEnd);
            // The id is the hash of the filled-in message, so an alarm producing identical text
            // replaces the earlier notification instead of adding a second one.
            notificationManager.notify(message != null ? message.hashCode() : -1, builder.build());
        }
    }

}
