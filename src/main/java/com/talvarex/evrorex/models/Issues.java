/*
 * Plain data holder for one edition, carried between Android components as a Parcelable. Setters
 * fill the fields, and only two of them change their input: two flag setters turn null into "",
 * and the description setter strips HTML. writeToParcel flattens the object into a Parcel. CREATOR
 * later rebuilds it through the protected constructor, which reads the values back in the same
 * fixed order. The three list fields travel inside that sequence as typed lists, so their element
 * classes must supply their own CREATOR.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import java.util.ArrayList;

public class Issues implements Parcelable {
    /**
     * Apart from mag_iss_ver and mid, every String field starts as "", so a freshly built object
     * returns empty strings rather than null from its getters; mag_iss_ver and mid have no
     * initializer and start null.
     */
    private String editionId = "";
    private String editionName = "";
    private String editionDescription = "";
    private String editionImage = "";
    private String highRes = "";
    /**
     * The three list fields start as empty lists, and their setters store the caller's reference.
     * The getters return that same list, so adding to the result of getFormats changes this
     * object.
     */
    private ArrayList<Formats> formats=new ArrayList<>();
    private String editionPublished = "";
    private String numberofSupplements = "";
    private String is_portrait = "";
    private String is_lndscape = "";
    private String is_sharing = "";
    private String isPreviewAvailable = "";
    private String ismagfly = "";
    private String mag_iss_ver;
    private String editionPriceIdentifier = "";
    private String mid;
    private String editionPrice = "";
    /**
     * Keep this spelling as it stands; getDownloadPercentage and getDownnloadPercentage both read
     * this one field.
     */
    private String downnloadPercentage = "";
    private String readPercentage = "";
    private String isSpecialIssue = "";
    private String is_tocAvailable = "";
    private String is_ezreadAvailable = "";
    private ArrayList<DifferentialPrice> diffPrice=new ArrayList<>();
    private ArrayList<AdvertisementPage> advPages=new ArrayList<>();
    private String editionPriceIdentifierNewsstand = "";
    private String format_type="";
    private String number_pages="";
    private String newsIdentifier = "";
    private String carouselSection = "";

    public ArrayList<AdvertisementPage> getAdvPages() {
        return advPages;
    }

    public void setAdvPages(ArrayList<AdvertisementPage> advPages) {
        this.advPages = advPages;
    }

    public String getCarouselSection() {
        return carouselSection;
    }

    public void setCarouselSection(String carouselSection) {
        this.carouselSection = carouselSection;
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
     * Stores "" in place of null, so later string calls on the getter's result do not see a null
     * reference from this setter.
     */
    public void setIs_ezreadAvailable(String is_ezreadAvailable) {
        if (is_ezreadAvailable != null)
            this.is_ezreadAvailable = is_ezreadAvailable;
        else
            this.is_ezreadAvailable = "";
    }

    public String getNewsIdentifier() {
        return newsIdentifier;
    }

    public void setNewsIdentifier(String newsIdentifier) {
        this.newsIdentifier = newsIdentifier;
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

    /**
     * Same null-to-empty rule as setIs_ezreadAvailable: passing null leaves is_tocAvailable as "".
     */
    public void setIs_tocAvailable(String is_tocAvailable) {
        if (is_tocAvailable != null)
            this.is_tocAvailable = is_tocAvailable;
        else
            this.is_tocAvailable = "";

    }

    /**
     * Returns exactly the same field as getDownnloadPercentage below, so both names stay in step.
     */
    public String getDownloadPercentage() {
        return downnloadPercentage;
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

    public String getEditionPrice() {
        return editionPrice;
    }

    public void setEditionPrice(String editionPrice) {
        this.editionPrice = editionPrice;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMag_iss_ver() {
        return mag_iss_ver;
    }

    public void setMag_iss_ver(String mag_iss_ver) {
        this.mag_iss_ver = mag_iss_ver;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public void setEditionPriceIdentifier(String editionPriceIdentifier) {
        this.editionPriceIdentifier = editionPriceIdentifier;
    }

    public String getIs_lndscape() {
        return is_lndscape;
    }

    public void setIs_lndscape(String is_lndscape) {
        this.is_lndscape = is_lndscape;
    }

    public String getIsmagfly() {
        return ismagfly;
    }

    public void setIsmagfly(String ismagfly) {
        this.ismagfly = ismagfly;
    }

    public String getIsPreviewAvailable() {
        return isPreviewAvailable;
    }

    public void setIsPreviewAvailable(String isPreviewAvailable) {
        this.isPreviewAvailable = isPreviewAvailable;
    }

    public String getIs_sharing() {
        return is_sharing;
    }

    public void setIs_sharing(String is_sharing) {
        this.is_sharing = is_sharing;
    }

    public String getIs_portrait() {
        return is_portrait;
    }

    public void setIs_portrait(String is_portrait) {
        this.is_portrait = is_portrait;
    }



    public String getNumberofSupplements() {
        return numberofSupplements;
    }

    public void setNumberofSupplements(String numberofSupplements) {
        this.numberofSupplements = numberofSupplements;
    }




    public String getEditionPublished() {
        return editionPublished;
    }

    public void setEditionPublished(String editionPublished) {
        this.editionPublished = editionPublished;
    }

    public ArrayList<Formats> getFormats() {
        return formats;
    }

    public void setFormats(ArrayList<Formats> formats) {
        this.formats = formats;
    }

    public String getHighRes() {
        return highRes;
    }

    public void setHighRes(String highRes) {
        this.highRes = highRes;
    }

    public String getEditionPriceIdentifierNewsstand() {
        return editionPriceIdentifierNewsstand;
    }

    public void setEditionPriceIdentifierNewsstand(String editionPriceIdentifierNewsstand) {
        this.editionPriceIdentifierNewsstand = editionPriceIdentifierNewsstand;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    /**
     * Html.fromHtml parses the markup and String.valueOf takes the plain text of the result, so
     * "<b>New</b> issue" is stored as "New issue". The getter then never returns tags.
     */
    public void setEditionDescription(String editionDescription) {
        this.editionDescription = String.valueOf(Html.fromHtml(editionDescription));
    }

    public String getEditionImage() {
        return editionImage;
    }

    public void setEditionImage(String editionImage) {
        this.editionImage = editionImage;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getFormat_type() {
        return format_type;
    }

    public void setFormat_type(String format_type) {
        this.format_type = format_type;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public void setNumber_pages(String number_pages) {
        this.number_pages = number_pages;
    }


    /**
     * Android uses this CREATOR to rebuild Issues objects and arrays from a Parcel; the Formats,
     * DifferentialPrice and AdvertisementPage lists are rebuilt through those classes' own CREATOR
     * fields.
     */
    public static final Creator<Issues> CREATOR = new Creator<Issues>() {
        @Override
        public Issues createFromParcel(Parcel in) {
            return new Issues(in);
        }

        @Override
        public Issues[] newArray(int size) {
            return new Issues[size];
        }
    };

    /**
     * Leaves every field at its declared default, so the object is ready to be filled through
     * setters.
     */
    public Issues() {

    }


    /**
     * Assigns the fields directly without calling the setters. A null read here therefore stays
     * null even for is_tocAvailable and is_ezreadAvailable, and the description is not run through
     * Html.fromHtml a second time. The order of reads must match writeToParcel one for one.
     */
    protected Issues(Parcel in) {
        editionId = in.readString();
        editionName = in.readString();
        editionDescription = in.readString();
        editionImage = in.readString();
        highRes = in.readString();
        // createTypedArrayList rebuilds each element with Formats.CREATOR; if the writer wrote a
        // null list, this returns null rather than an empty list.
        formats = in.createTypedArrayList(Formats.CREATOR);
        editionPublished = in.readString();
        numberofSupplements = in.readString();
        is_portrait = in.readString();
        is_lndscape = in.readString();
        is_sharing = in.readString();
        isPreviewAvailable = in.readString();
        ismagfly = in.readString();
        editionPriceIdentifier = in.readString();
        editionPriceIdentifierNewsstand=in.readString();
        format_type=in.readString();
        number_pages=in.readString();
        newsIdentifier = in.readString();
        editionPrice = in.readString();
        downnloadPercentage = in.readString();
        readPercentage = in.readString();
        isSpecialIssue = in.readString();
        is_tocAvailable = in.readString();
        carouselSection = in.readString();
        is_ezreadAvailable = in.readString();
        diffPrice=in.createTypedArrayList(DifferentialPrice.CREATOR);
        advPages= in.createTypedArrayList(AdvertisementPage.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor.
        // Inserting, removing or reordering a field on one side only shifts every later value into
        // the wrong field.
        dest.writeString(editionId);
        dest.writeString(editionName);
        dest.writeString(editionDescription);
        dest.writeString(editionImage);
        dest.writeString(highRes);
        // writeTypedList needs Formats elements that implement Parcelable, and it records the list
        // length so the reader knows how many elements to rebuild.
        dest.writeTypedList(formats);
        dest.writeString(editionPublished);
        dest.writeString(numberofSupplements);
        dest.writeString(is_portrait);
        dest.writeString(is_lndscape);
        dest.writeString(is_sharing);
        dest.writeString(isPreviewAvailable);
        dest.writeString(ismagfly);
        dest.writeString(editionPriceIdentifier);
        dest.writeString(editionPriceIdentifierNewsstand);
        dest.writeString(format_type);
        dest.writeString(number_pages);
        dest.writeString(newsIdentifier);
        dest.writeString(editionPrice);
        dest.writeString(downnloadPercentage);
        dest.writeString(readPercentage);
        dest.writeString(isSpecialIssue);
        dest.writeString(is_tocAvailable);
        dest.writeString(carouselSection);
        dest.writeString(is_ezreadAvailable);
        dest.writeTypedList(diffPrice);
        dest.writeTypedList(advPages);
    }
}
