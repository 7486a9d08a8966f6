/*
 * Wraps android.util.Log behind a private static switch: each method passes its tag and message to
 * a Log priority call while enabled is true, and otherwise writes nothing and returns 0. Callers
 * therefore get Log's own int result only when logging actually happens.
 */
package com.talvarex.evrorex.utils;

import android.util.Log;

public abstract class DebugLog {

    /**
     * Nothing in this class assigns it, so every call is forwarded to Log.
     */
    private static boolean enabled = true;

    public static int verbose(String nameTag, String messageText) {
        if (enabled) {
            return Log.v(nameTag, messageText);
        } else {
            return 0;
        }
    }

    public static int error(String nameTag, String messageText) {
        if (enabled) {
            return Log.e(nameTag, messageText);
        } else {
            return 0;
        }
    }

    public static int info(String nameTag, String messageText) {
        if (enabled) {
            return Log.i(nameTag, messageText);
        } else {
            return 0;
        }
    }

    public static int debug(String nameTag, String messageText) {
        if (enabled) {
            return Log.v(nameTag, messageText);
        } else {
            return 0;
        }
    }
    public static int warn(String nameTag, String messageText) {
        if (enabled) {
            return Log.w(nameTag, messageText);
        } else {
            return 0;
        }
    }

}
