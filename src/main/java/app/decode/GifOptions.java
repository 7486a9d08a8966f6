package app.decode;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;

/**
 * Holds only request option keys; being abstract, it is not instantiated directly.
 */
public abstract class GifOptions {
    /**
     * A request option that, when set, keeps streams from being decoded as animated gifs.
     */
    public static final Option<Boolean> DISABLE_ANIMATION =
            Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
    /**
     * A request option for the {@link DecodeFormat} used for animated gifs.
     */
    public static final Option<DecodeFormat> DECODE_FORMAT =
            Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
}
