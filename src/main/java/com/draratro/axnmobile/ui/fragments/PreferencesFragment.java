/*
 * Builds the settings screen from the preference XML and replaces every title with a string from
 * HomeActivity.getTranslation. Most preferences get change listeners that report to
 * AnalyticsService and return true so the new value is saved. The start and end of the
 * notification window are stored as "HH:mm" strings in the default SharedPreferences and edited
 * through showTimePicker. getParent walks the preference tree to find each category header so it
 * can be retitled. A back stack listener is added in onCreate and removed in onDestroy; it
 * restyles the action bar when the top back stack entry is named "-2".
 */
package com.draratro.axnmobile.ui.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;
import com.draratro.axnmobile.services.AnalyticsService;
import com.draratro.axnmobile.services.ParamWrapper;
import com.draratro.axnmobile.services.ScheduleNotificationService;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.utils.Utilities;
import com.vanniktech.vntnumberpickerpreference.VNTNumberPickerPreference;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import timber.log.Timber;

public class PreferencesFragment extends PreferenceFragment {

    private static final String LOGTAG = "axn-preferences";
    public static final String pageHash = "settings";
    /**
     * Action bar design taken from the "menu_element" argument. It is reused by the back stack
     * listener and by onCreateOptionsMenu, and stays null if onCreate returns early.
     */
    private BasicDesign design;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a HomeActivity instance, all setup is handed to reloadInstance and skipped.
        // setHasOptionsMenu is then never called and backStackListener stays null, which onDestroy
        // checks for.
        if (HomeActivity.getInstance() == null) {
            HomeActivity.reloadInstance(getActivity());
            return;
        }
        HomeActivity.setCurrentPageHash(pageHash);


        setHasOptionsMenu(true);
        // The arguments must hold a BasicDesign under "menu_element". A null bundle or a value of
        // another type throws here.
        design = (BasicDesign)getArguments().getSerializable("menu_element");

        // The listener is removed in onDestroy. The fragment manager is read inside the callback;
        // a null manager means nothing is done.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Timber.d("onBackStackChanged...");
                FragmentManager fragMngr = getFragmentManager();
                if (fragMngr != null) {
                    int entryCount = fragMngr.getBackStackEntryCount();
                    Timber.d("entrycount: " + entryCount);
                    // With an empty back stack the name stays "0". That never matches "-2", so the
                    // action bar is left alone.
                    String backstackTopPosition = "0";
                    if (entryCount > 0) {
                        backstackTopPosition = fragMngr.getBackStackEntryAt(entryCount - 1).getName();
                    }
                    Timber.d("backstack top position: " + backstackTopPosition);
                    // The action bar is only restyled when the entry now on top is named "-2". In
                    // that case the translated settings title is passed along with the stored
                    // design.
                    if (backstackTopPosition.equals("-2")) {
                        HomeActivity.applyActionbarDesign(getActivity(), design, HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.settings, "settings"), false);
                    }
                }
            }
        };
        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Every findPreference below assumes its key exists in R.xml.settings. A missing key
        // returns null and fails at the next method call.
        addPreferencesFromResource(R.xml.settings);

        ListPreference videoQualityPref = (ListPreference)findPreference(getString(R.string.pref_video_quality_key));
        videoQualityPref.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.pref_video_quality, "pref_video_quality"));
        videoQualityPref.setDialogTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.pref_video_quality, "pref_video_quality"));
        // Only the display labels are replaced; the entry values stay as defined in the XML. These
        // four translated labels must therefore keep the same count and order as those values.
        String[] entries = {
                HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.low, "low"),
                HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.medium, "medium"),
                HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.high, "high"),
                HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.auto, "auto"),
        };
        videoQualityPref.setEntries(entries);
        // Reports the raw new value as the "quality" parameter. Returning true lets the
        // ListPreference store it.
        videoQualityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "video_quality_change", new ParamWrapper("quality", String.valueOf(o)), new ParamWrapper("screen_name", "Settings"));
                return true;
            }
        });
        // Finds the category that directly holds the quality list so its header can be translated.
        // This assumes getParent did not return null.
        PreferenceGroup videoQualityGroup = getParent(videoQualityPref);
        videoQualityGroup.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.video_quality, "video_quality"));


        Preference wifiCheckBox = (Preference) findPreference(getString(R.string.high_quality_on_wifi_key));
        // The title is set to wrap instead of being forced onto one line, but only when SDK_INT is
        // above 26.
        if (Build.VERSION.SDK_INT>26){
            wifiCheckBox.setSingleLineTitle(false);
        }
        wifiCheckBox.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.high_quality_on_wifi, "high_quality_on_wifi"));
        wifiCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast to boolean means this preference must deliver a Boolean value. It is
                // reported as "On" or "Off".
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(),"video_wifi_checkbox", new ParamWrapper("isChecked", (((boolean) newValue) ? "On" : "Off")), new ParamWrapper("screen_name", "Player"));
                return true;
            }
        });

        Preference cellularDataUsageCheckBox = (Preference) findPreference(getString(R.string.cellular_data_usage_key));
        if (Build.VERSION.SDK_INT>26){
            cellularDataUsageCheckBox.setSingleLineTitle(false);
        }
        cellularDataUsageCheckBox.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.cellular_data_usage, "cellular_data_usage"));
        cellularDataUsageCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the event is sent; the new checked state is not included.
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "video_mobile_allowed", new ParamWrapper("screen_name", "Settings"));
                return true;
            }
        });

        PreferenceGroup settingsCategoryNetworkGroup = getParent(cellularDataUsageCheckBox);
        settingsCategoryNetworkGroup.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.settings_category_network, "settings_category_network"));

        Preference versionPref = findPreference(SonyMobileApplication.getContext().getResources().getString(R.string.version_key));
        // Keeps the version name up to its first underscore and appends the version code. For
        // example, name "2.3.1_prod" and code 45 give "v2.3.1 (45)". A name with no underscore is
        // used whole.
        versionPref.setSummary("v" + Utilities.getVersionName(SonyMobileApplication.getContext()).split("_")[0] + " (" + Utilities.getVersionCode(SonyMobileApplication.getContext()) + ")");
        versionPref.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.version, "version"));
        PreferenceGroup informationGroup = getParent(versionPref);
        informationGroup.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.information, "information"));

        final Preference scheduleNotiFrom = (Preference) findPreference(SonyMobileApplication.getContext().getResources().getString(R.string.schedule_notifications_from_key));
        final Preference scheduleNotiTo = (Preference) findPreference(SonyMobileApplication.getContext().getResources().getString(R.string.schedule_notifications_to_key));

        // The same default SharedPreferences file that showTimePicker writes to. That is why the
        // summaries below show the stored times.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());

        scheduleNotiFrom.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_from, "schedule_notifications_from"));
        // Shows the stored start time, or the resource default when nothing has been stored yet.
        scheduleNotiFrom.setSummary(prefs.getString(scheduleNotiFrom.getKey(), getString(R.string.schedule_notifications_from_default)));
        scheduleNotiFrom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The default is handed on because showTimePicker reads the stored string itself.
                // The default must also be in "H:M" form, since it is split on ":".
                showTimePicker(scheduleNotiFrom, getString(R.string.schedule_notifications_from_default));
                return true;
            }
        });

        scheduleNotiTo.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_to, "schedule_notifications_to"));
        // The same approach as the start time, using the end time key and its default.
        scheduleNotiTo.setSummary(prefs.getString(scheduleNotiTo.getKey(), getString(R.string.schedule_notifications_to_default)));
        scheduleNotiTo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePicker(scheduleNotiTo, getString(R.string.schedule_notifications_to_default));
                return true;
            }
        });

        final VNTNumberPickerPreference scheduleNotiBefore = (VNTNumberPickerPreference) findPreference(getString(R.string.schedule_notifications_before_key));
        scheduleNotiBefore.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_before, "schedule_notifications_before"));
        scheduleNotiBefore.setDialogTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_before, "schedule_notifications_before"));
        // The stored value must be an int, because getInt is used. Until one exists, the integer
        // resource default is shown.
        scheduleNotiBefore.setSummary(String.valueOf(prefs.getInt(scheduleNotiBefore.getKey(), SonyMobileApplication.getContext().getResources().getInteger(R.integer.schedule_noti_before_default))));

        scheduleNotiBefore.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newVal) {
                Timber.d("onPreferenceChange: " + newVal);
                // The number picker delivers an Integer. The summary is updated by hand, then the
                // minute count is reported and passed to
                // ScheduleNotificationService.updateScheduleAlarms. Returning true lets the
                // preference persist it.
                Integer val = (Integer) newVal;
                preference.setSummary(String.valueOf(val.intValue()));
                AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "tv_notification_changed", new ParamWrapper("minutesBefore", String.valueOf(val.intValue())));
                ScheduleNotificationService.updateScheduleAlarms(getContext(), val);
                return true;
            }
        });

        // The notification category header is located through the start time preference.
        PreferenceGroup scheduleNotificationsGroup = getParent(scheduleNotiFrom);
        scheduleNotificationsGroup.setTitle(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notications, "schedule_notications"));
    }

    /**
     * Reads the stored time (or the given default), splits it on ":" and opens a 24-hour
     * TimePickerDialog at that hour and minute. When a time is chosen, it is written straight to
     * SharedPreferences and shown as the preference summary.
     */
    private void showTimePicker(final Preference preference, final String defaultVal) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
        String timeString = prefs.getString(preference.getKey(), defaultVal);

        // The initial hour and minute come from splitting timeString on ":". For example, a stored
        // "22:00" opens the dialog at 22 and 0. The final true selects 24-hour mode.
        TimePickerDialog datePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                StringBuilder timeBuilder = new StringBuilder();

                // Hour and minute are padded to two digits. For example, hour 9 and minute 5 give
                // "09:05", while 14 and 30 give "14:30".
                if (hourOfDay < 10) {
                    timeBuilder.append("0");
                }

                timeBuilder.append(hourOfDay);
                timeBuilder.append(":");

                if (minute < 10) {
                    timeBuilder.append("0");
                }
                timeBuilder.append(minute);

                // Writing through the editor bypasses the Preference change callbacks, so no
                // listener runs for this write. commit writes synchronously before the summary is
                // updated.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(preference.getKey(), timeBuilder.toString());
                editor.commit();
                preference.setSummary(timeBuilder.toString());

                preference.setOnPreferenceChangeListener((preference, o) -> {
                    if (preference.getTitle().equals(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_from, "schedule_notifications_from"))) {
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "tv_notification_changed", new ParamWrapper("from", String.valueOf(((Integer) o).intValue())));

                    }
                    return true;
                });


                preference.setOnPreferenceChangeListener((preference, o) -> {
                    if (preference.getTitle().equals(HomeActivity.getTranslation(SonyMobileApplication.getContext(), R.string.schedule_notifications_from, "schedule_notifications_to"))) {
                        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "tv_notification_changed", new ParamWrapper("to", String.valueOf(((Integer) o).intValue())));
                    }

                    return true;
                });


            }
        }, Integer.parseInt(timeString.split(":")[0]), Integer.parseInt(timeString.split(":")[1]), true);

        // Both events are sent as soon as the dialog is opened, before any time is picked. Each
        // carries whatever string is stored under its key, or null if none is.
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "tv_notification_changed", new ParamWrapper("from", prefs.getString("notifications_from_key", null)));
        AnalyticsService.trackEvent(SonyMobileApplication.getContext(), "tv_notification_changed", new ParamWrapper("to", prefs.getString("notifications_to_key", null)));

        // The dialog is shown through the activity's framework fragment manager, not the support
        // manager that holds this fragment.
        datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Starts the search at the root preference screen. If the preference sits directly on the
     * screen, the screen itself is returned.
     */
    private PreferenceGroup getParent(Preference preferenceChild) {
        return getParent(getPreferenceScreen(), preferenceChild);
    }

    /**
     * Depth-first search by reference identity. It returns the innermost group that directly
     * contains the preference, or null if it is not found. For example, screen, then network
     * category, then cellular checkbox returns the network category.
     */
    private PreferenceGroup getParent(PreferenceGroup root, Preference preference) {
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            Preference p = root.getPreference(i);
            if (p == preference) {
                return root;
            }
            // Only groups are searched recursively. A null result from one branch lets the loop go
            // on to the next sibling.
            if (PreferenceGroup.class.isInstance(p)) {
                PreferenceGroup parent = getParent((PreferenceGroup) p, preference);
                if (parent != null) {
                    return parent;
                }
            }
        }
        return null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // The view can be null if no view was created. A clickable background consumes taps on
        // empty space instead of letting them reach views underneath.
        if (view != null) {
            view.setBackgroundResource(R.drawable.screen_bg);
            view.setClickable(true);
        }
    }

    @Override
    public void onDestroy() {
        FragmentManager fragMngr = getFragmentManager();
        // Both null checks are needed: the listener is null after the early return in onCreate,
        // and the manager is null once the fragment is detached.
        if (fragMngr != null && backStackListener != null) {
            fragMngr.removeOnBackStackChangedListener(backStackListener);
        }
        backStackListener = null;
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by others, so this screen has no menu items; only the action bar
        // design is reapplied, with no title.
        menu.clear();
        FragmentActivity activity = getActivity();
        if (activity != null && HomeActivity.getInstance() != null) {
            HomeActivity.applyActionbarDesign(activity, design, null, true);
        }
    }

}
