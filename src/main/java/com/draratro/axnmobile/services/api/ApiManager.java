/*
 * Lazily creates one shared ApiManager bound to the application context and keeps the user's
 * country code in the default shared preferences. A static field caches the country code, so
 * repeat reads skip the preference lookup. It also hands out an RxJava transformer that runs
 * Single work on the io scheduler and delivers results on the Android main thread. Every
 * preference access goes through pref(), so the getter, the setter and isSaved all read and write
 * the same preference file.
 */
package com.draratro.axnmobile.services.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draratro.axnmobile.SonyMobileApplication;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class ApiManager {
    private static Context mContext;
    private static ApiManager instance;

    /**
     * Constructor is private to avoid manual instance creation; use {@link #getInstance()}.
     */
    private ApiManager(Context context) {
        mContext = context;
    }

    /**
     * Get the current instance of ApiManager or create a new one if none exists
     *
     * @return The current instance of ApiManager
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager(SonyMobileApplication.getContext());
            Timber.d("APIManager initializing!");
        }
        return instance;
    }


    @NonNull
    static public final <T> SingleTransformer<T, T> applySingleDefaultTransformers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static final String COUNTRY = "country_code";


    private static String country;

    public String getCountryCode() {
        // Preferences are read only when nothing non-empty is cached. An absent key falls back to
        // an empty string, so an unset country is returned as empty and looked up again on every
        // call.
        if (TextUtils.isEmpty(country)) {
            country = pref().getString(COUNTRY, "");
        }
        return country;
    }

    public void setCountryCode(String countryToSet) {
        // The cache is updated before the preference write, so getCountryCode returns the new
        // value at once even though apply() writes in the background.
        ApiManager.country = countryToSet;
        // Null or empty removes the key instead of storing it, so setCountryCode("") followed by
        // isSaved(COUNTRY) gives false.
        if (TextUtils.isEmpty(countryToSet)) {
            pref().edit().remove(COUNTRY).apply();
        } else {
            pref().edit().putString(COUNTRY, countryToSet).apply();
        }
    }



    public static boolean isSaved(String key) {
        return pref().contains(key);
    }

    private static SharedPreferences pref() {
        return PreferenceManager.getDefaultSharedPreferences(SonyMobileApplication.getContext());
    }

}
