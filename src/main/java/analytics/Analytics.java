package analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's entry point: no analytics server is reached under
 * Robolectric, so events are only written to the log. It keeps the user id that the login and
 * logout paths set, and clear() forgets it.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private static String userId = "";

    private Analytics() {
    }

    public static synchronized void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static synchronized void logEvent(String eventName) {
        Log.d(TAG, "event " + eventName + " user " + userId);
    }

    public static void sendEvent(String eventName, String section, Map<String, ?> values) {
        Log.d(TAG, "event " + eventName + " section " + section + " " + values);
    }

    public static synchronized void clear(String id) {
        userId = id == null ? "" : id;
    }
}
