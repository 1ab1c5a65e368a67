/*
 * Answers connectivity questions from the system ConnectivityManager through one shared instance.
 * Each call reads the currently active network afresh, so results follow network changes without
 * any listener. getNetworkspeed sorts the active connection into three classes: Wi-Fi is always
 * FAST, and a mobile connection is graded by its radio subtype.
 */
package com.draratro.axnmobile.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStatusService {

    /**
     * Coarse speed classes returned by getNetworkspeed; no finer grading exists.
     */
    public enum NetworkSpeed {
        FAST,
        NORMAL,
        SLOW
    }

    private static NetworkStatusService instance;
    private ConnectivityManager connectivityManager;
    private Context context;

    /**
     * The ConnectivityManager is fetched once here and reused by every query.
     */
    private NetworkStatusService( Context context ) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService( Context.CONNECTIVITY_SERVICE );
    }

    /**
     * The context of the first call is kept for the life of the instance.
     */
    public static NetworkStatusService getInstance( final Context context ) {
        if ( instance == null ) {
            instance = new NetworkStatusService( context );
        }
        return instance;
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        // Returns true while a connection is still being set up, not only once it is fully
        // connected. No active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public boolean isWifi() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        if ( networkInfo == null ) {
            return false;
        }
        // Checks only the active network, so a Wi-Fi network that exists but is not in use gives
        // false.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public NetworkSpeed getNetworkspeed() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if ( network.getType() == ConnectivityManager.TYPE_WIFI ) {
            return NetworkSpeed.FAST; // WiFi Networks are fast =)
        }

        // For a non-Wi-Fi connection the subtype decides, e.g. EDGE gives SLOW, UMTS gives NORMAL
        // and LTE gives FAST.
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkSpeed.SLOW;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkSpeed.SLOW;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkSpeed.NORMAL;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkSpeed.SLOW;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkSpeed.SLOW;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkSpeed.NORMAL;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkSpeed.NORMAL;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return NetworkSpeed.FAST;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkSpeed.SLOW;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkSpeed.NORMAL;
            // Any subtype not listed above, including unknown ones, falls back to NORMAL.
            default:
                return NetworkSpeed.NORMAL;
        }
    }
}
