/*
 * Checked IOException subtype for reporting a stream integrity failure through the usual I/O error
 * path; its constructors only pass message and cause upward.
 */
package com.talvarex.evrorex.jncrypt;

import java.io.IOException;

public class StreamIntegrityException extends IOException {
  private static final long serialVersionUID = 1L;

  public StreamIntegrityException() {
    super();
  }

  public StreamIntegrityException(String message) {
    super(message);
  }

  public StreamIntegrityException(Throwable cause) {
    super(cause);
  }

  public StreamIntegrityException(String message, Throwable cause) {
    super(message, cause);
  }
}
