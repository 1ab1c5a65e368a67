/*
 * Lazily created singleton that reads SIM, locale, build and package details through the Android
 * context it was first given. The SIM getters query TelephonyManager and fall back to the locale
 * country or the literal "noservice" when the SIM reports nothing, while the other getters read
 * Build fields or the context directly.
 */
package com.draratro.axnmobile.model;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Collection of device info methods
 */

public class DeviceInfo
{
    private static DeviceInfo instance;
    private Context context;

    private DeviceInfo(Context context) 
    {
        this.context = context;
    }

    /**
     * Not synchronized; once the instance exists, later calls return it and ignore the context
     * argument.
     */
    public static DeviceInfo getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getSimCountryISO()
    {
        String simCountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        // A null or empty SIM ISO falls back to the locale country, so with no SIM this returns
        // the same value as getCountryCode.
        if(simCountry == null || simCountry.isEmpty())
        {
            return context.getResources().getConfiguration().locale.getCountry();
        }
        return simCountry;
    }

    public String getCountryCode()
    {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public String getSimOperator()
    {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if(operator == null || operator.isEmpty())
        {
            return "noservice";
        }
        return operator;
    }

    public String getDeviceBrand()
    {
        return Build.BRAND;
    }
    public String getDeviceType()
    {
        return Build.MODEL;
    }
    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }
    public String getPackageName()
    {
        return context.getPackageName();
    }
}
