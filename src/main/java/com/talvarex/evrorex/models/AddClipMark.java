/*
 * Reply with status, msg and clip_id as strings, each with a getter and setter, and Serializable
 * so it can be passed whole.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class AddClipMark implements Serializable {
    private String status;
    private String msg;
    /**
     * clip_id stays null unless the reply or a caller sets it, so callers must check it before
     * use.
     */
    private String clip_id;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClip_id() {
        return clip_id;
    }

    public void setClip_id(String clip_id) {
        this.clip_id = clip_id;
    }
}
