/*
 * A status string plus a list of entries, each pairing a Mid with a lud string. No field has a
 * setter, so values arrive only by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class MyFavourite implements Serializable {
    private String status;
    private List<Msg> msg;

    public String getStatus() {
        return status;
    }

    public List<Msg> getMsg() {
        return msg;
    }

    /**
     * Static, so an entry needs no outer MyFavourite and serializes on its own.
     */
    public static class Msg implements Serializable {
        private Mid mid;
        private String lud;

        public Mid getMid() {
            return mid;
        }

        public String getLud() {
            return lud;
        }
    }
}
