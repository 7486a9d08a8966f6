/*
 * Read-only uid, keyword and adate strings; with no setters they come only from deserialization or
 * reflection.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetFollowing implements Serializable {
    private String uid;
    private String keyword;
    private String adate;

    public String getUid() {
        return uid;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getAdate() {
        return adate;
    }
}
