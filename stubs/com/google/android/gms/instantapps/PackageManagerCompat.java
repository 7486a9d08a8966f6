// Stand-in for Play services' Instant Apps package manager (com.google.android.gms.instantapps):
// the app's instant-app cookie is kept in a private preferences file of the installed app. This
// build never runs as an instant app, so the cookie stays empty until the app sets one.
package com.google.android.gms.instantapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class PackageManagerCompat {

    private static final String KEY = "cookie";

    private final SharedPreferences store;

    PackageManagerCompat(Context context) {
        store = context.getSharedPreferences("instant_app_cookie", Context.MODE_PRIVATE);
    }

    public byte[] getInstantAppCookie() {
        String cookie = store.getString(KEY, null);
        return cookie == null ? null : Base64.decode(cookie, Base64.NO_WRAP);
    }

    /** A null cookie clears it. */
    public void setInstantAppCookie(byte[] cookie) {
        if (cookie == null) {
            store.edit().remove(KEY).apply();
        } else {
            store.edit().putString(KEY, Base64.encodeToString(cookie, Base64.NO_WRAP)).apply();
        }
    }
}
