/*
 * Holds one text response from a password change; it has no setter.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class UserChangePassword implements Serializable {
    private String response;

    public String getResponse() {
        return response;
    }
}
