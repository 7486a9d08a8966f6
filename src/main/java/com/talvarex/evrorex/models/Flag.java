/*
 * Read-only pair of flag and msg strings, null unless deserialization fills them.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Flag implements Serializable {
    private String flag;
    private String msg;

    public String getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
