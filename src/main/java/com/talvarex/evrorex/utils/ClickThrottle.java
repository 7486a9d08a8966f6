/*
 * Lets a click through only when at least 600 ms have passed since the last accepted one. A
 * rejected call leaves the recorded time alone, so rapid taps cannot keep extending the wait.
 */
package com.talvarex.evrorex.utils;

public final class ClickThrottle {

    public static final ClickThrottle instance = new ClickThrottle();
    private static volatile long lastClickTime = 0L;
    public static final int DEFAULT_SIZE = 8;

    private ClickThrottle() {
    }

    public static boolean tryAcquire() {
        long current = System.currentTimeMillis();
        if (current - lastClickTime >= 600) {
            lastClickTime = current;
            return true;
        }
        return false;
    }

}
