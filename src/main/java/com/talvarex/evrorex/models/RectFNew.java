package com.talvarex.evrorex.models;

import android.graphics.RectF;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Adds no members of its own. All geometry and parcel writing come from RectF.
 */
public class RectFNew extends RectF implements Serializable, Parcelable{

}
