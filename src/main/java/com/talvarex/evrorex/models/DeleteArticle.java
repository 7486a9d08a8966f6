/*
 * Mutable request body of five strings, each with a getter and a setter. A caller builds it with
 * the implicit no-argument constructor and sets uid, udid, os, vr and artid, and any field left
 * unset stays null.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** The body that removes a saved article. */
public class DeleteArticle implements Serializable {
    private String uid;
    private String udid;
    private String os;
    private String vr;
    private String artid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVr() {
        return vr;
    }

    public void setVr(String vr) {
        this.vr = vr;
    }

    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }
}
