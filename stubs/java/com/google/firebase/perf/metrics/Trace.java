// Stand-in for Firebase Performance's Trace (no pre-AndroidX version served here): keeps its name, whether it
// was started and stopped, and its metrics. As in the library, metrics only count between start and stop,
// and a trace starts and stops once.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private boolean started;
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        if (started) {
            stopped = true;
        }
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        if (started && !stopped) {
            Long current = metrics.get(metricName);
            metrics.put(metricName, (current == null ? 0L : current) + incrementBy);
        }
    }

    /** The metric's value, 0 when it was never incremented. */
    public synchronized long getLongMetric(String metricName) {
        Long value = metrics.get(metricName);
        return value == null ? 0L : value;
    }

    public String getName() {
        return name;
    }

    public synchronized boolean hasStarted() {
        return started;
    }

    public synchronized boolean isStopped() {
        return stopped;
    }
}
