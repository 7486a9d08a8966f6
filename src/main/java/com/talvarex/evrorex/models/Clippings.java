/*
 * Carries eight string fields both as a Java Serializable and as an Android Parcelable.
 * writeToParcel and the Parcel constructor must agree on field order, and CREATOR rebuilds
 * instances from a parcel. Setters fill an object made with the no-argument constructor, whose
 * fields all start null.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A clipping the user cut from a page: magazine, issue, page, the clip id and the notes. */
public class Clippings implements Serializable, Parcelable {
    private String uid;
    private String mid;
    private String iid;
    private String cid;
    private String page;
    private String ad;
    private String notes;
    private String status;

    public Clippings() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, uid first and status last; swapping two
     * reads would put each value into the other's field, and a null written by writeString comes
     * back as null.
     */
    protected Clippings(Parcel in) {
        uid = in.readString();
        mid = in.readString();
        iid = in.readString();
        cid = in.readString();
        page = in.readString();
        ad = in.readString();
        notes = in.readString();
        status = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(mid);
        dest.writeString(iid);
        dest.writeString(cid);
        dest.writeString(page);
        dest.writeString(ad);
        dest.writeString(notes);
        dest.writeString(status);
    }

    /**
     * Zero says the parcel holds no file descriptors, since only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; Android calls createFromParcel, which hands the
     * parcel to the protected constructor.
     */
    public static final Creator<Clippings> CREATOR = new Creator<Clippings>() {
        @Override
        public Clippings createFromParcel(Parcel in) {
            return new Clippings(in);
        }

        @Override
        public Clippings[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new Clippings[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getAd() {
        return ad;
    }

    public void setAd(String ad) {
        this.ad = ad;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
