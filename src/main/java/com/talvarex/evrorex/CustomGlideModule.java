package com.talvarex.evrorex;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import app.glide.module.GlideConfigModule;

public class CustomGlideModule extends GlideConfigModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

}
