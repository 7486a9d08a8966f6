package com.talvarex.evrorex.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Adds no geometry of its own; parcel writing comes from RectF. RectF is not Serializable, so the
 * four edges are written and read here, and CREATOR reads a parcel back as a RectFNew.
 */
public class RectFNew extends RectF implements Serializable, Parcelable{

    public static final Parcelable.Creator<RectFNew> CREATOR = new Parcelable.Creator<RectFNew>() {
        @Override
        public RectFNew createFromParcel(Parcel in) {
            RectFNew rect = new RectFNew();
            rect.readFromParcel(in);
            return rect;
        }

        @Override
        public RectFNew[] newArray(int size) {
            return new RectFNew[size];
        }
    };

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
}
