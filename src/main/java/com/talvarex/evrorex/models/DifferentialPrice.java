/*
 * Holds eight price strings and moves them between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two sequences must stay aligned because
 * a Parcel carries no field names.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DifferentialPrice implements Parcelable {

    private String origin="";
    private String currencycode="";
    private String countrycode="";
    private String oneyearsub="";
    private String sixmonthsub="";
    private String threemonthsub="";
    private String onemonthsub="";
    private String price="";

    public DifferentialPrice() {
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. newArray only allocates
     * an array of nulls.
     */
    public static final Creator<DifferentialPrice> CREATOR = new Creator<DifferentialPrice>() {
        @Override
        public DifferentialPrice createFromParcel(Parcel in) {
            return new DifferentialPrice(in);
        }

        @Override
        public DifferentialPrice[] newArray(int size) {
            return new DifferentialPrice[size];
        }
    };

    public String getCountrycode() {
        return countrycode;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getOnemonthsub() {
        return onemonthsub;
    }

    public String getOneyearsub() {
        return oneyearsub;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPrice() {
        return price;
    }

    public String getSixmonthsub() {
        return sixmonthsub;
    }

    public String getThreemonthsub() {
        return threemonthsub;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public void setCurrencycode(String currencycode) {
        this.currencycode = currencycode;
    }

    public void setOnemonthsub(String onemonthsub) {
        this.onemonthsub = onemonthsub;
    }

    public void setOneyearsub(String oneyearsub) {
        this.oneyearsub = oneyearsub;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSixmonthsub(String sixmonthsub) {
        this.sixmonthsub = sixmonthsub;
    }

    public void setThreemonthsub(String threemonthsub) {
        this.threemonthsub = threemonthsub;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here must mirror the constructor below. Swapping two writes, such as
        // currencycode and countrycode, would silently put each value into the other field after
        // reading.
        parcel.writeString(origin);
        parcel.writeString(currencycode);
        parcel.writeString(countrycode);
        parcel.writeString(oneyearsub);
        parcel.writeString(sixmonthsub);
        parcel.writeString(threemonthsub);
        parcel.writeString(onemonthsub);
        parcel.writeString(price);
    }

    /**
     * readString returns null for a string that was written as null, so a field set to null comes
     * back as null rather than reverting to the empty default.
     */
    protected DifferentialPrice(Parcel in) {
        origin = in.readString();
        currencycode=in.readString();
        countrycode=in.readString();
        oneyearsub=in.readString();
        sixmonthsub=in.readString();
        threemonthsub=in.readString();
        onemonthsub=in.readString();
        price=in.readString();
    }

}
