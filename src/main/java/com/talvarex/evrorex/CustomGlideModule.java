/*
 * Registers the app's Glide module with an empty registerComponents, so Glide keeps its default
 * components.
 */
package com.talvarex.evrorex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.AppGlideModule;

public class CustomGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

}
