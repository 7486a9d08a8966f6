/*
 * Value type for an ad page with four strings. They are filled either through the empty
 * constructor by a reflection-based parser, or from a Parcel via CREATOR. It implements
 * Parcelable, for passing between Android components, and also Serializable.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** An ad page placed after a page of an issue; pagetype tells how it is shown. */
public class AdvertisementPage implements Parcelable, Serializable {
    private String page;
    private String title;
    private String url;
    private String pagetype;

    /**
     * Leaves all four fields null. With no setters, only reflection-based parsing or the Parcel
     * constructor can fill them.
     */
    public AdvertisementPage() {
    }

    /**
     * Reads page, title, url and pagetype in that sequence. Reordering this without also changing
     * writeToParcel shifts every value into the wrong field.
     */
    protected AdvertisementPage(Parcel in) {
        page = in.readString();
        title = in.readString();
        url = in.readString();
        pagetype = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild single instances and arrays when the object is read
     * from a Parcel.
     */
    public static final Creator<AdvertisementPage> CREATOR = new Creator<AdvertisementPage>() {
        @Override
        public AdvertisementPage createFromParcel(Parcel in) {
            return new AdvertisementPage(in);
        }

        @Override
        public AdvertisementPage[] newArray(int size) {
            return new AdvertisementPage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(page);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(pagetype);
    }

    public String getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPagetype() {
        return pagetype;
    }
}
