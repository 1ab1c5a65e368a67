/*
 * Decides whether to warn about using mobile data, and shows that warning as a dialog. needShow is
 * a static check that callers can make first. An instance holds the Context used for translations
 * and for starting the settings screen. show builds the dialog from translated text and wires its
 * two callbacks: one starts SettingsHelperActivity, the other tells the CancelListener.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;
import com.draratro.axnmobile.ui.SettingsHelperActivity;
import com.draratro.axnmobile.utils.Utilities;

import kotlin.Unit;

/**
 * Dialog class to notify the user that they should turn on the Wifi
 */

public class CellularDataWarningDialog {

    private final Context context;

    private CancelListener listener;

    /**
     * True only when the stored preference is false or absent and Utilities.isMobileDataConnect
     * reports a mobile connection.
     */
    public static boolean needShow(Context context){
        return getAllowAlwaysUseWifi(context) && Utilities.isMobileDataConnect(context);
    }

    /**
     * Returns the negation of the boolean stored under the key named by
     * R.string.cellular_data_usage_key. Nothing stored reads as false, so the default result is
     * true.
     */
    private static boolean getAllowAlwaysUseWifi(Context context) {
        boolean prefAllowAlwaysUseWifi = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getResources().getString(R.string.cellular_data_usage_key),
                        false);
        return !prefAllowAlwaysUseWifi;
    }

    public CellularDataWarningDialog(Context context) {
        this.context = context;
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager fragmentManager, CancelListener listener){
        // The listener given here replaces any set through setListener. It may be null, which the
        // second callback checks when it runs.
        this.listener = listener;
        String description = HomeActivity.getTranslation(context, R.string.use_mobile_data_warning_description,
                "use_mobile_data_warning_description");
        String positive = HomeActivity.getTranslation(context, R.string.use_mobile_data_warning_yes,
                "use_mobile_data_warning_yes");
        String negative = HomeActivity.getTranslation(context, R.string.use_mobile_data_warning_no,
                "use_mobile_data_warning_no");

        SonyDialog networkWarningDialog =
                SonyDialog.Companion.newInstance(0, "", description, positive, negative, () -> {
                            openSettings();
                    return Unit.INSTANCE;
                }, () -> {
                            if (CellularDataWarningDialog.this.listener != null) {
                                CellularDataWarningDialog.this.listener.cancelWifiDialog();
                            }
                    return Unit.INSTANCE;
                }, false)
                        .setLayout(R.layout.fragment_dialog_vertical);
        networkWarningDialog.show(fragmentManager, "");
    }

    private void openSettings() {
        Intent intent = new Intent(context, SettingsHelperActivity.class);
        context.startActivity(intent);
    }

    public interface CancelListener{
        void cancelWifiDialog();
    }
}
