package com.draratro.axnmobile;

import android.app.Application;
import android.content.Context;

import com.draratro.axnmobile.utils.Utilities;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import timber.log.Timber;

/**
 * The application: keeps the application context for the app's static services and sets up
 * logging and the notification channel once per process.
 */
public class SonyMobileApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The forest is static, so a second application object in the same process plants no
        // second tree.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        Utilities.initNotificationChanel(this);
    }

    /**
     * The HTTP source the player uses for media segments and DRM licence requests.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(getString(R.string.app_name));
    }
}
