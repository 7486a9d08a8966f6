/*
 * Subclass of com.bumptech.glide.i_2 in which every method calls the superclass method of the same
 * name and casts the result to GlideRequestBuilder, adding no logic of its own. Keeping this
 * return type lets a call chain stay on GlideRequestBuilder and reach the later overrides without
 * casts at the call site. Instances come from GlideRequestManager.a(Class), which passes itself as
 * the request manager.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.resource.bitmap.o_2;
import com.bumptech.glide.request.a_2;

import java.io.File;

import q7.k_2;

public class GlideRequestBuilder extends com.bumptech.glide.i_2 implements Cloneable {

    /**
     * Package-private constructor, so only classes in com.talvarex.evrorex can create builders;
     * GlideRequestManager.a does so.
     */
    GlideRequestBuilder(@NonNull
    c_2 glide, @NonNull
    com.bumptech.glide.j_2 requestManager, @NonNull
    Class transcodeClass, @NonNull
    Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder k0(@Nullable
    com.bumptech.glide.request.g_2 listener) {
        // k0 and y0 both take a request.g_2 argument; each only forwards it and casts the result.
        return (GlideRequestBuilder) super.k0(listener);
    }

    @NonNull
    @Override
    public GlideRequestBuilder a(@NonNull a_2 requestOptions) {
        // Same a_2 parameter type as GlideRequestOptions.a, which GlideRequestManager.x calls;
        // here the receiver is a builder instead of an options object.
        return (GlideRequestBuilder) super.a(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequestBuilder d() {
        return (GlideRequestBuilder) super.d();
    }

    @NonNull
    @Override
    public GlideRequestBuilder clone() {
        // Returns the superclass copy cast to this class; the cast throws ClassCastException if
        // super.clone produces another type.
        return (GlideRequestBuilder) super.clone();
    }

    @NonNull
    @Override
    public GlideRequestBuilder f(@NonNull Class resourceClass) {
        return (GlideRequestBuilder) super.f(resourceClass);
    }

    @NonNull
    @Override
    public GlideRequestBuilder g(@NonNull com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (GlideRequestBuilder) super.g(diskCacheStrategy);
    }

    @NonNull
    @Override
    public GlideRequestBuilder i() {
        return (GlideRequestBuilder) super.i();
    }

    @NonNull
    @Override
    public GlideRequestBuilder j(@NonNull o_2 downsampleStrategy) {
        return (GlideRequestBuilder) super.j(downsampleStrategy);
    }

    @NonNull
    @Override
    public GlideRequestBuilder k(@DrawableRes int resourceId) {
        return (GlideRequestBuilder) super.k(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder y0(@Nullable
    com.bumptech.glide.request.g_2 requestListener) {
        return (GlideRequestBuilder) super.y0(requestListener);
    }

    @NonNull
    @Override
    public GlideRequestBuilder z0(@Nullable
    File file) {
        // z0, A0, B0 and C0 accept nullable File, Integer resource id, Object and String inputs; a
        // null is forwarded unchanged, so its handling is up to the superclass.
        return (GlideRequestBuilder) super.z0(file);
    }

    @NonNull
    @Override
    public GlideRequestBuilder A0(@Nullable
    @DrawableRes
    @RawRes
    Integer resourceId) {
        return (GlideRequestBuilder) super.A0(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder B0(@Nullable
    Object model) {
        return (GlideRequestBuilder) super.B0(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder C0(@Nullable
    String string) {
        return (GlideRequestBuilder) super.C0(string);
    }

    @NonNull
    @Override
    public GlideRequestBuilder O() {
        return (GlideRequestBuilder) super.O();
    }

    @NonNull
    @Override
    public GlideRequestBuilder P() {
        return (GlideRequestBuilder) super.P();
    }

    @NonNull
    @Override
    public GlideRequestBuilder Q() {
        return (GlideRequestBuilder) super.Q();
    }

    @NonNull
    @Override
    public GlideRequestBuilder R() {
        return (GlideRequestBuilder) super.R();
    }

    @NonNull
    @Override
    public GlideRequestBuilder U(int width, int height) {
        return (GlideRequestBuilder) super.U(width, height);
    }

    @NonNull
    @Override
    public GlideRequestBuilder V(int resourceId) {
        return (GlideRequestBuilder) super.V(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder W(@Nullable
    Drawable errorDrawable) {
        return (GlideRequestBuilder) super.W(errorDrawable);
    }

    @NonNull
    @Override
    public GlideRequestBuilder X(@NonNull com.bumptech.glide.h_2 priority) {
        return (GlideRequestBuilder) super.X(priority);
    }

    @NonNull
    @Override
    public GlideRequestBuilder b0(@NonNull q7.f_2 option, @NonNull Object value) {
        return (GlideRequestBuilder) super.b0(option, value);
    }

    @NonNull
    @Override
    public GlideRequestBuilder c0(@NonNull q7.e_2 signature) {
        return (GlideRequestBuilder) super.c0(signature);
    }

    @NonNull
    @Override
    public GlideRequestBuilder d0(float sizeMultiplier) {
        // d0 and H0 take the same float parameter but call different superclass methods, so
        // swapping one for the other changes which superclass method runs.
        return (GlideRequestBuilder) super.d0(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequestBuilder e0(boolean skipMemoryCache) {
        return (GlideRequestBuilder) super.e0(skipMemoryCache);
    }

    @NonNull
    @Override
    public GlideRequestBuilder H0(float sizeMultiplier) {
        return (GlideRequestBuilder) super.H0(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequestBuilder h0(@NonNull k_2 theme) {
        return (GlideRequestBuilder) super.h0(theme);
    }

    @NonNull
    @Override
    public GlideRequestBuilder I0(@NonNull com.bumptech.glide.k_2 transitionOptions) {
        // Takes com.bumptech.glide.k_2, not the q7.k_2 that h0 takes; the two types share a simple
        // name, so h0 relies on the import and this method on the full name.
        return (GlideRequestBuilder) super.I0(transitionOptions);
    }

    @NonNull
    @Override
    public GlideRequestBuilder j0(boolean isEnabled) {
        return (GlideRequestBuilder) super.j0(isEnabled);
    }
}
