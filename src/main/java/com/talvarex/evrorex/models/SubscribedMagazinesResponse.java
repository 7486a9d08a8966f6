/*
 * Read-only response pairing a status string with a list of SubscribedMagazines, both null unless
 * filled by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class SubscribedMagazinesResponse implements Serializable {
    private String status;
    private List<SubscribedMagazines> msg;

    public String getStatus() {
        return status;
    }

    public List<SubscribedMagazines> getMsg() {
        return msg;
    }
}
