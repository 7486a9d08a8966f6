// Stand-in for a Firebase Cloud Messaging message (com.google.firebase.messaging): the message's
// data pairs, read from the Bundle it is made from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    public static final int PRIORITY_UNKNOWN = 0;

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Read by CleverTap's push handler, which the listener hands messages to. */
    public int getPriority() {
        return PRIORITY_UNKNOWN;
    }

    /** Read by CleverTap's push handler, which the listener hands messages to. */
    public int getOriginalPriority() {
        return PRIORITY_UNKNOWN;
    }
}
