/*
 * Adds the cookies stored in UserPrefs to each outgoing request, one Cookie header per stored
 * string, and leaves the request otherwise unchanged.
 */
package com.talvarex.evrorex.api;

import android.content.Context;

import com.talvarex.evrorex.utils.UserPrefs;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    private Context context;

    public CookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        // Add stored cookies to the request header
        HashSet<String> cookies = (HashSet<String>) UserPrefs.getInstance(context).getStringSet("cookies", new HashSet<String>());
        // The prefs are read on every request, so newly saved cookies apply at once, and an empty
        // set adds no headers.
        for (String cookie : cookies) {
            builder.addHeader("Cookie", cookie);
        }

        return chain.proceed(builder.build());
    }
}
