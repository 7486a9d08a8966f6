/*
 * Parcelable holder for a page number, magazine and edition ids, a path, two further strings, an
 * easy-mode flag and a right-left string, so it can be passed between Android components.
 * writeToParcel and the Parcel constructor must use the same field order, with the boolean carried
 * as one byte.
 */
package com.talvarex.evrorex.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CropimageDetailsModel implements Parcelable {
    public CropimageDetailsModel(String pageNo, String magzineId, String editionId,String pw, String Issei,
        String path, boolean isEasyMode, String isRightLeft) {
        this.pageNo = pageNo;
        this.magazineId = magzineId;
        this.editionId =  editionId;
        this.pw = pw;
        this.issei = Issei;
        this.path = path;
        this.isEasyMode = isEasyMode;
        this.isRightLeft = isRightLeft;
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, then isRightLeft, then the
     * easy-mode byte. Changing either order without the other shifts every later field.
     */
    protected CropimageDetailsModel(Parcel in) {
        pageNo = in.readString();
        magazineId = in.readString();
        editionId = in.readString();
        pw = in.readString();
        issei = in.readString();
        path = in.readString();
        isRightLeft = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isEasyMode = in.readByte() != 0;
    }

    /**
     * Required by Parcelable so the platform can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<CropimageDetailsModel> CREATOR = new Creator<CropimageDetailsModel>() {
        @Override
        public CropimageDetailsModel createFromParcel(Parcel in) {
            return new CropimageDetailsModel(in);
        }

        @Override
        public CropimageDetailsModel[] newArray(int size) {
            return new CropimageDetailsModel[size];
        }
    };

    public String getEditionId() {
        return editionId;
    }

    public String getIsRightLeft() { return isRightLeft; }

    public String getIssei() {
        return issei;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPath() {
        return path;
    }

    public String getPw() {
        return pw;
    }

    public void setEasyMode(boolean easyMode) {
        isEasyMode = easyMode;
    }

    public boolean isEasyMode() {
        return isEasyMode;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public void setIsRightLeft(String isRightLeft) { this.isRightLeft = isRightLeft; }

    public void setIssei(String issei) {
        this.issei = issei;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    private String pageNo;
    private String magazineId;
    private String editionId;
    private String pw;
    private String issei;
    private String path;
    private String isRightLeft = "0";
    private boolean isEasyMode;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageNo);
        dest.writeString(magazineId);
        dest.writeString(editionId);
        dest.writeString(pw);
        dest.writeString(issei);
        dest.writeString(path);
        dest.writeString(isRightLeft);
        // The boolean is written as the byte 1 or 0, matching the read in the Parcel constructor.
        dest.writeByte((byte) (isEasyMode ? 1 : 0));
    }
}
