/*
 * Carries nineteen string values, each with a plain getter and setter, and none of them is
 * validated or converted. toString renders all of them for logging. There is no explicit
 * constructor, so the implicit no-argument one leaves every field null until a setter runs. The
 * getters and setters are listed alphabetically, while toString follows declaration order.
 */
package com.talvarex.evrorex.models;

public class CheckSync {

    /**
     * Values that look numeric, such as following_count, followers_count and total_likes, are kept
     * as strings, so a caller must parse them. Integer.parseInt on an unset (null) field throws
     * NumberFormatException.
     */
    private String tbl_live_follow,my_interest,bookmark_date,mag_gold,my_favourite,tbl_article,ad,mag_subs,my_clips,user_issue,uid,profile_path,following_count,followers_count,total_likes,isGoldAd,age_rating,mg_google_trial,mg_apple_trial;

    @Override
    public String toString() {
        // Wraps each value in single quotes without escaping. An unset field prints as uid='null',
        // which looks the same as the literal string "null". A value that contains a quote is
        // printed as is.
        return "CheckSync{" +
                "tbl_live_follow='" + tbl_live_follow + '\'' +
                ", my_interest='" + my_interest + '\'' +
                ", bookmark_date='" + bookmark_date + '\'' +
                ", mag_gold='" + mag_gold + '\'' +
                ", my_favourite='" + my_favourite + '\'' +
                ", tbl_article='" + tbl_article + '\'' +
                ", ad='" + ad + '\'' +
                ", mag_subs='" + mag_subs + '\'' +
                ", my_clips='" + my_clips + '\'' +
                ", user_issue='" + user_issue + '\'' +
                ", uid='" + uid + '\'' +
                ", profile_path='" + profile_path + '\'' +
                ", following_count='" + following_count + '\'' +
                ", followers_count='" + followers_count + '\'' +
                ", total_likes='" + total_likes + '\'' +
                ", isGoldAd='" + isGoldAd + '\'' +
                ", age_rating='" + age_rating + '\'' +
                ", mg_google_trial='" + mg_google_trial + '\'' +
                ", mg_apple_trial='" + mg_apple_trial + '\'' +
                '}';
    }

    public String getAd() {
        return ad;
    }

    public String getAge_rating() {
        return age_rating;
    }

    public String getBookmark_date() {
        return bookmark_date;
    }

    /**
     * Returns the raw string, so a value such as "12" must be parsed by the caller before any
     * arithmetic.
     */
    public String getFollowers_count() {
        return followers_count;
    }

    public String getFollowing_count() {
        return following_count;
    }

    /**
     * Returns the stored string unchanged. No boolean conversion happens here, so a caller
     * comparing it must match the exact text it was set with.
     */
    public String getIsGoldAd() {
        return isGoldAd;
    }

    public String getMag_gold() {
        return mag_gold;
    }

    public String getMag_subs() {
        return mag_subs;
    }

    public String getMg_apple_trial() {
        return mg_apple_trial;
    }

    public String getMg_google_trial() {
        return mg_google_trial;
    }

    public String getMy_clips() {
        return my_clips;
    }

    public String getMy_favourite() {
        return my_favourite;
    }

    public String getMy_interest() {
        return my_interest;
    }

    public String getProfile_path() {
        return profile_path;
    }

    public String getTbl_article() {
        return tbl_article;
    }

    public String getTbl_live_follow() {
        return tbl_live_follow;
    }

    public String getTotal_likes() {
        return total_likes;
    }

    public String getUid() {
        return uid;
    }

    public String getUser_issue() {
        return user_issue;
    }

    /**
     * Each setter stores whatever it receives, including null or an empty string, and later
     * getters and toString show that value directly.
     */
    public void setAd(String ad) {
        this.ad = ad;
    }

    public void setAge_rating(String age_rating) {
        this.age_rating = age_rating;
    }

    public void setBookmark_date(String bookmark_date) {
        this.bookmark_date = bookmark_date;
    }

    public void setFollowers_count(String followers_count) {
        this.followers_count = followers_count;
    }

    public void setFollowing_count(String following_count) {
        this.following_count = following_count;
    }

    public void setIsGoldAd(String isGoldAd) {
        this.isGoldAd = isGoldAd;
    }

    public void setMag_gold(String mag_gold) {
        this.mag_gold = mag_gold;
    }

    public void setMag_subs(String mag_subs) {
        this.mag_subs = mag_subs;
    }

    public void setMg_apple_trial(String mg_apple_trial) {
        this.mg_apple_trial = mg_apple_trial;
    }

    public void setMg_google_trial(String mg_google_trial) {
        this.mg_google_trial = mg_google_trial;
    }

    public void setMy_clips(String my_clips) {
        this.my_clips = my_clips;
    }

    public void setMy_favourite(String my_favourite) {
        this.my_favourite = my_favourite;
    }

    public void setMy_interest(String my_interest) {
        this.my_interest = my_interest;
    }

    public void setProfile_path(String profile_path) {
        this.profile_path = profile_path;
    }

    public void setTbl_article(String tbl_article) {
        this.tbl_article = tbl_article;
    }

    public void setTbl_live_follow(String tbl_live_follow) {
        this.tbl_live_follow = tbl_live_follow;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    /**
     * Replaces uid without any check. The old value is lost, and no other field in this object
     * depends on it.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_issue(String user_issue) {
        this.user_issue = user_issue;
    }

}
