/*
 * Pairs a status string with a list of Bookmarks; with no setters, only deserialization or
 * reflection can fill either field.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class BookMarksResponse implements Serializable {
    private String status;
    private List<Bookmarks> msg;

    public String getStatus() {
        return status;
    }

    public List<Bookmarks> getMsg() {
        return msg;
    }
}
