/*
 * Opens the settings page, either from the drawer or from the mobile data warning. Each preference
 * is changed through its row or dialog. The test then checks the value where the app reads it:
 * UtilsKt's quality bitrate, CellularDataWarningDialog.needShow, the default shared preferences
 * and the preference summaries. Rows are found by key through preference(), which scans the list
 * adapter, and click() taps the row holding that same Preference object.
 */
package com.draratro.axnmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.SettingsHelperActivity;
import com.draratro.axnmobile.ui.fragments.PreferencesFragment;
import com.draratro.axnmobile.ui.videoplayerutils.UtilsKt;
import com.draratro.axnmobile.ui.view.CellularDataWarningDialog;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The settings page: each choice is kept where the code that uses it reads it.
 */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsFromTheDrawerAreKeptForTheCodeThatUsesThem() {
        HomeActivity home = startApp();
        HomeActivity.getNavigationDrawerFragment().openDrawer();
        waitUntil("the drawer to open", () -> HomeActivity.getNavigationDrawerFragment().isDrawerOpen());
        // The drawer row index equals the settings page's index in the instance's page list.
        int row = HomeActivity.getInstance().getPages().indexOf(HomeActivity.getInstance().getPagebyHash("settings"));
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, row, row);
        waitUntil("the settings page", () -> shownFragment(home) instanceof PreferencesFragment);
        ListView list = shownFragment(home).getView().findViewById(android.R.id.list);
        // The version row shows the version name and code as its summary.
        assertEquals("v2.2.32 (2232)", preference(list, R.string.version_key).getSummary());

        click(list, R.string.pref_video_quality_key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil("the dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Integer.valueOf(UtilsKt.QUALITY_LOW), UtilsKt.getQualityBitrate(home));

        // The warning is due before the cellular data preference is tapped, and not after.
        assertTrue(CellularDataWarningDialog.needShow(home));
        click(list, R.string.cellular_data_usage_key);
        assertFalse(CellularDataWarningDialog.needShow(home));

        click(list, R.string.high_quality_on_wifi_key);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the high-quality-on-wifi choice on and an active wifi network, getQualityBitrate
        // gives null rather than the low bitrate chosen above.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertNull(UtilsKt.getQualityBitrate(home));

        click(list, R.string.schedule_notifications_from_key);
        // The time picker is found in the platform fragment manager under the tag
        // Datepickerdialog.
        TimePickerDialog picker = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("Datepickerdialog");
        ((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(7, 5));
        picker.getView().findViewById(R.id.ok).performClick();
        // The chosen 7:05 is shown zero-padded as 07:05.
        assertEquals("07:05", preference(list, R.string.schedule_notifications_from_key).getSummary());

        click(list, R.string.schedule_notifications_before_key);
        AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) find(minutes.getWindow().getDecorView(), view -> view instanceof NumberPicker)).setValue(30);
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the dialog to close", () -> !minutes.isShowing());
        // The minutes are stored as an int under the preference's key; 0 is read back if nothing
        // is stored.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(home)
                .getInt(home.getString(R.string.schedule_notifications_before_key), 0));
        assertEquals("30", preference(list, R.string.schedule_notifications_before_key).getSummary());
    }

    @Test
    public void mobileDataWarningOpensTheSettings() {
        HomeActivity home = startApp();
        new CellularDataWarningDialog(home).show(home.getSupportFragmentManager(), null);
        waitUntil("the warning", () -> dialogTexts(home).contains("Continue"));
        DialogFragment warning = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
        warning.getDialog().findViewById(R.id.buttonPositive).performClick();

        SettingsHelperActivity settings = follow(SettingsHelperActivity.class);
        ListView list = settings.findViewById(android.R.id.list);
        // The list has no adapter until the preferences are loaded, so rows cannot be searched
        // before then.
        waitUntil("the settings", () -> list.getAdapter() != null);
        click(list, R.string.cellular_data_usage_key);
        assertFalse(CellularDataWarningDialog.needShow(home));
    }

    /** Taps the row of the preference with the key. */
    private void click(ListView list, int key) {
        // Rows are compared by identity with the Preference that preference() returns, so only the
        // row holding that exact object is tapped.
        Preference preference = preference(list, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                waitUntil("the tap on " + preference.getKey(), () -> true);
            }
        }
    }

    /**
     * Resolves the key resource to its string and returns the first adapter item that is a
     * Preference with that key; other items are skipped, and if none matches the test fails with
     * an AssertionError naming the key.
     */
    private static Preference preference(ListView list, int key) {
        String name = RuntimeEnvironment.getApplication().getString(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && name.equals(((Preference) item).getKey())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + name);
    }
}
