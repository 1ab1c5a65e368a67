/*
 * Sends Firebase Analytics events and screen names through one lazily created FirebaseAnalytics
 * instance, and hands out Firebase Performance traces. Every event carries an instance_code
 * parameter holding the country code from ApiManager; all methods lock on the class, so calls from
 * different threads run one at a time.
 */
package com.draratro.axnmobile.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.draratro.axnmobile.services.api.ApiManager;

import timber.log.Timber;

public class AnalyticsService {
    private static final String INSTANCE_CODE = "instance_code";
    static private FirebaseAnalytics mFirebaseAnalytics;
    static private Trace mTrace;

    /**
     * Creates a new trace on each call, replacing the stored one; the caller starts and stops it.
     */
    synchronized public static Trace getTrace(String mTraceId) {
        mTrace = FirebasePerformance.getInstance().newTrace(mTraceId);
        return mTrace;
    }

    synchronized public static FirebaseAnalytics getDefaultTracker(Context context) {
        // Only the first context passed is used to obtain the instance; later calls reuse it.
        if (mFirebaseAnalytics == null) {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Timber.d("current tracking code: " + "UA-00000000-0");
        }
        return mFirebaseAnalytics;
    }

    synchronized public static void trackEvent(Context context, String event) {
        Bundle params = new Bundle();
        params.putString(INSTANCE_CODE, ApiManager.getInstance().getCountryCode());
        getDefaultTracker(context).logEvent(event, params);
    }

    synchronized public static void trackEvent(Context context, String event, ParamWrapper... params) {
        Bundle mParams = new Bundle();
        for (ParamWrapper param : params) {
            // Each non-null wrapper puts its param as key and event as value; instance_code is
            // written last, so it overrides any wrapper using that key.
            if (param != null) {
                mParams.putString(param.param, param.event);
            }
        }
        mParams.putString(INSTANCE_CODE, ApiManager.getInstance().getCountryCode());
        getDefaultTracker(context).logEvent(event, mParams);
    }

    synchronized public static void setScreenName(Context context, Activity activity, String activityName) {
        getDefaultTracker(context).setCurrentScreen(activity, activityName, null);
    }
}
