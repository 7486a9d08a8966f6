/*
 * Holds a status string and a message string, both read through getters, with no setters.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GoldLiteResult implements Serializable {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
