// Stand-in for Firebase Performance's FirebasePerformance (no pre-AndroidX version served here): one process-wide
// instance that hands out Traces and keeps every trace it made, sending nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class FirebasePerformance {

    private static FirebasePerformance instance;

    private final List<Trace> traces = new ArrayList<>();

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public synchronized Trace newTrace(String traceName) {
        Trace trace = new Trace(traceName);
        traces.add(trace);
        return trace;
    }

    /** Traces in the order they were made. */
    public List<Trace> getTraces() {
        return traces;
    }
}
