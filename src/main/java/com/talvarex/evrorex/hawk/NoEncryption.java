/*
 * Implements Encryption with Base64 only: encrypt encodes the value's bytes and decrypt decodes
 * them, using the platform default charset. The salt is ignored and init always reports success.
 */
package com.talvarex.evrorex.hawk;

import android.util.Base64;

public class NoEncryption implements Encryption {

    byte[] decodeBase64(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }

    @Override
    public String decrypt(final String salt, final String value) throws Exception {
        return new String(decodeBase64(value));
    }

    @Override
    public String encrypt(final String salt, final String value) throws Exception {
        return encodeBase64(value.getBytes());
    }

    @Override
    public boolean init() {
        return true;
    }

    String encodeBase64(byte[] input) {
        // Base64.DEFAULT wraps long output with line breaks, which decode accepts on the way back.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }
}
