/*
 * A store that can travel through Java serialization and through Android Parcels, and that sorts
 * by name. The parcel constructor and writeToParcel must read and write the five strings in
 * exactly the same order. CREATOR is what Android uses to rebuild instances and arrays from a
 * Parcel.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A country store: its id, name, country code, flag image and suggested languages. */
public class Stores implements Serializable, Parcelable, Comparable<Stores> {
    private String store_id;
    private String store_name;
    private String country_code;
    private String flag;
    private String sug_lang_code;

    public Stores() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Adding a field means adding it at the
     * same position in both methods, or values shift into the wrong fields.
     */
    protected Stores(Parcel in) {
        store_id = in.readString();
        store_name = in.readString();
        country_code = in.readString();
        flag = in.readString();
        sug_lang_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store_id);
        dest.writeString(store_name);
        dest.writeString(country_code);
        dest.writeString(flag);
        dest.writeString(sug_lang_code);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Stores> CREATOR = new Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel in) {
            return new Stores(in);
        }

        @Override
        public Stores[] newArray(int size) {
            return new Stores[size];
        }
    };

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSug_lang_code() {
        return sug_lang_code;
    }

    /** Orders stores by name. */
    @Override
    public int compareTo(Stores other) {
        // String.valueOf turns a null name into the text "null", so comparing never throws and a
        // null name sorts among the n's. The comparison ignores case, so "france" comes before
        // "Germany", and names differing only in case compare as 0.
        return String.valueOf(store_name).compareToIgnoreCase(String.valueOf(other.store_name));
    }
}
