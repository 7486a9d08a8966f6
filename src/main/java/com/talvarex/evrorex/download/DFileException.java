/*
 * Checked exception that can carry, besides its message, an optional extra string.
 */
package com.talvarex.evrorex.download;

public class DFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public DFileException(String message) {
        super(message);
    }

    /**
     * Stays null when the one-argument constructor is used.
     */
    private String mExtra;

    public String getExtra() {
        return mExtra;
    }

    public DFileException(String message, String extra) {
        super(message);
        mExtra = extra;
    }
}
