/*
 * Describes how an issue is shared. It holds a status, a country and post text that are read-only,
 * together with a share method code, a share URL and a screenshot Uri that callers set. shareBy is
 * an int that starts at 0 until setShareBy is called.
 */
package com.talvarex.evrorex.models;

import android.net.Uri;

import java.io.Serializable;

public class IssueSharingProperty implements Serializable {
    private String status;
    private String country;
    private String post;
    private int shareBy;
    private String shareUrl;
    /**
     * An android.net.Uri, the only field here that is not a String or a number.
     */
    private Uri screenShotUri;

    public String getStatus() {
        return status;
    }

    public String getCountry() {
        return country;
    }

    public String getPost() {
        return post;
    }

    public int getShareBy() {
        return shareBy;
    }

    public void setShareBy(int shareBy) {
        this.shareBy = shareBy;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Uri getScreenShotUri() {
        return screenShotUri;
    }

    public void setScreenShotUri(Uri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }
}
