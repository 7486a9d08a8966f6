/*
 * Builds random-looking identifiers from a fixed character set and the clock.
 */
package com.talvarex.evrorex.utils;

import java.util.Random;

public final class DeviceUtils {

    private static final String ALPHABET = "abcdefghijklmnopqrswxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private DeviceUtils() {
    }

    /** Five random characters followed by the current Unix time in seconds. */
    public static String generateId() {
        StringBuilder id = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 5; i++) {
            id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        // The id is five random characters followed by the Unix time in whole seconds. Two calls
        // in the same second differ only by their random prefix.
        return id.append(System.currentTimeMillis() / 1000).toString();
    }
}
