package com.talvarex.evrorex.utils;

public final class BuildFlags {
    /** Serves translated story schemas from the alternate content host when set. */
    public static boolean useAlternateHost = false;

    private BuildFlags() {
    }
}
