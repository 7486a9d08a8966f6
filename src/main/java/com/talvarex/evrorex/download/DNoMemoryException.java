/*
 * Message-only DFileException subtype; getExtra always returns null for it.
 */
package com.talvarex.evrorex.download;

public class DNoMemoryException extends DFileException {
    private static final long serialVersionUID = 1L;

    public DNoMemoryException(String message) {
        super(message);
    }

}
