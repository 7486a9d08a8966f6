/*
 * Holds a single status string with both getter and setter, null until set.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class DeleteBookmark implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
