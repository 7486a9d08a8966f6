/*
 * Edition model filled from JSON by Gson: the annotated fields take their values from the named
 * JSON keys. The unannotated fields are set through plain setters and start at "" or an empty
 * list. Unlike Issues, it does not implement Parcelable, does not clean up its input in any
 * setter, and holds the publish date and page count as numbers.
 */
package com.talvarex.evrorex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IssuesNew {

    private String highRes = "";

    private ArrayList<Formats> formats=new ArrayList<>();


    private String numberofSupplements = "";

    private String is_portrait = "";

    private String is_lndscape = "";

    private String is_sharing = "";

    private String isPreviewAvailable = "";

    private String ismagfly = "";

    private String downnloadPercentage = "";
    private String readPercentage = "";

    private String isSpecialIssue = "";
    private String is_tocAvailable = "";
    private String is_ezreadAvailable = "";
    /**
     * Both lists start empty, and their setters replace the reference; the getters return the live
     * list.
     */
    private ArrayList<DifferentialPrice> diffPrice=new ArrayList<>();
    private ArrayList<AdvertisementPage> advPages=new ArrayList<>();


    @Expose

    @SerializedName("editionId")
    private String editionId;

    @Expose
    @SerializedName("editionName")
    private String editionName;

    @Expose
    @SerializedName("editionDescription")
    private String editionDescription;

    @Expose
    @SerializedName("editionImage")
    private String editionImage;

    @Expose
    @SerializedName("new_imgPath")
    private String new_imgPath;

    /**
     * Held as a long here, whereas Issues keeps editionPublished as a String; Gson fills it from a
     * JSON number, and a missing key leaves 0.
     */
    @Expose
    @SerializedName("editionPublished")
    private long editionPublished;

    @Expose
    @SerializedName("editionPriceIdentifier")
    private String editionPriceIdentifier;

    @Expose
    @SerializedName("editionPriceAndDiffIdentifier")
    private String editionPriceAndDiffIdentifier;

    @Expose
    @SerializedName("editionPriceIdentifierNewsstand")
    private String editionPriceIdentifierNewsstand;

    /**
     * The JSON key format_type maps to the Java name formatType, so the getter here is
     * getFormatType, not getFormat_type as in Issues.
     */
    @Expose
    @SerializedName("format_type")
    private String formatType;

    @Expose
    @SerializedName("editionPrice")
    private String editionPrice;

    /**
     * Gson reads number_pages into an int. A missing key leaves 0, and a value Gson cannot read as
     * a number makes the parse fail.
     */
    @Expose
    @SerializedName("number_pages")
    private int numberPages;

    public ArrayList<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public void setAdvPages(ArrayList<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }

    public ArrayList<DifferentialPrice> getDiffPrice() {
        return diffPrice;
    }

    public void setDiffPrice(ArrayList<DifferentialPrice> diffPrice) {
        this.diffPrice = diffPrice;
    }

    public String getIs_ezreadAvailable() {
        return is_ezreadAvailable;
    }

    /**
     * Stores the value as given, null included; there is no null-to-empty rule as in Issues.
     */
    public void setIs_ezreadAvailable(String is_ezreadAvailable) {
        this.is_ezreadAvailable = is_ezreadAvailable;
    }

    public String getIsSpecialIssue() {
        return isSpecialIssue;
    }

    public void setIsSpecialIssue(String isSpecialIssue) {
        this.isSpecialIssue = isSpecialIssue;
    }

    public String getIs_tocAvailable() {
        return is_tocAvailable;
    }

    public void setIs_tocAvailable(String is_tocAvailable) {
        this.is_tocAvailable = is_tocAvailable;

    }

    public String getNew_imgPath() {
        return new_imgPath;
    }

    public void setNew_imgPath(String new_imgPath) {
        this.new_imgPath = new_imgPath;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    /**
     * Keeps the text as received, HTML tags included; only Issues.setEditionDescription converts
     * markup.
     */
    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public long getEditionPublished() {
        return editionPublished;
    }

    /**
     * Holds whatever number the caller or Gson supplies; nothing here interprets its unit.
     */
    public void setEditionPublished(long editionPublished) {
        this.editionPublished = editionPublished;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public String getEditionPriceAndDiffIdentifier() {
        return editionPriceAndDiffIdentifier;
    }

    public void setEditionPriceAndDiffIdentifier(String editionPriceAndDiffIdentifier) {
        this.editionPriceAndDiffIdentifier = editionPriceAndDiffIdentifier;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public void setEditionPriceIdentifierNewsstand(String editionPriceIdentifierNewsstand) {
        this.editionPriceIdentifierNewsstand = editionPriceIdentifierNewsstand;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public int getNumberPages() {
        return numberPages;
    }

    public void setNumberPages(int numberPages) {
        this.numberPages = numberPages;
    }

    public String getHighRes() {
        return highRes;
    }

    public void setHighRes(String highRes) {
        this.highRes = highRes;
    }

    public ArrayList<Formats> getFormats() {
        return formats;
    }

    public void setFormats(ArrayList<Formats> formats) {
        this.formats = formats;
    }

    public String getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(String numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }

    public String getIs_portrait() {
        return is_portrait;
    }

    public void setIs_portrait(String is_portrait) {
        this.is_portrait = is_portrait;
    }

    public String getIs_lndscape() {
        return is_lndscape;
    }

    public void setIs_lndscape(String is_lndscape) {
        this.is_lndscape = is_lndscape;
    }

    public String getIs_sharing() {
        return is_sharing;
    }

    public void setIs_sharing(String is_sharing) {
        this.is_sharing = is_sharing;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public String getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(String ismagfly) {
        this.ismagfly = ismagfly;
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
}
