/*
 * Ten string fields with getters only reach an instance through deserialization, reflection or the
 * Parcel constructor. CREATOR rebuilds an instance from a parcel written by writeToParcel. Four
 * fields, number_pages, format_type, is_sei and is_rht_lft, have two getters each, one snake case
 * and one camel case, and both return the same field.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One file format of an issue: where its pages are stored, how many there are and how they are read. Callers read the fields both by their JSON names and in camel case. */
public class Formats implements Parcelable, Serializable {
    private String path;
    private String issthree;
    private String number_pages;
    private String bucketname;
    private String format_type;
    private String is_sei;
    private String is_rht_lft;
    private String preview;
    private String enc_pwd;
    private String strPreviewPath;

    /**
     * Leaves all ten fields null, and with no setters such an instance returns null from every
     * getter.
     */
    public Formats() {
    }

    /**
     * Reads path, issthree, number_pages, bucketname, format_type, is_sei, is_rht_lft, preview,
     * enc_pwd and strPreviewPath, matching writeToParcel. If the writer dropped preview, this
     * reader would put enc_pwd into preview and strPreviewPath into enc_pwd.
     */
    protected Formats(Parcel in) {
        path = in.readString();
        issthree = in.readString();
        number_pages = in.readString();
        bucketname = in.readString();
        format_type = in.readString();
        is_sei = in.readString();
        is_rht_lft = in.readString();
        preview = in.readString();
        enc_pwd = in.readString();
        strPreviewPath = in.readString();
    }

    public static final Creator<Formats> CREATOR = new Creator<Formats>() {
        @Override
        public Formats createFromParcel(Parcel in) {
            return new Formats(in);
        }

        @Override
        public Formats[] newArray(int size) {
            return new Formats[size];
        }
    };

    /**
     * Zero means no file descriptors, since only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(issthree);
        dest.writeString(number_pages);
        dest.writeString(bucketname);
        dest.writeString(format_type);
        dest.writeString(is_sei);
        dest.writeString(is_rht_lft);
        dest.writeString(preview);
        dest.writeString(enc_pwd);
        dest.writeString(strPreviewPath);
    }

    public String getPath() {
        return path;
    }

    public String getIssthree() {
        return issthree;
    }

    public String getNumber_pages() {
        return number_pages;
    }

    public String getBucketname() {
        return bucketname;
    }

    public String getFormat_type() {
        return format_type;
    }

    public String getIs_sei() {
        return is_sei;
    }

    public String getIs_rht_lft() {
        return is_rht_lft;
    }

    public String getPreview() {
        return preview;
    }

    public String getEnc_pwd() {
        return enc_pwd;
    }

    public String getStrPreviewPath() {
        return strPreviewPath;
    }

    /**
     * Same value as getNumber_pages. It is text, so a caller needing a page count parses it, for
     * example with Integer.parseInt, which throws on null or non-numeric text.
     */
    public String getNumberPages() {
        return number_pages;
    }

    public String getFormatType() {
        return format_type;
    }

    public String getIsSei() {
        return is_sei;
    }

    public String getIsRhtLft() {
        return is_rht_lft;
    }
}
