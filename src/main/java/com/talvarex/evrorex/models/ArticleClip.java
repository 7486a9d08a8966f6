/*
 * Carries a single cid string and can be passed between Android components as a Parcelable or
 * written by Java serialization. writeToParcel writes cid as one string. The CREATOR path through
 * the protected constructor and readFromParcel both read it back in the same single-field order.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ArticleClip implements Serializable, Parcelable {

    private String cid;

    public ArticleClip() {
    }

    /**
     * @return The cid
     */
    public String getCid() {
        return cid;
    }

    /**
     * Refills an existing instance, so it must read fields in the same order writeToParcel writes
     * them.
     */
    public void readFromParcel(Parcel in){
        this.cid = in.readString();
    }

    /**
     * @param cid The cid
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
    }

    public static final Parcelable.Creator<ArticleClip> CREATOR = new Parcelable.Creator<ArticleClip>() {
        public ArticleClip createFromParcel(Parcel in) {
            return new ArticleClip(in);
        }

        public ArticleClip[] newArray(int size) {
            return new ArticleClip[size];
        }
    };

    protected ArticleClip(Parcel in) {
        this.cid = in.readString();
    }
}
