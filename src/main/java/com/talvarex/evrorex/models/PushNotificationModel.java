/*
 * Carries one notification: its id, title, message, type, media, pd, ed and data strings, a read
 * status and a map of extra string data. readStatus is the only field with a setter, so it is the
 * one value that can change after the object is filled.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.Map;

public class PushNotificationModel implements Serializable {
    private String uniqId;
    private String title;
    private String message;
    private String type;
    private String media;
    private String pd;
    private String ed;
    private String data;
    private String readStatus;
    /**
     * Java serialization of the model needs the runtime map to be serializable as well.
     */
    private Map<String, String> remoteDataMap;

    public String getUniqId() {
        return uniqId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getMedia() {
        return media;
    }

    public String getPd() {
        return pd;
    }

    public String getEd() {
        return ed;
    }

    public String getData() {
        return data;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public Map<String, String> getRemoteDataMap() {
        return remoteDataMap;
    }
}
