// Stand-in for Play services' Instant Apps API (com.google.android.gms.instantapps).
package com.google.android.gms.instantapps;

import android.content.Context;

public final class InstantApps {

    private InstantApps() {
    }

    public static PackageManagerCompat getPackageManagerCompat(Context context) {
        return new PackageManagerCompat(context);
    }
}
