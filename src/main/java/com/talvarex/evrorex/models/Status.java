/*
 * Read-only status, statusCode and resolution strings. The code is text, so any numeric check must
 * parse it first.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Status implements Serializable {
    private String status;
    private String statusCode;
    private String resolution;

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getResolution() {
        return resolution;
    }
}
