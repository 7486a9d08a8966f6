/*
 * Carries an image URL and title plus three share texts between Android components as a Parcel.
 * writeToParcel writes the five strings in a fixed order, and the protected constructor, reached
 * through CREATOR, reads them back in that same order. The fields are public and also have getters
 * and setters, so callers can change them either way.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoGalleryValues implements Parcelable {

    /**
     * All five fields start as empty strings, but a setter or direct assignment can store null,
     * which stays null after a parcel round trip.
     */
    public String mUrl = "";
    public String mTitle = "";

    public String shareTitle =""  ;
    public String shareShortDesc ="" ;
    public String shareUrl =""  ;

    public PhotoGalleryValues() {
    }

    public String getShareShortDesc() {
        return shareShortDesc;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setShareShortDesc(String shareShortDesc) {
        this.shareShortDesc = shareShortDesc;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public static final Parcelable.Creator<PhotoGalleryValues> CREATOR = new Parcelable.Creator<PhotoGalleryValues>() {
        @Override
        public PhotoGalleryValues createFromParcel(Parcel in) {
            return new PhotoGalleryValues(in);
        }

        @Override
        public PhotoGalleryValues[] newArray(int size) {
            return new PhotoGalleryValues[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes mUrl, mTitle, shareTitle, shareShortDesc, shareUrl in that order. A new field must go
     * at the same position here and in the constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(shareTitle);
        dest.writeString(shareShortDesc);
        dest.writeString(shareUrl);
    }

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel stores no field names;
     * swapping two reads swaps their values.
     */
    protected PhotoGalleryValues(Parcel parcel) {
        mUrl = parcel.readString();
        mTitle = parcel.readString();
        shareTitle = parcel.readString();
        shareShortDesc = parcel.readString();
        shareUrl = parcel.readString();
    }
}
