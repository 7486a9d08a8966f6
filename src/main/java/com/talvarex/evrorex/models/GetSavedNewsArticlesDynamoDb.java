/*
 * Plain holder for one saved news article record: nine string fields, each with a getter and
 * setter that read or replace it directly. Nothing is parsed or checked, so dates, ids and the
 * thumbnail and link values stay in whatever string form the caller supplies. Any field that is
 * never set reads back as null.
 */
package com.talvarex.evrorex.models;

public class GetSavedNewsArticlesDynamoDb {

    private String addeddate;
    private String date;
    private String device;
    /**
     * Snake-case field names such as short_desc and src_name carry over into the accessor names,
     * so getShort_desc and setSrc_name match these fields exactly.
     */
    private String short_desc;
    private String src_name;
    private String srcid;
    private String thumb;
    private String uid;
    private String url;

    public String getAddeddate() {
        return addeddate;
    }

    public String getDate() {
        return date;
    }

    public String getDevice() {
        return device;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getSrc_name() {
        return src_name;
    }

    public String getSrcid() {
        return srcid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAddeddate(String addeddate) {
        this.addeddate = addeddate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public void setSrc_name(String src_name) {
        this.src_name = src_name;
    }

    public void setSrcid(String srcid) {
        this.srcid = srcid;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
