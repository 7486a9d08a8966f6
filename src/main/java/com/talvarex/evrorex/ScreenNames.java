package com.talvarex.evrorex;

/**
 * Analytics section names of screens, with the "mg_" prefix that the trackers strip for page names
 * (as in AppConstants).
 */
public final class ScreenNames {

    public static final String SPLASH = "mg_splash";

    private ScreenNames() {
    }
}
