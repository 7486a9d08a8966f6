/*
 * Result of a user action. status, statuscode, likecount, country, post and shareBy are read-only,
 * and the two share fields are settable. likecount is text, so an updated count must be parsed,
 * and shareUrl can be set but has no getter here.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class UserAction implements Serializable {
    private String status;
    private String statuscode;
    private String likecount;
    private String country;
    private String post;
    private String shareBy;
    private String screenShotUri;
    private String shareUrl;

    public String getStatus() {
        return status;
    }

    public String getStatuscode() {
        return statuscode;
    }

    public String getLikecount() {
        return likecount;
    }

    public String getCountry() {
        return country;
    }

    public String getPost() {
        return post;
    }

    public String getShareBy() {
        return shareBy;
    }

    public String getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(String screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
