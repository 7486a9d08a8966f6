/*
 * Argument guard for Hawk: a null fails at once with a NullPointerException naming the argument.
 */
package com.talvarex.evrorex.hawk;

final class HawkUtils {

    private HawkUtils() {
    }

    static void checkNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message + " should not be null");
        }
    }
}
