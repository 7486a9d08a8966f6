/*
 * Read-only holder of four strings with getters only. time and limit are kept as text, so callers
 * parse them before any numeric use.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class GetLiveNotification implements Serializable {
    private String bn;
    private String sel;
    private String time;
    private String limit;

    public String getBn() {
        return bn;
    }

    public String getSel() {
        return sel;
    }

    public String getTime() {
        return time;
    }

    public String getLimit() {
        return limit;
    }
}
