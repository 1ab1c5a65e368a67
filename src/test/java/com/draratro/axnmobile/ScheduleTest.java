/*
 * Drives the TV schedule screen of HomeActivity and checks what the server was asked for, the
 * alarms on the AlarmManager shadow, the posted notifications and the analytics events. Expected
 * times come from tomorrowAt(), which works in UTC day arithmetic. requested() compares the day
 * parameter of each request by the same whole-day division. dayList() turns the ViewPager to a day
 * and waits for that SchedulePageFragment's list. bell() and bellAt() tap a row's bell through the
 * adapter's getView. Reminder minutes and the notification window are written to the default
 * preferences before startApp() in the tests that set them.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.draratro.axnmobile.model.AppJsonModels.ScheduleItem;
import com.draratro.axnmobile.services.ScheduleAlarmReceiver;
import com.draratro.axnmobile.services.SharedPreferencesManager;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.SplashActivity;
import com.draratro.axnmobile.ui.fragments.ContentSubpageFragment;
import com.draratro.axnmobile.ui.fragments.FavoritesFragment;
import com.draratro.axnmobile.ui.fragments.PreferencesFragment;
import com.draratro.axnmobile.ui.fragments.ScheduleFragment;
import com.draratro.axnmobile.ui.fragments.SchedulePageFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/**
 * The TV schedule: days and channels, the calendar, programme details, reminders and their
 * notification, and My schedule. The stand-in places the programmes of stubs/data/schedule on
 * the requested day (UTC); the last one of channel 1 starts at 23:00, so its reminder is always
 * ahead on the next day.
 */
public class ScheduleTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000. The L suffix keeps the products in tomorrowAt() in long
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The tests expect this programme to start at 23:00 on channel 1, and CUT to start at 16:00.
     */
    private static final String LATE = "Night Patrol: Late Repeat";
    private static final String CUT = "The Heist: Director's Cut";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scheduleShowsTheDayOfTheChannelAndSwitchesChannel() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        // Day 1 is tomorrow's tab. Its first row must show the time 00:00 formatted by time().
        ListView tomorrow = dayList(home, 1, "The Heist");
        assertTrue(visibleTexts(tomorrow).containsAll(Arrays.asList(time(tomorrowAt(0)), "The Heist")));
        assertTrue(requested("schedule", "1", tomorrowAt(0)));

        View today = page(home, 0).getView();
        today.findViewById(R.id.channel_change).performClick();
        View sheet = today.findViewById(R.id.fab_sheet);
        waitUntil("the channel sheet", () -> visibleTexts(sheet).contains("Channel Two"));
        ListView channels = sheet.findViewById(R.id.channel_list);
        // Position 1 in the channel sheet is the second channel, and the day's list must then
        // reload with that channel's programmes.
        channels.performItemClick(channels.getChildAt(1), 1, 1);

        dayList(home, 1, "Cold Case Files");
        assertTrue(requested("schedule", "2", tomorrowAt(0)));
        assertEquals("Channel Two", HomeActivity.getActionbarTitle().getText().toString());
    }

    @Test
    public void calendarAddsTheChosenDay() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        shadowOf(home).clickMenuItem(R.id.action_calendar);
        // The date picker is shown through the platform fragment manager, so its pending
        // transaction is run before the picker is looked up by tag.
        home.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar chosen = Calendar.getInstance();
        // Tomorrow's start plus 9 days is ten days ahead. The picker takes the year, month and day
        // in the local calendar.
        chosen.setTimeInMillis(tomorrowAt(0) + 9 * DAY);
        picker.onDayOfMonthSelected(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        click(picker.getDialog().getWindow().getDecorView(), "OK");

        TabLayout tabs = shownFragment(home).getView().findViewById(R.id.tabs);
        // The chosen day is added as an eighth tab, so its list sits at index 7.
        waitUntil("the eighth tab", () -> tabs.getTabCount() == 8);
        dayList(home, 7, "The Heist");
        assertTrue(requested("schedule", "1", chosen.getTimeInMillis()));
    }

    @Test
    public void programmeRowOpensItsDetails() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        ListView tomorrow = dayList(home, 1, "The Heist");
        tomorrow.getChildAt(0).findViewById(R.id.layout).performClick();

        waitUntil("the details page", () -> shownFragment(home) instanceof ContentSubpageFragment);
        // The details page gets the full content address of programme 401 as its itemId, and then
        // fetches it.
        assertEquals(server.base() + "/api/1/content/401", shownFragment(home).getArguments().getString("itemId"));
        waitUntil("the programme's content", () -> requestedPath("/api/1/content/401"));
    }

    @Test
    public void bellSetsAReminderAndTakingItOffCancelsIt() {
        // A lead of 10 minutes is stored before the app starts.
        prefs().putInt("notifications_before_key", 10).commit();
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        ListView tomorrow = dayList(home, 1, "The Heist");

        bell(tomorrow, LATE);
        ScheduledAlarm alarm = onlyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 23:00 less 10 minutes is 22:50 tomorrow, which is tomorrowAt(1370). The alarm wakes the
        // device.
        assertEquals(tomorrowAt(23 * 60 - 10), alarm.triggerAtTime);
        assertEquals(ScheduleAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Reminder set for " + time(tomorrowAt(23 * 60 - 10)), ShadowToast.getTextOfLatestToast());

        // A second tap takes the mark off: the alarm is cancelled and the stored reminder list
        // becomes empty.
        bell(tomorrow, LATE);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(SharedPreferencesManager.readAlarms(context).isEmpty());
    }

    @Test
    public void newMinutesInTheSettingsReArmTheReminders() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        bell(dayList(home, 1, "The Heist"), LATE);
        // No lead was stored here, and the alarm comes out 15 minutes before 23:00.
        assertEquals(tomorrowAt(23 * 60 - 15), onlyAlarm().triggerAtTime);

        HomeActivity.getNavigationDrawerFragment().openDrawer();
        waitUntil("the drawer to open", () -> HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        ListView drawer = home.findViewById(R.id.drawer_list);
        // The drawer row of the settings page is found by its index in the app's page list.
        int position = HomeActivity.getInstance().getPages().indexOf(HomeActivity.getInstance().getPagebyHash("settings"));
        drawer.performItemClick(null, position, position);
        waitUntil("the settings", () -> shownFragment(home) instanceof PreferencesFragment && shownFragment(home).getView() != null);
        PreferencesFragment settings = (PreferencesFragment) shownFragment(home);
        Preference minutes = settings.findPreference("notifications_before_key");
        ListView list = settings.getView().findViewById(android.R.id.list);
        // The preference's row is found by comparing adapter items with the Preference object
        // itself, then tapped to open its dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == minutes) {
                list.performItemClick(null, i, i);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) find(dialog.getWindow().getDecorView(), view -> view instanceof NumberPicker)).setValue(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitUntil("the dialog to close", () -> !dialog.isShowing());
        // The same reminder is re-armed 30 minutes ahead, at 22:30, and it is still the only
        // alarm.
        assertEquals(tomorrowAt(23 * 60 - 30), onlyAlarm().triggerAtTime);
    }

    @Test
    public void remindersNotifyAndEachOpensItsProgramme() throws Exception {
        // A window from 00:00 to 23:59 holds the current hour, so both reminders may notify.
        setWindowAroundNow(true);
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        ListView tomorrow = dayList(home, 1, "The Heist");
        bell(tomorrow, CUT);
        bell(tomorrow, LATE);

        // Every scheduled alarm is fired at once, so both notifications exist when one of them is
        // tapped.
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
        }
        String cutText = CUT + " starts at " + time(tomorrowAt(16 * 60)) + " on Channel One";
        String lateText = LATE + " starts at " + time(tomorrowAt(23 * 60)) + " on Channel One";
        waitUntil("the notifications", () -> notification(cutText) != null && notification(lateText) != null);

        // The earlier reminder, tapped after the later one came, still opens its own programme.
        notification(cutText).contentIntent.send();
        // The tap goes through the splash screen before the home activity that shows the
        // programme.
        follow(SplashActivity.class);
        HomeActivity opened = follow(HomeActivity.class);
        waitUntil("the programme's details", () -> shownFragment(opened) instanceof ContentSubpageFragment);
        assertEquals(server.base() + "/api/1/content/401", shownFragment(opened).getArguments().getString("itemId"));
    }

    @Test
    public void myScheduleListsTheMarkedProgrammes() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        bell(dayList(home, 1, "The Heist"), LATE);

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(context).getLoggedEvents();
        // Only events after this count are examined, so headings logged earlier do not count.
        int before = events.size();
        HomeActivity.moveToPage("mySchedule");
        waitUntil("My schedule", () -> shownFragment(home) instanceof SchedulePageFragment
                && visibleTexts(shownFragment(home).getView()).contains(LATE));
        // The favourite-schedule request for channel 1 is matched on any day.
        assertTrue(requested("fav-schedules", "1", null));

        // The day headings are tracked with their days: tomorrow's is not sent as "Today".
        List<String> days = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : events.subList(before, events.size())) {
            if (event.getName().equals("schedule_view_changed")) {
                days.add(event.getParams().getString("day"));
            }
        }
        // Only the first two headings are checked.
        assertEquals(Arrays.asList("Today", "Tomorrow"), days.subList(0, 2));
    }

    @Test
    public void favouritesLinkOpensTheListWhichLeavesProgrammesToMySchedule() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        bell(dayList(home, 1, "The Heist"), LATE);

        HomeActivity.moveToPage("favorites");
        // The marked programme is not listed among the favourites, which show their empty message.
        waitUntil("the favourites' message", () -> shownFragment(home) instanceof FavoritesFragment
                && visibleTexts(shownFragment(home).getView()).contains("You have no favourites yet."));
    }

    // Rules

    @Test
    public void aProgrammeAlreadyOnGetsNoAlarmButStaysMarked() {
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        ListView today = dayList(home, 0, null);
        // Looks for a row playing now. Marking it stores the reminder but schedules no alarm. If
        // no row is playing, the test fails.
        for (int i = 0; i < today.getAdapter().getCount(); i++) {
            ScheduleItem item = (ScheduleItem) today.getAdapter().getItem(i);
            if (item.isNowPlaying()) {
                bellAt(today, i);
                assertTrue(alarms().getScheduledAlarms().isEmpty());
                assertEquals(1, SharedPreferencesManager.readAlarms(context).size());
                return;
            }
        }
        throw new AssertionError("nothing playing now");
    }

    @Test
    public void reminderOutsideTheNotificationWindowIsDropped() {
        // The window leaves out the current hour, so the fired alarm is handled but posts nothing.
        setWindowAroundNow(false);
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        bell(dayList(home, 1, "The Heist"), LATE);

        alarms().fireAlarm(onlyAlarm());
        waitUntil("the alarm to be handled", () -> true);
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void reminderInAWindowAcrossMidnightNotifies() {
        // 13:00 to 12:00 holds a morning, and 11:00 to 10:00 an afternoon or evening.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        // Before noon, 13:00 to 12:00 wraps past midnight and holds 09:00. After noon, 11:00 to
        // 10:00 holds 15:00.
        prefs().putString("notifications_from_key", morning ? "13:00" : "11:00")
                .putString("notifications_to_key", morning ? "12:00" : "10:00").commit();
        HomeActivity home = startApp();
        chooseInDrawer(home, "TV Schedule");
        bell(dayList(home, 1, "The Heist"), LATE);

        alarms().fireAlarm(onlyAlarm());
        String lateText = LATE + " starts at " + time(tomorrowAt(23 * 60)) + " on Channel One";
        waitUntil("the notification", () -> notification(lateText) != null);
    }

    // Helpers

    /** Shows the day's tab and waits for its list to show the title (or any row). */
    private ListView dayList(HomeActivity home, int day, String title) {
        // The page fragment and its list are looked up again on each poll, because the page may
        // not exist yet when the pager turns. A null title accepts any non-empty list.
        ViewPager pager = shownFragment(home).getView().findViewById(R.id.pager);
        pager.setCurrentItem(day);
        ListView[] list = new ListView[1];
        waitUntil("the schedule of day " + day, () -> {
            Fragment page = page(home, day);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.schedule_list);
            return list[0] != null && list[0].getAdapter() != null
                    && (title == null ? !list[0].getAdapter().isEmpty() : visibleTexts(list[0]).contains(title));
        });
        return list[0];
    }

    private static Fragment page(HomeActivity home, int day) {
        for (Fragment page : shownFragment(home).getChildFragmentManager().getFragments()) {
            // Returns the child SchedulePageFragment whose day argument matches, or null before
            // that page exists.
            if (page instanceof SchedulePageFragment && page.getArguments().getInt(ScheduleFragment.BUNDLE_KEY_DAY) == day) {
                return page;
            }
        }
        return null;
    }

    /** Taps the bell of the programme's row, as the list binds it. */
    private void bell(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the adapter's ScheduleItem titles, not by the views, so a row
            // that is off screen can still be found.
            if (title.equals(((ScheduleItem) list.getAdapter().getItem(i)).getTitle())) {
                bellAt(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void bellAt(ListView list, int position) {
        // getView with a null convertView binds a fresh row, so the tap runs through the adapter's
        // own bell listener.
        list.getAdapter().getView(position, null, list).findViewById(R.id.fav_icon).performClick();
        waitUntil("the bell", () -> true);
    }

    /** The start of tomorrow (UTC) plus the minutes, in ms. */
    private static long tomorrowAt(int minutes) {
        // Whole days are counted since the epoch in UTC. With now at 2.5 days, now / DAY is 2, and
        // the next day starts at 3 × DAY. Adding 1380 minutes gives 23:00.
        return (System.currentTimeMillis() / DAY + 1) * DAY + minutes * 60 * 1000L;
    }

    private static String time(long millis) {
        // Formats in the default time zone, the same way the expected texts are built.
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    /** A CMS request to the path for the channel, for the UTC day of the time when given. */
    private static boolean requested(String path, String channel, Long dayOf) {
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals("/web/api/2.0/" + path) && channel.equals(request.param("channel"))
                    && (dayOf == null || request.param("day") != null && Long.parseLong(request.param("day")) * 1000 / DAY == dayOf / DAY)) {
                return true;
            }
        }
        return false;
    }

    private static boolean requestedPath(String prefix) {
        for (StandInServer.Request request : server.requests()) {
            if (request.path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private SharedPreferences.Editor prefs() {
        // Returns a new editor each time; callers must commit it.
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /** A notification window that holds the current hour, or one that leaves it out. */
    private void setWindowAroundNow(boolean holdsNow) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // When the window must leave out now: before noon it is 13:00 to 23:00, otherwise 01:00 to
        // 11:00. At 15:00, for example, the window is 01:00 to 11:00, which leaves 15:00 out.
        String from = holdsNow ? "00:00" : hour < 12 ? "13:00" : "01:00";
        String to = holdsNow ? "23:59" : hour < 12 ? "23:00" : "11:00";
        prefs().putString("notifications_from_key", from).putString("notifications_to_key", to).commit();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Fails unless exactly one alarm is scheduled.
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification notification(String text) {
        for (Notification notification : notifications().getAllNotifications()) {
            // Matches on the notification's main text only, and returns null when none has it.
            if (text.equals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                return notification;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        findText(root, text).performClick();
    }
}
