/*
 * Holds one magazine's catalogue record, almost every field as a string, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes 39 string fields in a fixed
 * order, and the protected Parcel constructor, reached through CREATOR, reads them back in exactly
 * that order. A field added, removed or moved in one must therefore be changed at the same
 * position in the other. isClipAvailable and otherEditions are outside that sequence, so a copy
 * rebuilt from a Parcel has isClipAvailable at its initializer value and otherEditions null.
 * Objects can also be built empty, through the 26-argument constructor, or field by field through
 * the setters.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetMagazineData implements Parcelable {
    /**
     * The string fields have no access modifier, so other classes in this package can read or
     * assign them directly without the setters. Each starts as an empty string, which is what a
     * field keeps when no constructor or setter assigns it.
     */
    String and_lst_mag_img = "", age_rate = "", status = "", lastUpDate = "",
            mag_iss_ver = "", and_first_issue_date = "", and_last_issue_date = "";
    /**
     * mag_gold is a plain string, like the availability fields below, and nothing in this class
     * parses or checks its value.
     */
    String latest_issue_id = "", mag_Name = "", mag_cdn_ver = "", mag_version = "",
            mag_meta_version = "", mag_gold = "";
    /**
     * isCouponAvailable, isSpecialIssueAvailable and the other is-prefixed fields are strings
     * rather than booleans, so callers decide how to read them.
     */
    String mag_description = "", mag_Notes = "", isCouponAvailable = "", isSpecialIssueAvailable = "",
            publisherName = "", publisherSlug = "";
    /**
     * version_no is exposed through getMag_Meta_Version_No_LDB and setMag_Meta_Version_No_LDB, not
     * through accessors named after the field.
     */
    String magLanguage = "", magCountry = "", version_no = "", keywords = "", pcat = "", scat = "";
    /**
     * These four fields are parcelled apart from one another: isArticleAvailable comes after scat,
     * isSubAvailable after pageFrequency, and newsFeedId and geoBlock after latestIssueName near
     * the end.
     */
    String isArticleAvailable = "", isSubAvailable = "", newsFeedId = "",geoBlock = "";
    /**
     * None of these five is set by the 26-argument constructor. They get values only from the
     * Parcel constructor, the setters or direct assignment.
     */
    String isAdsupported = "", relatedMagazines = "", langCode = "", originCode = "", pubId = "";
    /**
     * isClipAvailable is the one string field that is neither written to nor read from a Parcel.
     */
    String blockedPages = "", pageFrequency = "", isClipAvailable = "";
    /**
     * magUrl is read ninth in the Parcel order, right after latest_issue_id, while
     * freeTrialAvailable is the last value written and read.
     */
    String latestIssueName = "",freeTrialAvailable="",magUrl="";
    /**
     * The editions list is not parcelled and has no initializer. It stays null until
     * setOtherEditions is called, and that includes any object rebuilt from a Parcel.
     */
    private ArrayList<OtherEditions> otherEditions;

    /**
     * Java runs the field initializers before this body, so any field not read here keeps its
     * initializer value. Each readString must match the position writeToParcel used, because
     * reading one value too few or too many shifts every later field. readString returns null when
     * a null was written, so a field that was null before parcelling is null again afterwards.
     */
    protected GetMagazineData(Parcel in) {
        this.and_lst_mag_img = in.readString();
        this.age_rate = in.readString();
        this.status = in.readString();
        this.lastUpDate = in.readString();
        this.mag_iss_ver = in.readString();
        this.and_first_issue_date = in.readString();
        this.and_last_issue_date = in.readString();
        this.latest_issue_id = in.readString();
        // magUrl sits here, between latest_issue_id and mag_Name, in both this constructor and
        // writeToParcel.
        this.magUrl = in.readString();
        this.mag_Name = in.readString();
        this.mag_cdn_ver = in.readString();
        this.mag_version = in.readString();
        this.mag_meta_version = in.readString();
        this.mag_gold = in.readString();
        this.mag_description = in.readString();
        this.mag_Notes = in.readString();
        this.isCouponAvailable = in.readString();
        this.isSpecialIssueAvailable = in.readString();
        this.publisherName = in.readString();
        this.publisherSlug = in.readString();
        this.magLanguage = in.readString();
        this.magCountry = in.readString();
        this.version_no = in.readString();
        this.keywords = in.readString();
        this.pcat = in.readString();
        this.scat = in.readString();
        this.isArticleAvailable = in.readString();
        this.isAdsupported = in.readString();
        this.relatedMagazines = in.readString();
        this.langCode = in.readString();
        this.originCode = in.readString();
        this.pubId = in.readString();
        this.blockedPages = in.readString();
        this.pageFrequency = in.readString();
        // isSubAvailable is read after pageFrequency here, not next to isArticleAvailable as in
        // the field declarations, and writeToParcel follows the same order.
        this.isSubAvailable = in.readString();
        this.latestIssueName = in.readString();
        this.newsFeedId = in.readString();
        this.geoBlock = in.readString();
        // freeTrialAvailable is the last value in the sequence, matching the last writeString in
        // writeToParcel.
        this.freeTrialAvailable=in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object. createFromParcel hands
     * the Parcel to the protected constructor, and newArray lets the platform allocate typed
     * arrays of the requested size.
     */
    public static final Creator<GetMagazineData> CREATOR = new Creator<GetMagazineData>() {
        @Override
        public GetMagazineData createFromParcel(Parcel in) {
            return new GetMagazineData(in);
        }

        @Override
        public GetMagazineData[] newArray(int size) {
            return new GetMagazineData[size];
        }
    };

    /**
     * @return the and_lst_mag_img
     */
    public String getAnd_lst_mag_img() {
        return and_lst_mag_img;
    }

    /**
     * @return the age_rate
     */
    public String getAge_rate() {
        return age_rate;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the lastUpDate
     */
    public String getLastUpDate() {
        return lastUpDate;
    }

    /**
     * @return the mag_iss_ver
     */
    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    /**
     * @return the and_first_issue_date
     */
    public String getAnd_first_issue_date() {
        return and_first_issue_date;
    }

    /**
     * @return the and_last_issue_date
     */
    public String getAnd_last_issue_date() {
        return and_last_issue_date;
    }

    /**
     * @return the latest_issue_id
     */
    public String getLatest_issue_id() {
        return latest_issue_id;
    }

    /**
     * @return the mag_Name
     */
    public String getMag_Name() {
        return mag_Name;
    }

    /**
     * @return the mag_cdn_ver
     */
    public String getMag_cdn_ver() {
        return mag_cdn_ver;
    }

    /**
     * @return the mag_version
     */
    public String getMag_version() {
        return mag_version;
    }

    /**
     * @return the mag_meta_version
     */
    public String getMag_meta_version() {
        return mag_meta_version;
    }


    public String getMag_gold() {
        return mag_gold;
    }

    public String getMag_description() {
        return mag_description;
    }

    public String getMag_Notes() {
        return mag_Notes;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public String getIsSpecialIssueAvailable() {
        return isSpecialIssueAvailable;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPublisherSlug() {
        return publisherSlug;
    }

    public String getMagLanguage() {
        return magLanguage;
    }

    /**
     * Returns version_no, which the 26-argument constructor takes as its version_no parameter and
     * the Parcel carries between magCountry and keywords.
     */
    public String getMag_Meta_Version_No_LDB() {
        return version_no;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getPcat() {
        return pcat;
    }

    public String getScat() {
        return scat;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getIsSubAvailable() {
        return isSubAvailable;
    }

    public String getNewsFeedId() {
        return newsFeedId;
    }

    public String getGeoBlock() {
        return geoBlock;
    }

    /**
     * @return the isAdsupported
     */
    public String getIsAdsupported() {
        return isAdsupported;
    }

    /**
     * @return the relatedMagazines
     */
    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    /**
     * @return the langCode
     */
    public String getLangCode() {
        return langCode;
    }

    /**
     * @return the originCode
     */
    public String getOriginCode() {
        return originCode;
    }

    /**
     * @return the pubId
     */
    public String getPubId() {
        return pubId;
    }

    /**
     * @return the blockedPages
     */
    public String getBlockedPages() {
        return blockedPages;
    }

    /**
     * @return the pageFrequency
     */
    public String getPageFrequency() {
        return pageFrequency;
    }

    /**
     * @return the isClipAvailable
     */
    public String getIsClipAvailable() {
        // isClipAvailable is not carried through a Parcel, so on a rebuilt object this returns the
        // field's initializer value rather than what the sender had.
        return isClipAvailable;
    }

    /**
     * @return the otherEditions
     */
    public ArrayList<OtherEditions> getOtherEditions() {
        // Returns the stored list itself, not a copy, so changes made through it show in this
        // object. It may be null.
        return otherEditions;
    }

    public String getLatestIssueName() {
        return latestIssueName;
    }

    public String getFreeTrialAvailable() {
        return freeTrialAvailable;
    }

    public String getMagCountry() {
        return magCountry;
    }

    public String getMagUrl() {
        return magUrl;
    }

    /**
     * @param and_lst_mag_img the and_lst_mag_img to set
     */
    public void setAnd_lst_mag_img(String and_lst_mag_img) {
        this.and_lst_mag_img = and_lst_mag_img;
    }

    /**
     * @param age_rate the age_rate to set
     */
    public void setAge_rate(String age_rate) {
        this.age_rate = age_rate;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param lastUpDate the lastUpDate to set
     */
    public void setLastUpDate(String lastUpDate) {
        this.lastUpDate = lastUpDate;
    }

    /**
     * @param mag_iss_ver the mag_iss_ver to set
     */
    public void setMag_iss_ver(String mag_iss_ver) {
        this.mag_iss_ver = mag_iss_ver;
    }

    /**
     * @param and_first_issue_date the and_first_issue_date to set
     */
    public void setAnd_first_issue_date(String and_first_issue_date) {
        this.and_first_issue_date = and_first_issue_date;
    }

    /**
     * @param and_last_issue_date the and_last_issue_date to set
     */
    public void setAnd_last_issue_date(String and_last_issue_date) {
        this.and_last_issue_date = and_last_issue_date;
    }

    /**
     * @param latest_issue_id the latest_issue_id to set
     */
    public void setLatest_issue_id(String latest_issue_id) {
        this.latest_issue_id = latest_issue_id;
    }

    /**
     * @param mag_Name the mag_Name to set
     */
    public void setMag_Name(String mag_Name) {
        this.mag_Name = mag_Name;
    }

    /**
     * @param mag_cdn_ver the mag_cdn_ver to set
     */
    public void setMag_cdn_ver(String mag_cdn_ver) {
        this.mag_cdn_ver = mag_cdn_ver;
    }

    /**
     * @param mag_version the mag_version to set
     */
    public void setMag_version(String mag_version) {
        this.mag_version = mag_version;
    }

    /**
     * @param mag_meta_version the mag_meta_version to set
     */
    public void setMag_meta_version(String mag_meta_version) {
        this.mag_meta_version = mag_meta_version;
    }


    public void setMag_gold(String mag_gold) {
        this.mag_gold = mag_gold;
    }


    public void setMag_description(String mag_description) {
        this.mag_description = mag_description;
    }


    public void setMag_Notes(String mag_Notes) {
        this.mag_Notes = mag_Notes;
    }


    public void setIsCouponAvailable(String isCouponAvailable) {
        this.isCouponAvailable = isCouponAvailable;
    }


    public void setIsSpecialIssueAvailable(String isSpecialIssueAvailable) {
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
    }


    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }


    public void setPublisherSlug(String publisherSlug) {
        this.publisherSlug = publisherSlug;
    }


    public void setMagLanguage(String magLanguage) {
        this.magLanguage = magLanguage;
    }


    /**
     * Writes version_no. The method name follows the getter, not the field.
     */
    public void setMag_Meta_Version_No_LDB(String version_no) {
        this.version_no = version_no;
    }


    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }


    public void setPcat(String pcat) {
        this.pcat = pcat;
    }


    public void setScat(String scat) {
        this.scat = scat;
    }


    public void setIsArticleAvailable(String isArticleAvailable) {
        this.isArticleAvailable = isArticleAvailable;
    }


    public void setIsSubAvailable(String isSubAvailable) {
        this.isSubAvailable = isSubAvailable;
    }


    public void setNewsFeedId(String newsFeedId) {
        this.newsFeedId = newsFeedId;
    }


    public void setGeoBlock(String geoBlock) {
        this.geoBlock = geoBlock;
    }

    /**
     * @param isAdsupported the isAdsupported to set
     */
    public void setIsAdsupported(String isAdsupported) {
        this.isAdsupported = isAdsupported;
    }

    /**
     * @param relatedMagazines the relatedMagazines to set
     */
    public void setRelatedMagazines(String relatedMagazines) {
        this.relatedMagazines = relatedMagazines;
    }

    /**
     * @param langCode the langCode to set
     */
    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    /**
     * @param originCode the originCode to set
     */
    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    /**
     * @param pubId the pubId to set
     */
    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    /**
     * @param blockedPages the blockedPages to set
     */
    public void setBlockedPages(String blockedPages) {
        this.blockedPages = blockedPages;
    }


    public void setPageFrequency(String pageFrequency) {
        this.pageFrequency = pageFrequency;
    }


    public void setIsClipAvailable(String isClipAvailable) {
        // A value set here is dropped when the object is written to a Parcel.
        this.isClipAvailable = isClipAvailable;
    }


    /**
     * @param otherEditions the otherEditions to set
     */
    public void setOtherEditions(ArrayList<OtherEditions> otherEditions) {
        // Keeps the caller's list reference. That reference is lost if the object is sent through
        // a Parcel.
        this.otherEditions = otherEditions;
    }

    public void setLatestIssueName(String latestIssueName) {
        this.latestIssueName = latestIssueName;
    }

    public void setFreeTrialAvailable(String freeTrialAvailable) {
        this.freeTrialAvailable = freeTrialAvailable;
    }

    public void setMagCountry(String magCountry) {
        this.magCountry = magCountry;
    }

    public void setMagUrl(String magUrl) {
        // magUrl is parcelled but is not a parameter of the 26-argument constructor, so this
        // setter or the Parcel is how it gets a value.
        this.magUrl = magUrl;
    }

    /**
     * Leaves every string at its initializer value and otherEditions null, and callers then fill
     * the object through the setters.
     */
    public GetMagazineData() {

    }

    /**
     * Sets 26 of the fields. keywords, pcat, scat, isArticleAvailable, isAdsupported,
     * relatedMagazines, langCode, originCode, pubId, blockedPages, pageFrequency, isClipAvailable,
     * freeTrialAvailable, magUrl and otherEditions are not parameters and keep their initializer
     * values. All arguments are positional strings, so swapping two of them still compiles and
     * silently stores each in the other's field.
     */
    public GetMagazineData(String and_lst_mag_img, String age_rate,
                           String status, String lastUpDate, String mag_iss_ver,
                           String and_first_issue_date, String and_last_issue_date,
                           String latest_issue_id, String mag_Name, String mag_cdn_ver,
                           String mag_version, String mag_meta_version, String mag_gold,
                           String mag_description, String mag_Notes, String isCouponAvailable,
                           String isSpecialIssueAvailable, String publisherName,
                           String publisherSlug, String magLanguage, String magCountry,
                           String version_no, String isSubAvailable,
                           String latestIssueName, String newsFeedId,String geoBlock) {
        super();
        this.and_lst_mag_img = and_lst_mag_img;
        this.age_rate = age_rate;
        this.status = status;
        this.lastUpDate = lastUpDate;
        this.mag_iss_ver = mag_iss_ver;
        this.and_first_issue_date = and_first_issue_date;
        this.and_last_issue_date = and_last_issue_date;
        this.latest_issue_id = latest_issue_id;
        this.mag_Name = mag_Name;
        this.mag_cdn_ver = mag_cdn_ver;
        this.mag_version = mag_version;
        this.mag_meta_version = mag_meta_version;
        this.mag_gold = mag_gold;
        this.mag_description = mag_description;
        this.mag_Notes = mag_Notes;
        this.isCouponAvailable = isCouponAvailable;
        this.isSpecialIssueAvailable = isSpecialIssueAvailable;
        this.publisherName = publisherName;
        this.publisherSlug = publisherSlug;
        this.magLanguage = magLanguage;
        this.magCountry = magCountry;
        this.version_no = version_no;
        this.isSubAvailable = isSubAvailable;
        this.latestIssueName = latestIssueName;
        this.newsFeedId = newsFeedId;
        this.geoBlock = geoBlock;
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcelled data holds no file descriptors, since every value
        // written is a plain string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString pairs with one readString at the same position in the Parcel
        // constructor, 39 values go out, and a null field is written as null. For example, if
        // keywords were written before version_no here but read after it there, each field would
        // receive the other's value.
        dest.writeString(this.and_lst_mag_img);
        dest.writeString(this.age_rate);
        dest.writeString(this.status);
        dest.writeString(this.lastUpDate);
        dest.writeString(this.mag_iss_ver);
        dest.writeString(this.and_first_issue_date);
        dest.writeString(this.and_last_issue_date);
        dest.writeString(this.latest_issue_id);
        // Same order as the Parcel constructor reads
        dest.writeString(this.magUrl);
        dest.writeString(this.mag_Name);
        dest.writeString(this.mag_cdn_ver);
        dest.writeString(this.mag_version);
        dest.writeString(this.mag_meta_version);
        dest.writeString(this.mag_gold);
        dest.writeString(this.mag_description);
        dest.writeString(this.mag_Notes);
        dest.writeString(this.isCouponAvailable);
        dest.writeString(this.isSpecialIssueAvailable);
        dest.writeString(this.publisherName);
        dest.writeString(this.publisherSlug);
        dest.writeString(this.magLanguage);
        dest.writeString(this.magCountry);
        dest.writeString(this.version_no);
        dest.writeString(this.keywords);
        dest.writeString(this.pcat);
        dest.writeString(this.scat);
        dest.writeString(this.isArticleAvailable);
        dest.writeString(this.isAdsupported);
        dest.writeString(this.relatedMagazines);
        dest.writeString(this.langCode);
        dest.writeString(this.originCode);
        dest.writeString(this.pubId);
        dest.writeString(this.blockedPages);
        dest.writeString(this.pageFrequency);
        // isSubAvailable is written after pageFrequency, the position the Parcel constructor reads
        // it from.
        dest.writeString(this.isSubAvailable);
        dest.writeString(this.latestIssueName);
        dest.writeString(this.newsFeedId);
        dest.writeString(this.geoBlock);
        // freeTrialAvailable closes the sequence, and isClipAvailable and otherEditions are not
        // written at all.
        dest.writeString(this.freeTrialAvailable);
    }
}
