/*
 * Holds twenty-two String fields of a user's profile and passes them between Android components in
 * two ways. As a Parcelable, the Parcel constructor and writeToParcel must walk the fields in the
 * same order. As a Serializable, Java serialization records the fields by name. Setters change one
 * field at a time with no checks, and clear nulls all of them so the same object can be reused.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/** The signed-in user as the local database keeps it; a fresh object with no user has empty fields. */
public class UserDetails implements Parcelable, Serializable {
    private String userID;
    private String uuID;
    private String usrEmail;
    private String usrFName;
    private String usrMob;
    private String usrImg;
    private String nickName;
    private String country_Code;
    private String storeID;
    private String ageRating;
    private String ageBlock;
    /**
     * The is... fields are flags kept as text; this class compares nothing, so whoever reads them
     * decides what counts as true.
     */
    private String isNewUser;
    private String isFBUser;
    private String fb_graphid;
    private String gender;
    private String year;
    private String profilePicUrl;
    /**
     * The three counts are text too: a caller that adds to one must parse it first, and a null
     * count stays null here.
     */
    private String followersCount;
    private String followingCount;
    private String likesCount;
    private String mag_gold_lst_ad_dt;
    private String isPublisher;

    /**
     * Each getter returns the field as stored: null until a setter, the Parcel constructor or
     * deserialization fills it, and null again after clear.
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUuID() {
        return uuID;
    }

    public void setUuID(String uuID) {
        this.uuID = uuID;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public void setUsrEmail(String usrEmail) {
        this.usrEmail = usrEmail;
    }

    public String getUsrFName() {
        return usrFName;
    }

    public void setUsrFName(String usrFName) {
        this.usrFName = usrFName;
    }

    public String getUsrMob() {
        return usrMob;
    }

    public void setUsrMob(String usrMob) {
        this.usrMob = usrMob;
    }

    public String getUsrImg() {
        return usrImg;
    }

    public void setUsrImg(String usrImg) {
        this.usrImg = usrImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public void setCountry_Code(String country_Code) {
        this.country_Code = country_Code;
    }

    public String getStoreID() {
        return storeID;
    }

    public void setStoreID(String storeID) {
        this.storeID = storeID;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public String getAgeBlock() {
        return ageBlock;
    }

    public void setAgeBlock(String ageBlock) {
        this.ageBlock = ageBlock;
    }

    public String getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getIsFBUser() {
        return isFBUser;
    }

    public void setIsFBUser(String isFBUser) {
        this.isFBUser = isFBUser;
    }

    public String getFb_graphid() {
        return fb_graphid;
    }

    public void setFb_graphid(String fb_graphid) {
        this.fb_graphid = fb_graphid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getMag_gold_lst_ad_dt() {
        return mag_gold_lst_ad_dt;
    }

    public void setMag_gold_lst_ad_dt(String mag_gold_lst_ad_dt) {
        this.mag_gold_lst_ad_dt = mag_gold_lst_ad_dt;
    }

    public String getIsPublisher() {
        return isPublisher;
    }

    public void setIsPublisher(String isPublisher) {
        this.isPublisher = isPublisher;
    }

    /**
     * Leaves every field null, so a new object reads the same as one after clear.
     */
    public UserDetails() {
        }

    /**
     * Reads the twenty-two strings in exactly the order writeToParcel wrote them. A Parcel carries
     * no field names, so any swap between the two lists silently puts values in the wrong fields;
     * for example, reading uuID first would give it the user ID. The constructor is protected, so
     * other code rebuilds instances from a parcel through CREATOR.
     */
    protected UserDetails(Parcel in) {
        userID = in.readString();
        uuID = in.readString();
        usrEmail = in.readString();
        usrFName = in.readString();
        usrMob = in.readString();
        usrImg = in.readString();
        nickName = in.readString();
        country_Code = in.readString();
        storeID = in.readString();
        ageRating = in.readString();
        ageBlock = in.readString();
        isNewUser = in.readString();
        isFBUser = in.readString();
        fb_graphid = in.readString();
        gender = in.readString();
        year = in.readString();
        profilePicUrl = in.readString();
        followersCount = in.readString();
        followingCount = in.readString();
        likesCount = in.readString();
        mag_gold_lst_ad_dt = in.readString();
        isPublisher = in.readString();
    }

    /**
     * Android looks up this static field by its name to rebuild a UserDetails from a Parcel, so it
     * must stay public static final and be named CREATOR.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, which is the only special content this
     * value reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so null fields come back
        // unchanged.
        dest.writeString(userID);
        dest.writeString(uuID);
        dest.writeString(usrEmail);
        dest.writeString(usrFName);
        dest.writeString(usrMob);
        dest.writeString(usrImg);
        dest.writeString(nickName);
        dest.writeString(country_Code);
        dest.writeString(storeID);
        dest.writeString(ageRating);
        dest.writeString(ageBlock);
        dest.writeString(isNewUser);
        dest.writeString(isFBUser);
        dest.writeString(fb_graphid);
        dest.writeString(gender);
        dest.writeString(year);
        dest.writeString(profilePicUrl);
        dest.writeString(followersCount);
        dest.writeString(followingCount);
        dest.writeString(likesCount);
        dest.writeString(mag_gold_lst_ad_dt);
        // isPublisher is written last and read last; a new field must go at the same place in both
        // lists and also in clear.
        dest.writeString(isPublisher);
    }

    /** Empties every field, as after signing out. */
    public void clear() {
        // Sets all twenty-two fields to null, the same state the no-argument constructor gives; a
        // field added to the class but left out here would survive clear.
        userID = null;
        uuID = null;
        usrEmail = null;
        usrFName = null;
        usrMob = null;
        usrImg = null;
        nickName = null;
        country_Code = null;
        storeID = null;
        ageRating = null;
        ageBlock = null;
        isNewUser = null;
        isFBUser = null;
        fb_graphid = null;
        gender = null;
        year = null;
        profilePicUrl = null;
        followersCount = null;
        followingCount = null;
        likesCount = null;
        mag_gold_lst_ad_dt = null;
        isPublisher = null;
    }
}
