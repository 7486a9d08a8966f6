/*
 * Gson maps a clip JSON object onto these fields, and code reads them only through getters, with
 * no setters. Nearly every value is kept as a String, counts and sizes included, so callers must
 * parse numbers themselves and handle null or non-numeric text.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A clip found by search, with the same keys as a clip of the clips feed. */
public class SearchClips {

    @SerializedName("image")
    private String image;
    @SerializedName("ad")
    private String ad;
    @SerializedName("magName")
    private String magName;
    @SerializedName("iid")
    private String iid;
    @SerializedName("thumb_image")
    private String thumbImage;
    @SerializedName("description")
    private String description;
    @SerializedName("mid")
    private String mid;
    /**
     * A String here, while MagHit holds the same key as an int, so the two types cannot be
     * compared directly.
     */
    @SerializedName("isGold")
    private String isGold;
    /**
     * Width and height arrive as text. An aspect ratio needs both parsed first, for example "600"
     * and "400" give 1.5, and a null or empty value has to be handled before parsing.
     */
    @SerializedName("image_width")
    private String imageWidth;
    /**
     * Likes and views are strings, so sorting or adding them needs numeric parsing, or "9" would
     * sort after "10".
     */
    @SerializedName("total_likes")
    private String totalLikes;
    @SerializedName("view")
    private String view;
    @SerializedName("image_height")
    private String imageHeight;
    @SerializedName("issue_name")
    private String issueName;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("page")
    private String page;
    @SerializedName("cid")
    private String cid;
    @SerializedName("profile_image")
    private String profileImage;
    @SerializedName("profile_thumb")
    private String profileThumb;
    @SerializedName("color_code")
    private String colorCode;
    @SerializedName("AgeRat")
    private String ageRat;
    @SerializedName("cat")
    private String cat;
    @SerializedName("lang")
    private String lang;
    @SerializedName("Con")
    private String con;
    /**
     * The only list field. It is null, not empty, when the key is missing.
     */
    @SerializedName("hashtag")
    private List<String> hashtag;
    /**
     * A primitive boolean, so a clip without isVerifiedProfile reads false. The getter boxes it
     * into a Boolean that is therefore never null.
     */
    @SerializedName("isVerifiedProfile")
    private boolean verifiedProfile;

    public String getImage() {
        return image;
    }

    public String getAd() {
        return ad;
    }

    public String getMagName() {
        return magName;
    }

    public String getIid() {
        return iid;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getDescription() {
        return description;
    }

    public String getMid() {
        return mid;
    }

    public String getIsGold() {
        return isGold;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getView() {
        return view;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPage() {
        return page;
    }

    public String getCid() {
        return cid;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileThumb() {
        return profileThumb;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getAgeRat() {
        return ageRat;
    }

    public String getCat() {
        return cat;
    }

    public String getLang() {
        return lang;
    }

    public String getCon() {
        return con;
    }

    public List<String> getHashtag() {
        return hashtag;
    }

    public Boolean getVerifiedProfile() {
        return verifiedProfile;
    }
}
