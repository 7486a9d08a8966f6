/*
 * Describes one user with status, id, name and image as read-only strings. isfollow is the only
 * settable field, so follow state can be flipped in place, and it is text rather than a boolean.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class TopUserModel implements Serializable {
    private String status;
    private String usrid;
    private String name;
    private String image;
    private String isfollow;

    public String getStatus() {
        return status;
    }

    public String getUsrid() {
        return usrid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }
}
