package com.talvarex.evrorex.models;

/**
 * A file or folder of the app's storage, as the storage screens list it: its path and name, how
 * many entries a folder holds, its size and modification time, the magazine it belongs to and
 * whether the user selected it.
 */
public class ListItem {
    public String mPath;
    public String mName;
    public boolean mIsDirectory;
    public int mElements;
    public long mSize;
    public long mModified;
    public boolean isSelected;
    public String mMagazineName;

    public ListItem(String path, String name, boolean isDirectory, int elements, long size, long modified, boolean selected) {
        mPath = path;
        mName = name;
        mIsDirectory = isDirectory;
        mElements = elements;
        mSize = size;
        mModified = modified;
        isSelected = selected;
    }

    public String getMagazineName() {
        return mMagazineName;
    }

    public void setMagazineName(String magazineName) {
        mMagazineName = magazineName;
    }
}
