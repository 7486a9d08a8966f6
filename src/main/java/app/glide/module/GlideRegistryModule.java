package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideRegistryModule {
    /**
     * The default registers nothing, so subclasses override it only to add components.
     */
    public void registerComponents(Context context, Glide glide,
            Registry registry) {
        // default impl is no-op;
    }
}
