// Stand-in for Fabric Crashlytics' CrashlyticsCore (library not served here): keeps log lines, logged exceptions
// and custom keys in memory instead of sending crash reports.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashlyticsCore {

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();
    private final Map<String, String> keys = new LinkedHashMap<>();

    public synchronized void log(String msg) {
        logs.add(msg);
    }

    public synchronized void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void setInt(String key, int value) {
        keys.put(key, Integer.toString(value));
    }

    /** Log lines in the order they were logged. */
    public List<String> getLogs() {
        return logs;
    }

    /** Exceptions in the order they were logged. */
    public List<Throwable> getLoggedExceptions() {
        return loggedExceptions;
    }

    /** Custom keys as last set; int values are kept as their decimal strings. */
    public Map<String, String> getKeys() {
        return keys;
    }
}
