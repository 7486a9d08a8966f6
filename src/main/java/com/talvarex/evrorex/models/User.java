/*
 * Read-only user id and uuid, returned by getters whose names differ in case from the fields.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class User implements Serializable {
    private String userID;
    private String uuID;

    public String getUserId() {
        return userID;
    }

    public String getUuid() {
        return uuID;
    }
}
