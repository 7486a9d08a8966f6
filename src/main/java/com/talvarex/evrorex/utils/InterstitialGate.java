package com.talvarex.evrorex.utils;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad shown before some screens: no ad service is part of this
 * build, so the gated action runs at once.
 */
public final class InterstitialGate {

    private static final InterstitialGate INSTANCE = new InterstitialGate();

    private InterstitialGate() {
    }

    public static InterstitialGate getInstance() {
        return INSTANCE;
    }

    public void runAfterAd(Activity activity, Runnable action) {
        action.run();
    }
}
