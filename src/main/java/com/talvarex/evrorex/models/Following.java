/*
 * Read-only record of five strings: status, msg, title, content and shortDesc. With no setters, an
 * instance made with new returns null from every getter.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class Following implements Serializable {
    private String status;
    private String msg;
    private String title;
    private String content;
    private String shortDesc;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShortDesc() {
        return shortDesc;
    }
}
