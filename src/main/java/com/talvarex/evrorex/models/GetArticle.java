/*
 * Holds one article as mostly string fields, plus an array of Prefimgshoppable, a map of such
 * arrays, a voice list and a hasSchema flag. Many fields have near-twins, such as shortDesc,
 * short_desc and sDesc, or articleID and artid. Each is a separate field with its own getter, and
 * nothing here copies one into another, so a caller must read the spelling that was filled. Only
 * 23 of the 47 fields have setters; the rest get values only from deserialization or reflection.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A full article as the article service returns it, with the fields the readers and saved lists use. */
public class GetArticle implements Serializable {
    private String articleID;
    private String magazineID;
    private String issueID;
    private String magazineName;
    private String issueName;
    private String title;
    private String shortDesc;
    /**
     * short_desc, shortDesc and sDesc are three independent fields. Setting one leaves the others
     * as they were, so a reader must use the getter matching the field that was filled.
     */
    private String short_desc;
    private String sDesc;
    /**
     * articleContent and content are likewise independent, each with its own setter.
     */
    private String articleContent;
    private String content;
    private String author;
    private String magzByline;
    private String magzTitle;
    private String magCat;
    private String coverImage;
    private String artCover;
    private String artUrl;
    private String url;
    private String thumb;
    /**
     * prefImg and prefimg differ only in case and are separate fields with getters only.
     * prefimgwidth and prefimgheight are strings, so sizing code has to parse them.
     */
    private String prefImg;
    private String prefimg;
    private String prefimgwidth;
    private String prefimgheight;
    private String shoppable;
    private String isFree;
    private String keywords;
    /**
     * langcode and langCode are separate fields with separate setters. Neither getter falls back
     * to the other, so one can be null while the other is set.
     */
    private String langcode;
    private String langCode;
    private String start;
    private String country;
    private String aType;
    private String pgno;
    /**
     * artid, magid, issueid, issuename and magname sit beside articleID, magazineID, issueID,
     * issueName and magazineName as independent fields, so each pair must be set separately.
     */
    private String artid;
    private String magid;
    private String issueid;
    private String issuename;
    private String magname;
    private String time_read;
    private String base_img;
    private String itemId;
    private String isRead;
    private String utm_ID;
    /**
     * getPrefimgshoppable hands back this array itself, so writes into it change the article.
     */
    private Prefimgshoppable[] prefimgshoppable;
    /**
     * Maps a string key to Prefimgshoppable arrays; its getter returns the map and its arrays with
     * no copy.
     */
    private Map<String, Prefimgshoppable[]> otherimgshoppable;
    private List<String> voiceList;
    /**
     * False on a new instance until setHasSchema(true) runs or deserialization sets it.
     */
    private boolean hasSchema;

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getMagazineID() {
        return magazineID;
    }

    public void setMagazineID(String magazineID) {
        this.magazineID = magazineID;
    }

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    /**
     * The accessors keep the field's lower-case s, so they are getsDesc and setsDesc, not
     * getSDesc.
     */
    public String getsDesc() {
        return sDesc;
    }

    public void setsDesc(String sDesc) {
        this.sDesc = sDesc;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public String getMagzByline() {
        return magzByline;
    }

    public String getMagzTitle() {
        return magzTitle;
    }

    public String getMagCat() {
        return magCat;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getArtCover() {
        return artCover;
    }

    public String getArtUrl() {
        return artUrl;
    }

    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPrefImg() {
        return prefImg;
    }

    public String getPrefimg() {
        return prefimg;
    }

    public String getPrefimgwidth() {
        return prefimgwidth;
    }

    public String getPrefimgheight() {
        return prefimgheight;
    }

    public String getShoppable() {
        return shoppable;
    }

    public String getIsFree() {
        return isFree;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLangcode() {
        return langcode;
    }

    public void setLangcode(String langcode) {
        this.langcode = langcode;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getStart() {
        return start;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Keeps the field name aType as is, giving getaType with a lower-case a.
     */
    public String getaType() {
        return aType;
    }

    public String getPgno() {
        return pgno;
    }

    public String getArtid() {
        return artid;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public String getMagid() {
        return magid;
    }

    public void setMagid(String magid) {
        this.magid = magid;
    }

    public String getIssueid() {
        return issueid;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public String getIssuename() {
        return issuename;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public String getMagname() {
        return magname;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public String getTime_read() {
        return time_read;
    }

    public String getBase_img() {
        return base_img;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * isRead is a String, so readers compare its text rather than test a boolean.
     */
    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUtm_ID() {
        return utm_ID;
    }

    public Prefimgshoppable[] getPrefimgshoppable() {
        return prefimgshoppable;
    }

    public Map<String, Prefimgshoppable[]> getOtherimgshoppable() {
        return otherimgshoppable;
    }

    /**
     * Returns the list itself, or null when the field was never filled.
     */
    public List<String> getVoiceList() {
        return voiceList;
    }

    public boolean isHasSchema() {
        return hasSchema;
    }

    public void setHasSchema(boolean hasSchema) {
        this.hasSchema = hasSchema;
    }
}
