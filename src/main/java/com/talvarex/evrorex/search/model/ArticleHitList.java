/*
 * Serializable holder for an article entry in which every value, including ids, page numbers,
 * dates and counts, is kept as a string. No parsing or range check happens here, and unset fields
 * read back as null. The one exception is flag, an int that starts at 0. The accessors read and
 * replace fields directly, and toString lists all twenty fields, with flag last, for logging.
 */
package com.talvarex.evrorex.search.model;

import java.io.Serializable;

public class ArticleHitList implements Serializable {
      
    private String url;
    private String magid;
    private String issueid;
    private String issuename;

    private String artid;
    /**
     * pgno, like totalPages and time_read, is a string, so any comparison or arithmetic on it
     * needs parsing, and that parsing must handle null or non-numeric text.
     */
    private String pgno;
    private String articletype;
    private String magcat;
    private String title;
    private String short_desc;
    private String thumb;
    private String format;
    private String date;
    private String magname;
    /**
     * aType is a separate field from articletype; each has its own accessors and both appear in
     * toString.
     */
    private String aType;

    private String agerate;
    private String language;
    private String time_read;
    private String totalPages;


    /**
     * flag is the only primitive field, so it reads 0 rather than null until it is set.
     */
    private int flag = 0;

    public String getAgerate() {
        return agerate;
    }

    public String getArticletype() {
        return articletype;
    }

    public String getArtid() {
        return artid;
    }

    public String getDate() {
        return date;
    }

    public int getFlag() {
        return flag;
    }

    public String getFormat() {
        return format;
    }

    public String getIssueid() {
        return issueid;
    }

    public String getIssuename() {
        return issuename;
    }

    public String getLanguage() {
        return language;
    }

    public String getMagcat() {
        return magcat;
    }

    public String getMagid() {
        return magid;
    }

    public String getMagname() {
        return magname;
    }

    public String getPgno() {
        return pgno;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTime_read() {
        return time_read;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public String getUrl() {
        return url;
    }

    public String getaType() {
        return aType;
    }

    /**
     * Setters apply no validation: a value such as "12" is stored as the text "12", and null is
     * stored as null.
     */
    public void setAgerate(String agerate) {
        this.agerate = agerate;
    }

    public void setArticletype(String articletype) {
        this.articletype = articletype;
    }

    public void setArtid(String artid) {
        this.artid = artid;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public void setIssuename(String issuename) {
        this.issuename = issuename;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMagcat(String magcat) {
        this.magcat = magcat;
    }

    public void setMagid(String magid) {
        this.magid = magid;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setPgno(String pgno) {
        this.pgno = pgno;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTime_read(String time_read) {
        this.time_read = time_read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setaType(String aType) {
        this.aType = aType;
    }

    /**
     * Each string is wrapped in single quotes, so a null field prints as 'null'; flag is printed
     * bare, for example flag=0.
     */
    @Override
    public String toString() {
        return "ArticleHitList{" +
                "url='" + url + '\'' +
                ", magid='" + magid + '\'' +
                ", issueid='" + issueid + '\'' +
                ", issuename='" + issuename + '\'' +
                ", artid='" + artid + '\'' +
                ", pgno='" + pgno + '\'' +
                ", articletype='" + articletype + '\'' +
                ", magcat='" + magcat + '\'' +
                ", title='" + title + '\'' +
                ", short_desc='" + short_desc + '\'' +
                ", thumb='" + thumb + '\'' +
                ", format='" + format + '\'' +
                ", date='" + date + '\'' +
                ", magname='" + magname + '\'' +
                ", aType='" + aType + '\'' +
                ", agerate='" + agerate + '\'' +
                ", language='" + language + '\'' +
                ", time_read='" + time_read + '\'' +
                ", totalPages='" + totalPages + '\'' +
                ", flag=" + flag +
                '}';
    }
}
