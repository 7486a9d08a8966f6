/*
 * Read-only reply of a status string and a list of nested Msg records; getMsg returns the stored
 * list, or null if it was never filled.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetClippings implements Serializable {
    private String status;
    private List<Msg> msg;

    public String getStatus() {
        return status;
    }

    public List<Msg> getMsg() {
        return msg;
    }

    /**
     * Msg has the same eight string fields as Clippings, uid through status, but no setters and no
     * Parcelable support. Putting one into a Clippings therefore means copying each value through
     * the Clippings setters.
     */
    public static class Msg implements Serializable {
        private String uid;
        private String mid;
        private String iid;
        private String cid;
        private String page;
        private String ad;
        private String notes;
        private String status;

        public String getUid() {
            return uid;
        }

        public String getMid() {
            return mid;
        }

        public String getIid() {
            return iid;
        }

        public String getCid() {
            return cid;
        }

        public String getPage() {
            return page;
        }

        public String getAd() {
            return ad;
        }

        public String getNotes() {
            return notes;
        }

        public String getStatus() {
            return status;
        }
    }
}
