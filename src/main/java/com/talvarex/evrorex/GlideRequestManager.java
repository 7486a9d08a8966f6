/*
 * Subclass of com.bumptech.glide.j_2 whose builder-returning methods hand back
 * GlideRequestBuilder, and whose x override passes GlideRequestOptions on to the superclass.
 */
package com.talvarex.evrorex;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.j_2 {

    public GlideRequestManager(@NonNull
    com.bumptech.glide.c_2 glide, @NonNull
    d8.e_2 lifecycle, @NonNull
    d8.h_2 treeNode, @NonNull
    Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void x(@NonNull
    com.bumptech.glide.request.h_2 requestOptions) {
        // Options that are already GlideRequestOptions go through unchanged; any other kind is
        // passed into the a method of a fresh GlideRequestOptions first, so the superclass
        // receives this package's options type either way.
        if (requestOptions instanceof GlideRequestOptions) {
            super.x(requestOptions);
        } else {
            super.x(new GlideRequestOptions().a(requestOptions));
        }
    }

    @NonNull
    public GlideRequestBuilder a(@NonNull
    Class transcodeClass) {
        // Passes the inherited fields a and b, with this manager as the second argument, to the
        // builder constructor.
        return new GlideRequestBuilder(a, this, transcodeClass, b);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder c() {
        // The cast throws ClassCastException unless the superclass result is a
        // GlideRequestBuilder; j, k, q, r and s below follow the same pattern.
        return (GlideRequestBuilder) super.c();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder j() {
        return (GlideRequestBuilder) super.j();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder k() {
        return (GlideRequestBuilder) super.k();
    }

    @NonNull
    @Override
    public GlideRequestBuilder q(@Nullable
    File file) {
        return (GlideRequestBuilder) super.q(file);
    }

    @NonNull
    @Override
    public GlideRequestBuilder r(@Nullable
    @DrawableRes
    @RawRes
    Integer resourceId) {
        return (GlideRequestBuilder) super.r(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder s(@Nullable
    String string) {
        return (GlideRequestBuilder) super.s(string);
    }
}
