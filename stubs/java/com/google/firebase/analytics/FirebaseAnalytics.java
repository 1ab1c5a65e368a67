// Stand-in for Firebase Analytics' FirebaseAnalytics (no pre-AndroidX version served here): one process-wide
// instance that keeps the events it is given (name and a copy of the params) and the current screen, sending nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private String currentScreenName;
    private String currentScreenClass;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    /** A null screenClassOverride keeps the activity's class name as the screen class. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreenName = screenName;
        currentScreenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
    }

    /** Events in the order they were logged. */
    public List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public String getCurrentScreenName() {
        return currentScreenName;
    }

    public String getCurrentScreenClass() {
        return currentScreenClass;
    }

    /** One logEvent call: its name and a copy of its params (null when none were given). */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }
    }
}
