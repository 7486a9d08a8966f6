/*
 * Gson model of one article search hit: each field maps to the JSON key named in its
 * SerializedName annotation. Expose marks every field, so a Gson instance set to include only
 * exposed fields still reads all of them. Numeric keys such as date, magid and pageno are held as
 * ints, so a fractional or out-of-range JSON number fails parsing, and absent keys leave 0 or
 * null. Serializable lets a hit go through standard Java serialization, which also requires every
 * nested object, such as HighlightResult, to be Serializable.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class ArticleHit implements Serializable{
    /**
     * agegroup is explicitly initialised to null, so a hit whose JSON lacks the key returns null
     * from getAgegroup, not an empty list; entity1 behaves the same way.
     */
    @SerializedName("agegroup")
    @Expose
    private List<Integer> agegroup = null;
    @SerializedName("agerate")
    @Expose
    private int agerate;
    /**
     * app_type, canon_url, time_read and total_pages are snake case in JSON but camel case in
     * Java, and only the SerializedName values link the two. If an annotation value is changed,
     * that key is ignored and the field stays at 0 or null.
     */
    @SerializedName("app_type")
    @Expose
    private int appType;
    @SerializedName("canon_url")
    @Expose
    private String canonUrl;
    @SerializedName("cat")
    @Expose
    private String cat;
    @SerializedName("con")
    @Expose
    private String con;
    /**
     * date is a plain int, so it holds whatever whole number the JSON sends; no unit or time zone
     * is applied here.
     */
    @SerializedName("date")
    @Expose
    private int date;
    @SerializedName("entity1")
    @Expose
    private List<String> entity1 = null;
    @SerializedName("gender")
    @Expose
    private int gender;
    /**
     * The JSON key carries a leading underscore and holds a nested object, which Gson builds as a
     * HighlightResult; it stays null when the key is missing.
     */
    @SerializedName("_highlightResult")
    @Expose
    private HighlightResult highlightResult;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("isrecommend")
    @Expose
    private int isrecommend;
    @SerializedName("issueid")
    @Expose
    private int issueid;
    @SerializedName("issuename")
    @Expose
    private String issuename;
    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("magid")
    @Expose
    private int magid;
    @SerializedName("magname")
    @Expose
    private String magname;
    @SerializedName("magrate")
    @Expose
    private int magrate;
    /**
     * objectID is kept as a string, unlike the numeric ids magid, issueid and storeid, so
     * non-numeric values are accepted here.
     */
    @SerializedName("objectID")
    @Expose
    private String objectID;
    @SerializedName("pageno")
    @Expose
    private int pageno;
    @SerializedName("shortdesc")
    @Expose
    private String shortdesc;
    @SerializedName("storeid")
    @Expose
    private int storeid;
    @SerializedName("time_read")
    @Expose
    private int timeRead;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("total_pages")
    @Expose
    private int totalPages;


    /**
     * List getters return the stored references themselves, so changes made through them alter
     * this hit.
     */
    public List<Integer> getAgegroup() {
        return agegroup;
    }

    public int getAgerate() {
        return agerate;
    }

    public int getAppType() {
        return appType;
    }

    public String getCanonUrl() {
        return canonUrl;
    }

    public String getCat() {
        return cat;
    }

    public String getCon() {
        return con;
    }

    public int getDate() {
        return date;
    }

    public List<String> getEntity1() {
        return entity1;
    }

    public int getGender() {
        return gender;
    }

    public HighlightResult getHighlightResult() {
        return highlightResult;
    }

    public String getImage() {
        return image;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public int getIssueid() {
        return issueid;
    }

    public String getIssuename() {
        return issuename;
    }

    public String getLang() {
        return lang;
    }

    public int getMagid() {
        return magid;
    }

    public String getMagname() {
        return magname;
    }

    public int getMagrate() {
        return magrate;
    }

    public String getObjectID() {
        return objectID;
    }

    public int getPageno() {
        return pageno;
    }

    public String getShortdesc() {
        return shortdesc;
    }

    public int getStoreid() {
        return storeid;
    }

    public int getTimeRead() {
        return timeRead;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Setters store values as given without checks, so null lists and negative numbers are
     * accepted unchanged.
     */
    public void setAgegroup(List<Integer> agegroup) {
        this.agegroup = agegroup;
    }

    public void setAgerate(int agerate) {
        this.agerate = agerate;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setCanonUrl(String canonUrl) {
        this.canonUrl = canonUrl;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setEntity1(List<String> entity1) {
        this.entity1 = entity1;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHighlightResult(HighlightResult highlightResult) {
        this.highlightResult = highlightResult;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public void setIssueid(int issueid) {
        this.issueid = issueid;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMagid(int magid) {
        this.magid = magid;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setMagrate(int magrate) {
        this.magrate = magrate;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public void setShortdesc(String shortdesc) {
        this.shortdesc = shortdesc;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public void setTimeRead(int timeRead) {
        this.timeRead = timeRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
