// Stand-in for the Radar location SDK (com.onradar.sdk), which talks to the device's location
// providers and Radar's remote geofence service: no registry serves it. Like a device without a
// location fix, it starts no tracking session and reports no location and no geofence event.
package com.onradar.sdk;

import android.content.Context;

public class Radar {

    private Radar() {
    }

    /** Nothing to set up: no remote service is contacted. */
    public static void initialize(Context context) {
    }

    /** Tracking needs a location fix and the remote service; neither is there, so nothing starts. */
    public static void startTracking() {
    }
}
