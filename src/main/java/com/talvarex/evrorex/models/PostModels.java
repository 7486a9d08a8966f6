package com.talvarex.evrorex.models;

import java.io.Serializable;

public class PostModels implements Serializable {
    private String status;
    private String country;
    private String post;
    private String shareBy;
    private String screenShotUri;
    private String shareUrl;

    public String getStatus() {
        return status;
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
