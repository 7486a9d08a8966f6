// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): logs, keys, user ids and
// exceptions are taken and dropped.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
    }

    public void setCustomKey(String key, String value) {
    }

    public void setUserId(String identifier) {
    }

    public void recordException(Throwable throwable) {
    }
}
