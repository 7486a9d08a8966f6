/*
 * Final subclass of com.bumptech.glide.request.h_2 whose methods each call the superclass method
 * of the same name and cast the result to GlideRequestOptions, adding no behaviour of their own.
 * Returning this type lets call chains keep the subclass type. GlideRequestManager.x creates a new
 * instance and calls its a method to wrap option objects of any other class.
 */
package com.talvarex.evrorex;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.o_2;
import com.bumptech.glide.request.a_2;

import q7.k_2;

public final class GlideRequestOptions extends com.bumptech.glide.request.h_2 implements Cloneable {

    @NonNull
    public GlideRequestOptions k(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.k(resourceId);
    }

    @NonNull
    public GlideRequestOptions O() {
        return (GlideRequestOptions) super.O();
    }

    @NonNull
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @NonNull
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @NonNull
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @NonNull
    public GlideRequestOptions U(int width, int height) {
        return (GlideRequestOptions) super.U(width, height);
    }

    @NonNull
    public GlideRequestOptions V(int resourceId) {
        return (GlideRequestOptions) super.V(resourceId);
    }

    @NonNull
    public GlideRequestOptions W(@Nullable Drawable errorDrawable) {
        return (GlideRequestOptions) super.W(errorDrawable);
    }

    @NonNull
    public GlideRequestOptions X(@NonNull com.bumptech.glide.h_2 priority) {
        return (GlideRequestOptions) super.X(priority);
    }

    @NonNull
    public GlideRequestOptions b0(@NonNull q7.f_2 option, @NonNull Object value) {
        return (GlideRequestOptions) super.b0(option, value);
    }

    @NonNull
    public GlideRequestOptions c0(@NonNull q7.e_2 signature) {
        return (GlideRequestOptions) super.c0(signature);
    }

    @NonNull
    public GlideRequestOptions d0(float sizeMultiplier) {
        return (GlideRequestOptions) super.d0(sizeMultiplier);
    }

    @NonNull
    public GlideRequestOptions e0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.e0(skipMemoryCache);
    }

    @NonNull
    public GlideRequestOptions h0(@NonNull k_2 theme) {
        return (GlideRequestOptions) super.h0(theme);
    }

    @NonNull
    public GlideRequestOptions j0(boolean useUnlimitedSourceGeneratorsPool) {
        return (GlideRequestOptions) super.j0(useUnlimitedSourceGeneratorsPool);
    }

    /**
     * Entry point used by GlideRequestManager.x, which hands it the options object it received as
     * this a_2 argument.
     */
    @NonNull
    @CheckResult
    public GlideRequestOptions a(@NonNull a_2 requestOptions) {
        return (GlideRequestOptions) super.a(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestOptions b() {
        // b and h exist here but not on GlideRequestBuilder, so those two calls stay options-only.
        return (GlideRequestOptions) super.b();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.d();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions clone() {
        // The class implements Cloneable and narrows the return type; the cast fails with
        // ClassCastException if super.clone yields another class.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions f(@NonNull Class resourceClass) {
        return (GlideRequestOptions) super.f(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions g(@NonNull com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (GlideRequestOptions) super.g(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.h();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.i();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions j(@NonNull o_2 downsampleStrategy) {
        return (GlideRequestOptions) super.j(downsampleStrategy);
    }
}
