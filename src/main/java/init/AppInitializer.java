package init;

import android.content.Context;

/** Made by the search screen when it starts; holds the application context. */
public class AppInitializer {
    private final Context context;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
    }
}
