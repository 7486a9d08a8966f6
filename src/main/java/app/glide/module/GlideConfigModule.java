package app.glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class GlideConfigModule extends GlideRegistryModule {
    /**
     * Returns true unless a subclass overrides it.
     */
    public boolean isManifestParsingEnabled() {
        return true;
    }

    public void applyOptions(Context context, GlideBuilder builder) {
        // default impl is no-op;
    }

}
