/*
 * Carries one campaign record parsed from JSON by Gson. Each private field is bound to the key
 * named in its @SerializedName and marked @Expose, so it is still included when Gson is configured
 * to skip unannotated fields. Every field is a String, so flags, counts and codes all arrive as
 * text, and a key missing from the JSON leaves its field null. Being Serializable lets a parsed
 * instance be stored whole in a Bundle or Intent extra.
 */
package com.talvarex.evrorex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding
 * or removing a field changes it, and copies serialized before the change no longer read back.
 */
public class Campaigns implements Serializable {
    /**
     * The annotation value must match the JSON key exactly; the Java field name can change freely
     * as long as the annotation value stays the same.
     */
    @SerializedName("campCode")
    @Expose
    private String campCode;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("campImg")
    @Expose
    private String campImg;
    @SerializedName("campAction")
    @Expose
    private String campAction;
    @SerializedName("store")
    @Expose
    private String store;
    /**
     * Held as plain text with no format check; whatever string the JSON carries is stored
     * unchanged.
     */
    @SerializedName("uniqueTrackingId")
    @Expose
    private String uniqueTrackingId;
    /**
     * noAlerts, noViews, noSub and noClicks are Strings, so Gson's String adapter reads a JSON
     * number under these keys as its text, for example 12 becomes "12"; numeric use needs parsing.
     */
    @SerializedName("noAlerts")
    @Expose
    private String noAlerts;
    @SerializedName("noViews")
    @Expose
    private String noViews;
    @SerializedName("noSub")
    @Expose
    private String noSub;
    @SerializedName("noClicks")
    @Expose
    private String noClicks;
    @SerializedName("counCode")
    @Expose
    private String counCode;
    /**
     * newsStatus, loginStatus and later status keys are also Strings, so a JSON true arrives as
     * "true" and must be compared as text, not as a boolean.
     */
    @SerializedName("newsStatus")
    @Expose
    private String newsStatus;
    @SerializedName("loginStatus")
    @Expose
    private String loginStatus;
    @SerializedName("priority")
    @Expose
    private String priority;
    @SerializedName("actionId")
    @Expose
    private String actionId;
    /**
     * sd and ed are kept as raw strings; Gson applies no conversion to them.
     */
    @SerializedName("sd")
    @Expose
    private String sd;
    @SerializedName("ed")
    @Expose
    private String ed;
    @SerializedName("noIss")
    @Expose
    private String noIss;
    @SerializedName("lang")
    @Expose
    private String lang;
    /**
     * acceptLabel and cancelLabel are stored as given; nothing here supplies a fallback, so their
     * getters return null when the keys are absent.
     */
    @SerializedName("acceptLabel")
    @Expose
    private String acceptLabel;
    @SerializedName("cancelLabel")
    @Expose
    private String cancelLabel;
    @SerializedName("pushStatus")
    @Expose
    private String pushStatus;
    @SerializedName("goldStatus")
    @Expose
    private String goldStatus;
    /**
     * favCat and favMag close the key list; any new key needs its own annotated field here to be
     * bound.
     */
    @SerializedName("favCat")
    @Expose
    private String favCat;
    @SerializedName("favMag")
    @Expose
    private String favMag;


    /**
     * Getters and setters are plain field accessors with no defaults or validation, listed
     * alphabetically rather than in field order.
     */
    public String getAcceptLabel() {
        return acceptLabel;
    }

    public String getActionId() {
        return actionId;
    }

    public String getCampAction() {
        return campAction;
    }

    public String getCampCode() {
        return campCode;
    }

    public String getCampImg() {
        return campImg;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public String getCounCode() {
        return counCode;
    }

    public String getDescription() {
        return description;
    }

    public String getEd() {
        return ed;
    }

    public String getFavCat() {
        return favCat;
    }

    public String getFavMag() {
        return favMag;
    }

    public String getGoldStatus() {
        return goldStatus;
    }

    public String getLang() {
        return lang;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getNewsStatus() {
        return newsStatus;
    }

    public String getNoAlerts() {
        return noAlerts;
    }

    public String getNoClicks() {
        return noClicks;
    }

    public String getNoIss() {
        return noIss;
    }

    public String getNoSub() {
        return noSub;
    }

    public String getNoViews() {
        return noViews;
    }

    public String getPriority() {
        return priority;
    }

    public String getPushStatus() {
        return pushStatus;
    }

    public String getSd() {
        return sd;
    }

    public String getStore() {
        return store;
    }

    public String getTitle() {
        return title;
    }

    public String getUniqueTrackingId() {
        return uniqueTrackingId;
    }

    /**
     * Gson fills fields by reflection and does not call these setters, so logic added to a setter
     * would not run during parsing.
     */
    public void setAcceptLabel(String acceptLabel) {
        this.acceptLabel = acceptLabel;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setCampAction(String campAction) {
        this.campAction = campAction;
    }

    public void setCampCode(String campCode) {
        this.campCode = campCode;
    }

    public void setCampImg(String campImg) {
        this.campImg = campImg;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public void setCounCode(String counCode) {
        this.counCode = counCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public void setFavCat(String favCat) {
        this.favCat = favCat;
    }

    public void setFavMag(String favMag) {
        this.favMag = favMag;
    }

    public void setGoldStatus(String goldStatus) {
        this.goldStatus = goldStatus;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setNewsStatus(String newsStatus) {
        this.newsStatus = newsStatus;
    }

    public void setNoAlerts(String noAlerts) {
        this.noAlerts = noAlerts;
    }

    public void setNoClicks(String noClicks) {
        this.noClicks = noClicks;
    }

    public void setNoIss(String noIss) {
        this.noIss = noIss;
    }

    public void setNoSub(String noSub) {
        this.noSub = noSub;
    }

    public void setNoViews(String noViews) {
        this.noViews = noViews;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setPushStatus(String pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUniqueTrackingId(String uniqueTrackingId) {
        this.uniqueTrackingId = uniqueTrackingId;
    }
}
