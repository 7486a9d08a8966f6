/*
 * Carries up to twenty String parameters for a request, each with a plain getter and setter and no
 * logic between them. Nothing is required or defaulted: a fresh object has every field null, and a
 * caller sets only the ones its call uses. Java serialization records fields by name, so renaming
 * a field changes the serialized form.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** The request body of the user-data calls: who asks (uid, udid, os, vr) and what about. */
public class UserId implements Serializable {
    private String uid;
    private String udid;
    private String os;
    private String vr;
    /**
     * From dev down, the fields carry the subject of a call; no field depends on another, so
     * setting one never changes the rest.
     */
    private String dev;
    private String id;
    private String mid;
    private String iss_id;
    private String cid;
    private String ad;
    /**
     * page and pi hold numbers as text: a caller turns an int into a String, for example page 2 as
     * "2", and nothing here checks the value.
     */
    private String page;
    private String pi;
    private String lud;
    private String lang;
    /**
     * keyword is stored as given, with no trimming or encoding.
     */
    private String keyword;
    private String type;
    private String selected;
    private String it;
    private String ft;
    private String tit;

    /**
     * Getters return exactly what the setter stored, null included; setters overwrite without
     * checks, so an empty string and null stay distinct.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVr() {
        return vr;
    }

    public void setVr(String vr) {
        this.vr = vr;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIss_id() {
        return iss_id;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public String getLud() {
        return lud;
    }

    public void setLud(String lud) {
        this.lud = lud;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getIt() {
        return it;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }
}
