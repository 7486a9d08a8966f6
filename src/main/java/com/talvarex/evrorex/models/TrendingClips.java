/*
 * Describes one clip by mid, iid, magazine name, issue name, image and page. mid, magName and
 * image can be replaced, while iid, issue_name and page are read-only. page is text, so a numeric
 * page must be parsed.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class TrendingClips implements Serializable {
    private String mid;
    private String iid;
    private String magName;
    private String issue_name;
    private String image;
    private String page;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIid() {
        return iid;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getIssue_name() {
        return issue_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPage() {
        return page;
    }
}
