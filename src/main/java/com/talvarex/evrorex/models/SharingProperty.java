/*
 * Carries an issue id and a page number as strings through an Android Parcel. writeToParcel writes
 * issueId and then pageNo, and the protected constructor, reached through CREATOR, reads them back
 * in that same order.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SharingProperty implements Parcelable{

    /**
     * Both fields start null. Parcel's writeString and readString carry null through, so an unset
     * field is still null after a round trip.
     */
    private String pageNo;
    private String issueId;
    public SharingProperty() {
    }



    public String getIssueId() {
        return issueId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void  setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void  setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }


    public static final Creator<SharingProperty> CREATOR = new Creator<SharingProperty>() {
        @Override
        public SharingProperty createFromParcel(Parcel in) {
            return new SharingProperty(in);
        }

        @Override
        public SharingProperty[] newArray(int size) {
            return new SharingProperty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declaration order. Keep it matched with the
     * constructor below, or the issue id and page number swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(issueId);
        dest.writeString(pageNo);
    }

    protected SharingProperty(Parcel parcel){
        issueId = parcel.readString();
        pageNo = parcel.readString();
    }
}
