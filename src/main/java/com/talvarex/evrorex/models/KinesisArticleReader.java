/*
 * Collects one article-reading record field by field: magazine, issue, article and category ids,
 * the title and magazine name, language code and name, date parts, read duration, read type, flip
 * and page counts, and the article's position. Every field has a getter and a setter, and none has
 * a default, so the strings read null and the numbers 0 until set. The flip and page counts are
 * strings rather than numbers, so their format is whatever the caller supplies.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** One article read, queued for the reading stats stream. */
public class KinesisArticleReader implements Serializable {
    private String mid;
    private String issid;
    private String articleid;
    private String catid;
    private String articleTitle;
    private String magazineName;
    private String langCode;
    private String langName;
    /**
     * date, datetime, month and year are not derived from each other here; each needs its own
     * setter call, so they can disagree if they are filled from different moments.
     */
    private String date;
    private String datetime;
    private String month;
    private String year;
    /**
     * The only long field; this class stores it exactly as passed and applies no unit conversion.
     */
    private long duration;
    private String readtype;
    private String numofflips;
    private String numofpages;
    /**
     * Defaults to 0, so a position that was never set cannot be told apart from position 0.
     */
    private int articlePosition;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIssid() {
        return issid;
    }

    public void setIssid(String issid) {
        this.issid = issid;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getReadtype() {
        return readtype;
    }

    public void setReadtype(String readtype) {
        this.readtype = readtype;
    }

    public String getNumofflips() {
        return numofflips;
    }

    public void setNumofflips(String numofflips) {
        this.numofflips = numofflips;
    }

    public String getNumofpages() {
        return numofpages;
    }

    public void setNumofpages(String numofpages) {
        this.numofpages = numofpages;
    }

    public int getArticlePosition() {
        return articlePosition;
    }

    public void setArticlePosition(int articlePosition) {
        this.articlePosition = articlePosition;
    }
}
