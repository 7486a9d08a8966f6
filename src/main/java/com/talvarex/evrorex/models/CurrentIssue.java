/*
 * Holds one issue record for Gson. Each annotated field takes its value from the JSON key named in
 * @SerializedName. The fields downnloadPercentage, readPercentage, editionId, isIndexed and
 * isSpecialIssue carry no annotations and are filled through their setters. If the Gson instance
 * is built with excludeFieldsWithoutExposeAnnotation, those five are skipped when reading and
 * writing JSON; otherwise Gson maps them by field name. Keys absent from the JSON leave fields at
 * their Java defaults: null for objects and lists, 0 for int and long, and false for the boolean.
 */
package com.talvarex.evrorex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CurrentIssue {

    @SerializedName("magazineId")
    @Expose
    private String magazineId;
    private String downnloadPercentage;
    private String readPercentage;
    /**
     * Not tied to any annotated key, so it stays null until setEditionId runs, unless Gson maps
     * fields by name.
     */
    private String editionId;
    private boolean isIndexed;

    @SerializedName("magazineName")
    @Expose
    private String magazineName;
    @SerializedName("editionName")
    @Expose
    private String editionName;
    @SerializedName("editionDescription")
    @Expose
    private String editionDescription;
    /**
     * Stays null when the JSON has no formats key, so callers must check getFormats for null
     * before iterating. Gson builds the list only when the key is present.
     */
    @SerializedName("formats")
    @Expose
    private List<Format> formats = null;
    @SerializedName("isPreviewAvailable")
    @Expose
    private String isPreviewAvailable;
    /**
     * The JSON key is_sharing differs from the field name. Renaming the field is harmless, but
     * changing this annotation string breaks the mapping.
     */
    @SerializedName("is_sharing")
    @Expose
    private String isSharing;
    /**
     * Held as an int, unlike the String flags above, so a missing key reads as 0 and callers
     * compare numbers, not text.
     */
    @SerializedName("is_portrait")
    @Expose
    private int isPortrait;
    @SerializedName("is_lndscape")
    @Expose
    private int isLndscape;
    @SerializedName("editionImage")
    @Expose
    private String editionImage;
    /**
     * A long holds values beyond int range intact. A missing key gives 0.
     */
    @SerializedName("editionPublished")
    @Expose
    private long editionPublished;
    @SerializedName("newsIdentifier")
    @Expose
    private String newsIdentifier;
    @SerializedName("editionPriceIdentifier")
    @Expose
    private String editionPriceIdentifier;
    @SerializedName("editionPriceAndDiffIdentifier")
    @Expose
    private String editionPriceAndDiffIdentifier;
    @SerializedName("editionPrice")
    @Expose
    private String editionPrice;
    /**
     * Like formats, this defaults to null rather than an empty list.
     */
    @SerializedName("diffPrice")
    @Expose
    private List<DiffPrice> diffPrice = null;
    @SerializedName("is_ezreadAvailable")
    @Expose
    private String isEzreadAvailable;
    @SerializedName("is_tocAvailable")
    @Expose
    private String isTocAvailable;
    @SerializedName("new_imgPath")
    @Expose
    private String new_imgPath;
    @SerializedName("ismagfly")
    @Expose
    private int ismagfly;
    @SerializedName("numberofSupplements")
    @Expose
    private int numberofSupplements;
    /**
     * Declared as ArrayList, so Gson creates an ArrayList for it. The getter hands out that same
     * instance, and edits made through it change this object.
     */
    @SerializedName("advPages")
    @Expose
    private ArrayList<AdvertisementPage> advPages = null;
    /**
     * Unannotated like editionId, so it is set only through setIsSpecialIssue unless Gson maps
     * fields by name.
     */
    private String isSpecialIssue;

    public String getMagazineId() {
        return magazineId;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries alters this issue.
     */
    public List<Format> getFormats() {
        return formats;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public String getIsSharing() {
        return isSharing;
    }

    public int getIsPortrait() {
        return isPortrait;
    }

    public int getIsLndscape() {
        return isLndscape;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public long getEditionPublished() {
        return editionPublished;
    }

    public String getNewsIdentifier() {
        return newsIdentifier;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getEditionPriceAndDiffIdentifier() {
        return editionPriceAndDiffIdentifier;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public List<DiffPrice> getDiffPrice() {
        return diffPrice;
    }

    public String getIsEzreadAvailable() {
        return isEzreadAvailable;
    }

    public String getIsTocAvailable() {
        return isTocAvailable;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public void setFormats(List<Format> formats) {
        this.formats = formats;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public void setIsSharing(String isSharing) {
        this.isSharing = isSharing;
    }

    public void setIsPortrait(int isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setIsLndscape(int isLndscape) {
        this.isLndscape = isLndscape;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public void setEditionPublished(long editionPublished) {
        this.editionPublished = editionPublished;
    }

    public void setNewsIdentifier(String newsIdentifier) {
        this.newsIdentifier = newsIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public void setEditionPriceAndDiffIdentifier(String editionPriceAndDiffIdentifier) {
        this.editionPriceAndDiffIdentifier = editionPriceAndDiffIdentifier;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public void setDiffPrice(List<DiffPrice> diffPrice) {
        this.diffPrice = diffPrice;
    }

    public void setIsEzreadAvailable(String isEzreadAvailable) {
        this.isEzreadAvailable = isEzreadAvailable;
    }

    public void setIsTocAvailable(String isTocAvailable) {
        this.isTocAvailable = isTocAvailable;
    }

    public int getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(int ismagfly) {
        this.ismagfly = ismagfly;
    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public int getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(int numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }

    public ArrayList<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public void setAdvPages(ArrayList<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }

    public String getDownnloadPercentage() {
        return downnloadPercentage;
    }

    public void setDownnloadPercentage(String downnloadPercentage) {
        this.downnloadPercentage = downnloadPercentage;
    }

    public String getReadPercentage() {
        return readPercentage;
    }

    public void setReadPercentage(String readPercentage) {
        this.readPercentage = readPercentage;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    /**
     * This accessor pair follows the boolean pattern isIndexed/setIndexed, so JavaBeans
     * introspection sees a property named indexed.
     */
    public boolean isIndexed() {
        return isIndexed;
    }

    public void setIndexed(boolean indexed) {
        isIndexed = indexed;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public void setIsSpecialIssue(String isSpecialIssue) {
        this.isSpecialIssue = isSpecialIssue;
    }
}
