package app.decode;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import app.frames.CreationExtras;
import app.load.ModelDecoder;
import app.load.Options;
import app.pool.BitmapPool;

public final class ImageBitmapDecoder implements ModelDecoder {

    private final BitmapPool bitmapPool;

    public ImageBitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(final Object model, Options options) {
        // The model is cast without a type check, so a model that is not a CreationExtras throws
        // ClassCastException.
        return isSupported((CreationExtras) model, options);
    }

    @Override
    public Resource decode(Object model, int width, int height, Options options) {
        return decodeBitmap((CreationExtras) model, width, height, options);
    }

    /**
     * Width, height and options are ignored; the bitmap from the model is wrapped at its own size.
     */
    public Resource decodeBitmap(final CreationExtras model, int width, int height, Options options) {

        return BitmapResource.obtain(model.get(), bitmapPool);
    }

    /**
     * Every CreationExtras model is accepted.
     */
    public boolean isSupported(final CreationExtras model, Options options) {

        return true;
    }
}
