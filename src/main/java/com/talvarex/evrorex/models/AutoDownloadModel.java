/*
 * Holds three String values, status, msg and autoDown, which stay null until set, and prints them
 * in toString as quoted values.
 */
package com.talvarex.evrorex.models;

public class AutoDownloadModel {

    private String status;
    private String  msg;
    private String autoDown;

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

    public String getAutoDown() {
        return autoDown;
    }

    public void setAutoDown(String autoDown) {
        this.autoDown = autoDown;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example status='null'.
        return "AutoDownloadModel{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", autoDown='" + autoDown + '\'' +
                '}';
    }
}
