// Stand-in for a Firebase Performance trace (com.google.firebase.perf.metrics): start, stop and
// attributes are taken and dropped.
package com.google.firebase.perf.metrics;

public class Trace {

    public Trace(String name) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void putAttribute(String attribute, String value) {
    }
}
