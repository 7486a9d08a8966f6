/*
 * Holds one clip's id, coordinate text, image reference, article id, page and cid as strings,
 * along with a RectFNew rectangle and a scaled flag, and can travel by Java serialization or as an
 * Android Parcel. The parcel path carries only the six strings: writeToParcel writes them, and
 * either the protected constructor that CREATOR calls or readFromParcel on an existing object
 * reads them back in the same order. Java serialization writes the rectangle too, because RectFNew
 * is Serializable.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PdfClips implements Serializable, Parcelable {

    String clipid = "";
    String coords = "";
    String img = "";
    String artid = "";
    String page = "";
    String cid = "";


    /**
     * After a parcel round trip this flag and the rectangle below hold their initial values, false
     * and a new empty RectFNew, because the parcel methods skip them.
     */
    private boolean isImagesScaled = false;


    private RectFNew coOrdinatesRect = new RectFNew();


    public PdfClips() {
    }


    public String getArtid() {
        return artid;
    }

    public String getCid() {
        return cid;
    }

    public String getClipid() {
        return clipid;
    }

    public RectFNew getCoOrdinatesRect() {
        return coOrdinatesRect;
    }

    public String getCoords() {
        return coords;
    }

    public String getImg() {
        return img;
    }

    public String getPage() {
        return page;
    }

    public boolean isImagesScaled() {
        return isImagesScaled;
    }

    /**
     * Reads into an existing object and overwrites only the six strings. The order must match
     * writeToParcel, or values land in the wrong fields.
     */
    public void readFromParcel(Parcel in){
        clipid = in.readString();
        coords = in.readString();
        img = in.readString();
        artid = in.readString();
        page = in.readString();
        cid = in.readString();
    }


    public void  setArtid(String artid) {
        this.artid = artid;
    }

    public void  setCid(String cid) {
        this.cid = cid;
    }

    public void  setClipid(String clipid) {
        this.clipid = clipid;
    }

    public void  setCoOrdinatesRect(RectFNew coOrdinatesRect) {
        this.coOrdinatesRect = coOrdinatesRect;
    }

    public void  setCoords(String coords) {
        this.coords = coords;
    }

    public void  setImagesScaled(boolean imagesScaled) {
        isImagesScaled = imagesScaled;
    }

    public void  setImg(String img) {
        this.img = img;
    }

    public void  setPage(String page) {
        this.page = page;
    }

    public static final Parcelable.Creator<PdfClips> CREATOR = new Parcelable.Creator<PdfClips>() {
        @Override
        public PdfClips createFromParcel(Parcel in) {
            return new PdfClips(in);
        }

        @Override
        public PdfClips[] newArray(int size) {
            return new PdfClips[size];
        }
    };

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes clipid, coords, img, artid, page, cid in that order, and both readers use the same
     * order. A null field is written as null and comes back as null, not as an empty string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clipid);
        dest.writeString(coords);
        dest.writeString(img);
        dest.writeString(artid);
        dest.writeString(page);
        dest.writeString(cid);
    }

    /**
     * Field initializers run before these reads, so the rectangle and flag get their defaults.
     */
    protected PdfClips(Parcel parcel) {
        clipid = parcel.readString();
        coords = parcel.readString();
        img = parcel.readString();
        artid = parcel.readString();
        page = parcel.readString();
        cid = parcel.readString();
    }
}
