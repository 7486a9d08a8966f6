/*
 * Applies a wrapped bitmap transformation to an animated GIF drawable. It transforms the
 * drawable's first frame, then hands both the transformation and the result back to the drawable,
 * and returns the same resource object. Equality, hash code and disk cache key all come from the
 * wrapped transformation, so two instances wrapping equal transformations are interchangeable for
 * caching.
 */
package app.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link Transformation} that applies the wrapped {@link Transformation} to each frame of
 * any wrapped {@link GifDrawable}.
 */
public class GifFrameTransformation implements Transformation {
    private final Transformation transformation;

    public GifFrameTransformation(Transformation transformation) {
        this.transformation = Preconditions.checkNotNull(transformation);
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // The resource must hold a GifDrawable; any other content throws ClassCastException here.
        GifDrawable drawable = (GifDrawable) resource.get();
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();

        Bitmap firstFrame = drawable.getFirstFrame();
        Resource<Bitmap> bitmapResource = new BitmapResource(firstFrame, bitmapPool);
        Resource<Bitmap> transformed = transformation.transform(context, bitmapResource, outWidth, outHeight);

        // If the wrapped transformation returned its input unchanged, the first-frame wrapper is
        // still the result and must not be recycled; otherwise the wrapper goes back to the bitmap
        // pool.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }

        Bitmap transformedBitmap = transformed.get();
        // The drawable is changed in place, which is why the original resource is returned rather
        // than a new one.
        drawable.setFrameTransformation(transformation, transformedBitmap);
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        transformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof GifFrameTransformation) {
            GifFrameTransformation frameTransformation = (GifFrameTransformation) other;
            return transformation.equals(frameTransformation.transformation);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformation.hashCode();
    }
}
