/*
 * Read-only uid, selected and lud strings. selected is text, not a boolean, so callers compare its
 * string value.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetInterest implements Serializable {
    private String uid;
    private String selected;
    private String lud;

    public String getUid() {
        return uid;
    }

    public String getSelected() {
        return selected;
    }

    public String getLud() {
        return lud;
    }
}
