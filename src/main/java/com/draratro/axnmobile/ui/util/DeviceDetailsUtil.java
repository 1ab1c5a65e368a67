/*
 * Stores the device's ANDROID_ID as the installation id when no id is saved yet, then asks the
 * DeviceName library to resolve the device name and deliver it to the given callback.
 */
package com.draratro.axnmobile.ui.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.jaredrummler.android.device.DeviceName;
import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.services.SharedPreferencesManager;

public class DeviceDetailsUtil {

    public static void getDeviceData(DeviceName.Callback deviceName) {
        // A saved id is kept, so ANDROID_ID is read only while the stored value is null or empty.
        if (TextUtils.isEmpty(SharedPreferencesManager.getInstallationId())) {
            final String deviceId = Settings.Secure.getString(SonyMobileApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferencesManager.setInstallationId(deviceId);
        }
        DeviceName.with(SonyMobileApplication.getContext()).request(deviceName);
    }

}
