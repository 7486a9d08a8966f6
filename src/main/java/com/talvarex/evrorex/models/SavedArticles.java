/*
 * Holds seven strings for a saved article, each defaulting to "". Three of them, is_valid,
 * is_fav_art and is_del_art, are kept as text rather than booleans.
 */
package com.talvarex.evrorex.models;

public class SavedArticles {
    /**
     * Nothing here reads or converts the flag strings. Whatever text callers store comes back
     * unchanged, so any test on these values happens at the call site and must use the same form
     * that was stored.
     */
    private String is_valid ="" ;
    private String is_fav_art ="" ;
    private String is_del_art="" ;
    /**
     * The getter and setter keep the field's name, article_is, as written.
     */
    private String article_is ="";
    private String issue_id="" ;
    private String magazine_id="" ;
    private String art_url="" ;

    public String getArt_url() {
        return art_url;
    }
    public String getArticle_is() {
        return article_is;
    }

    public String getIs_del_art() {
        return is_del_art;
    }

    public String getIs_fav_art() {
        return is_fav_art;
    }

    public String getIs_valid() {
        return is_valid;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }
    public void setArt_url(String art_url) {
        this.art_url = art_url;
    }

    public void setArticle_is(String article_is) {
        this.article_is = article_is;
    }
    public void setIs_del_art(String is_del_art) {
        this.is_del_art = is_del_art;
    }

    public void setIs_fav_art(String is_fav_art) {
        this.is_fav_art = is_fav_art;
    }

    public void setIs_valid(String is_valid) {
        this.is_valid = is_valid;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }
}
