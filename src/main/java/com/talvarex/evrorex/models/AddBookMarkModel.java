/*
 * Reply holding a status string and a nested Msg object with the stored bookmark's id. The outer
 * class has setters, but Msg exposes its id through a getter only.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class AddBookMarkModel implements Serializable {
    private String status;
    /**
     * msg is an object, not text, so a null msg must be checked before calling getId on it.
     */
    private Msg msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    /** The bookmark the server stored: its id. */
    public static class Msg implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
