// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): traces record nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Ignores the collection switch; its traces measure nothing.
 */
public final class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
