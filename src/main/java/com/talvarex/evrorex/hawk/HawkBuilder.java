/*
 * Carries the context from Hawk.init until build() hands this builder to Hawk, which asks it for
 * its storage.
 */
package com.talvarex.evrorex.hawk;

import android.content.Context;

/** Sets Hawk up over the app's "Hawk2" shared preferences file. */
public class HawkBuilder {
    private static final String STORAGE_TAG = "Hawk2";

    private final Context context;

    HawkBuilder(Context context) {
        // The application context is preferred, so Hawk's static storage does not keep an Activity
        // alive when one exists.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    Storage getStorage() {
        return new SharedPreferencesStorage(context, STORAGE_TAG);
    }

    public void build() {
        Hawk.build(this);
    }
}
