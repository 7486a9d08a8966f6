/*
 * Replaces a static Typeface field, by reflection, with a font loaded from the app's assets. Code
 * that reads that field afterwards gets the new font.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public abstract class TypefaceOverrider {

    /**
     * set(null, ...) needs a static field. A missing field or refused access is printed and
     * ignored, while any other reflection error propagates.
     */
    protected static void setTypefaceField(String fieldName, Typeface newTypeface) {
        try {
            Field typeface = Typeface.class.getDeclaredField(fieldName);
            typeface.setAccessible(true);
            typeface.set(null, newTypeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the font first and then hands it to setTypefaceField under the given field name.
     */
    public static void applyFont(Context context, String field, String pathInAssetFolder) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), pathInAssetFolder);
        setTypefaceField(field, typeface);
    }
}
