/*
 * Carries a magazine's descriptive data: names, description, language, image and link, publisher,
 * category codes, geoblock and blocked pages, plus availability flags for gold, ads, articles,
 * clips, coupons, special editions, subscriptions and free trials. Every flag is a String rather
 * than a boolean, so callers compare text instead of testing a truth value. Other editions and
 * subscription details come as typed lists, while relatedMagazines is a single string. Only
 * freeTrialAvailable has a setter, so it is the one value a caller can overwrite once the object
 * is filled.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A magazine's details from the metadata service. */
public class MagazineMetaDataNew implements Serializable {
    private String status;
    private String magId;
    private String magazineName;
    private String magazineDescription;
    private String magazineLanguage;
    private String langCode;
    private String latestIssueName;
    private String image;
    private String magURL;
    private String ageRate;
    private String country;
    private String originCode;
    private String edition_id;
    private String pubId;
    private String publisherName;
    private String publisherSlug;
    private String newsfeedID;
    private String notes;
    private String keywords;
    private String pcat;
    private String scat;
    /**
     * geoblock and blockedPages are plain strings; this class does no parsing of them, so any list
     * or rule inside them is read by the code that uses them.
     */
    private String geoblock;
    private String blockedPages;
    private String pageFrequency;
    /**
     * This and the availability flags below it have no default, so an unset flag reads null;
     * comparing with the literal as the receiver of equals avoids a NullPointerException.
     */
    private String isGold;
    private String isAdsupported;
    private String isArticleAvailable;
    private String isClipAvailable;
    private String isCouponAvailable;
    private String isSpecialEditionAvailable;
    private String isSubscriptionAvailable;
    private String freeTrialAvailable;
    /**
     * Declared as ArrayList, while subscriptionDetails is declared only as a List, so only this
     * field's type guarantees ArrayList operations.
     */
    private ArrayList<OtherEditions> otherEditions;
    private String relatedMagazines;
    private List<SubscriptionDetail> subscriptionDetails;

    public String getStatus() {
        return status;
    }

    public String getMagId() {
        return magId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getMagazineDescription() {
        return magazineDescription;
    }

    public String getMagazineLanguage() {
        return magazineLanguage;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getLatestIssueName() {
        return latestIssueName;
    }

    public String getImage() {
        return image;
    }

    public String getMagURL() {
        return magURL;
    }

    public String getAgeRate() {
        return ageRate;
    }

    public String getCountry() {
        return country;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getEdition_id() {
        return edition_id;
    }

    public String getPubId() {
        return pubId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPublisherSlug() {
        return publisherSlug;
    }

    public String getNewsfeedID() {
        return newsfeedID;
    }

    public String getNotes() {
        return notes;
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

    public String getGeoblock() {
        return geoblock;
    }

    public String getBlockedPages() {
        return blockedPages;
    }

    public String getPageFrequency() {
        return pageFrequency;
    }

    public String getIsGold() {
        return isGold;
    }

    public String getIsAdsupported() {
        return isAdsupported;
    }

    public String getIsArticleAvailable() {
        return isArticleAvailable;
    }

    public String getIsClipAvailable() {
        return isClipAvailable;
    }

    public String getIsCouponAvailable() {
        return isCouponAvailable;
    }

    public String getIsSpecialEditionAvailable() {
        return isSpecialEditionAvailable;
    }

    public String getIsSubscriptionAvailable() {
        return isSubscriptionAvailable;
    }

    public String getFreeTrialAvailable() {
        return freeTrialAvailable;
    }

    /**
     * The only setter in the class: it overwrites the free-trial flag with any string it is given,
     * null included.
     */
    public void setFreeTrialAvailable(String freeTrialAvailable) {
        this.freeTrialAvailable = freeTrialAvailable;
    }

    public ArrayList<OtherEditions> getOtherEditions() {
        return otherEditions;
    }

    public String getRelatedMagazines() {
        return relatedMagazines;
    }

    public List<SubscriptionDetail> getSubscriptionDetails() {
        return subscriptionDetails;
    }
}
