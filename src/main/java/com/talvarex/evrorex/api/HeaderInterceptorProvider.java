package com.talvarex.evrorex.api;

import okhttp3.Interceptor;

/**
 * The interceptor every service client adds before its own: it passes each request on as the
 * service built it.
 */
public final class HeaderInterceptorProvider {
    private static final Interceptor INTERCEPTOR = chain -> chain.proceed(chain.request());

    private HeaderInterceptorProvider() {
    }

    public static Interceptor getInterceptor() {
        return INTERCEPTOR;
    }
}
