// Stand-in for Fabric Crashlytics' Crashlytics kit (library not served here): one process-wide instance whose
// CrashlyticsCore keeps what is logged in memory, so the app's reporting calls run. Nothing is uploaded.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void log(String msg) {
        getInstance().core.log(msg);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }
}
