/*
 * Decodes a bitmap from a GifDecoder model by wrapping the decoder's next frame in a pool-backed
 * bitmap resource, and reports every model as handled.
 */
package app.decode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class ImageBitmapDecoder implements ResourceDecoder {

    private final BitmapPool bitmapPool;

    public ImageBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(final Object model, Options options) {
        // The model is cast without a type check, so a model that is not a GifDecoder throws
        // ClassCastException.
        return isSupported((GifDecoder) model, options);
    }

    @Override
    public Resource decode(Object model, int width, int height, Options options) {
        // The model is cast, so decode requires a GifDecoder.
        return decodeBitmap((GifDecoder) model, width, height, options);
    }

    /**
     * Which frame is returned depends on the decoder's current state. BitmapResource.obtain yields
     * null instead of a resource when getNextFrame gives null.
     */
    public Resource decodeBitmap(final GifDecoder model, int width, int height, Options options) {

        return BitmapResource.obtain(model.getNextFrame(), bitmapPool);
    }

    /**
     * Every GifDecoder model is accepted.
     */
    public boolean isSupported(final GifDecoder model, Options options) {

        return true;
    }
}
