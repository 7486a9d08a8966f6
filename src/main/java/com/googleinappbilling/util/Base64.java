package com.googleinappbilling.util;

/**
 * Base64 (RFC 4648) decoding for the licence checker, handed on to the JDK's decoder.
 */
public class Base64 {

    private Base64() {
    }

    /** Decodes Base64 text; throws IllegalArgumentException when it is not valid Base64. */
    public static byte[] decode(String source) {
        return java.util.Base64.getMimeDecoder().decode(source);
    }
}
