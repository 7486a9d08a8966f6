/*
 * Holds one status string, read through getStatus and never set here.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class ChangeDevice implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }
}
