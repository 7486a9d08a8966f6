package com.talvarex.evrorex.hawk;

/**
 * Turns stored strings into their encrypted form and back. decrypt must reverse encrypt for the
 * same key, init reports readiness, and failures are thrown to the caller.
 */
public interface Encryption {

    /**
     * Do initialization part like choose secret key or initialize cipher, everything you need.
     */
    boolean init();

    /**
     * Convert string content to any string value.
     * @param value your content string, wether it primitive string or json string.
     * @throws Exception if encryption element is throwing exception we are just throw it
     */
    String encrypt(String key, String value) throws Exception;

    /**
     * Convert you string from encrypt output.
     * @param value your content string, wether it primitive string or json string.
     * @throws Exception if encryption element is throwing exception we are just throw it
     */
    String decrypt(String key, String value) throws Exception;
}
