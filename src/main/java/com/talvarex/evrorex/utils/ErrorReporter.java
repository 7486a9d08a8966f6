/*
 * Sends throwables and messages to Firebase Crashlytics when debugMode is false. With it true,
 * logException prints the stack trace to standard output and the other two methods do nothing at
 * all.
 */
package com.talvarex.evrorex.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ErrorReporter {
    /**
     * Read by all three methods and assigned nowhere in this class.
     */
    private static boolean debugMode = true;

    public static void logException(Throwable throwable) {
        try {
            if (!debugMode) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            } else {
                System.out.println("MException " + Log.getStackTraceString(throwable));
            }
        } catch (Exception e) {
            // An Exception thrown by the Crashlytics call or the print is printed here instead of
            // reaching the caller.
            e.printStackTrace();
        }
    }

    public static void logErrorWithMessage(Throwable throwable, String messageText) {
        if (!debugMode) {
            FirebaseCrashlytics.getInstance().log("E/Evrorex log : " + messageText);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }
    public static void logRemote(String messageText) {
        if (!debugMode) {
            FirebaseCrashlytics.getInstance().log("E/Evrorex log : " + messageText);
        }
    }
}
