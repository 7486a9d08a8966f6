package com.googleinappbilling.util;

/**
 * Stand-in for the Base64 helper of the legacy in-app billing helper package. The licence checker reads the
 * licensing service's action and package through it from the hidden values (utils.Values). Hidden values stay hidden in this
 * build: nothing is decoded, and decode refuses as it does for text that is not Base64, so the checker binds
 * to no service.
 */
public class Base64 {

    private Base64() {
    }

    /** Always throws IllegalArgumentException: the hidden values are not decoded here. */
    public static byte[] decode(String source) {
        throw new IllegalArgumentException("hidden values are not decoded");
    }
}
