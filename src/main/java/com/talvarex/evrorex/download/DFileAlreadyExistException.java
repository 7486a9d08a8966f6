/*
 * DFileException subtype with only a message, so getExtra returns null for it.
 */
package com.talvarex.evrorex.download;

public class DFileAlreadyExistException extends DFileException {
    private static final long serialVersionUID = 1L;

    public DFileAlreadyExistException(String message) {
        super(message);
    }
}
