package com.talvarex.evrorex.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The user-meta client's interceptor: it passes each request on with the headers the service set.
 */
public class CommonHeadersInterceptor implements Interceptor {
    private final Context context;

    public CommonHeadersInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
