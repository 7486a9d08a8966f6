/*
 * Builds Retrofit ApiServices proxies, each bound to one base URL and decoding bodies with Gson.
 * Most factories get their OkHttpClient from buildClient, which adds the header interceptor,
 * 60-second timeouts and a socket factory limited to TLS 1.2. Factories that take a Context use
 * buildCachedClient instead, which adds optional body logging, a ten-minute Cache-Control rewrite
 * and a lazily created disk cache. A few factories pick their host from
 * AnalyticsConfig.useTestKey, read at call time, and a few set no client at all. No call order is
 * needed; the disk cache is the only state built up across calls.
 */
package com.talvarex.evrorex.api;

import android.content.Context;

import com.talvarex.evrorex.utils.AnalyticsConfig;
import com.talvarex.evrorex.utils.ErrorReporter;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every factory method builds a new OkHttpClient and Retrofit on each call, so returned services
 * share no connection pool or interceptors; the cached ones share one disk cache.
 */
public abstract class ApiServiceFactory {
    static Boolean debugEnabled = false;
    /**
     * Replaces the Cache-Control header of every response with public and max-age 600 seconds (10
     * × 60), whatever the server sent. It is registered as a network interceptor, so OkHttp's
     * cache sees the rewritten header when it decides whether to store the response.
     */
    private static final Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // proceed must run first because the header being replaced belongs to the server's
            // response.
            Response originalResponse = chain.proceed(chain.request());

            // header() replaces any existing Cache-Control value rather than adding a second one,
            // so a server's no-store or no-cache is overridden.
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + (10 * 60)) // 10 min cache
                    .build();

        }
    };

    /**
     * Makes a new client on each call for the non-cached factories, with 60-second read and
     * connect timeouts instead of OkHttp's 10-second defaults and the request header interceptor.
     * If the TLS setup below succeeds, the client also gets a socket factory that validates
     * certificates against the platform's default trust store.
     */
    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        Interceptor headerInterceptor = HeaderInterceptorProvider.getInterceptor();
        builder.addInterceptor(headerInterceptor);

        try {
            // Enforce TLS 1.2 on top of the platform's default trust manager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore initializes the factory from the platform's default CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs one X509TrustManager to pair with the socket
            // factory, so any other result is thrown here and handled by the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // The same trust manager goes into the SSLContext inside TlsSocketFactory and into
            // OkHttp's builder, which requires it alongside the socket factory.
            builder.sslSocketFactory(new TlsSocketFactory(new TrustManager[]{trustManager}), trustManager);
        } catch (Exception exc) {
            // A failure here is logged and swallowed, so the client is still built, but with
            // OkHttp's default socket factory and whatever protocols that enables.
            exc.printStackTrace();
            ErrorReporter.logException(exc);
        }

        return builder.build();
    }


    /**
     * Set on first use by sharedCache and kept for the life of the process. It stays null until a
     * cached factory is called with a non-null Context.
     */
    private static Cache diskCache;

    /**
     * Synchronized so that threads racing on the first call cannot create two Cache objects over
     * the same directory. Only the first caller's Context is used, and later ones are ignored. The
     * size cap is 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private static synchronized Cache sharedCache(Context context) {
        if (diskCache == null)
            diskCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10 MB
        return diskCache;
    }

    /**
     * Unlike buildClient, this client adds no TlsSocketFactory. A null context leaves cache null,
     * and builder.cache(null) turns caching off, so requests go to the network while the
     * Cache-Control rewrite still runs.
     */
    private static OkHttpClient buildCachedClient(Context context) {
        Cache cache = null;
        if (context != null)
            cache = sharedCache(context);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logger is added before the header interceptor, so it runs first and logs the request
        // as it stood before that interceptor changed it.
        if (AnalyticsConfig.useTestKey) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        builder.addInterceptor(HeaderInterceptorProvider.getInterceptor())
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS);

        // for networking interceptors!
        builder.networkInterceptors().add(cacheControlInterceptor);
        builder.cache(cache);
        return builder.build();
    }

    /**
     * This base URL has one more path segment than the other maglists factories, so relative
     * endpoint paths resolve one level deeper.
     */
    public static ApiServices maglistsV1Service() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/maglists/prod/v1/")
                .build().create(ApiServices.class);
    }

    /**
     * Points at the same base URL as the plain maglists factories, but on the cached client, so
     * GET responses may be served from disk for up to ten minutes. A null context skips the cache.
     */
    public static ApiServices evrorexMaglistsCached(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildCachedClient(context))
                .baseUrl("https://sls.evrorex.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Cached counterpart of devMobileV4ClService below; responses go through the shared disk cache
     * only when context is non-null.
     */
    public static ApiServices devMobileV4ClCached(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildCachedClient(context))
                .baseUrl("https://dev.evrorex.com/services/mobile/v4/cl/")
                .build().create(ApiServices.class);
    }

    /**
     * Fixed to the alternate host family, independent of AnalyticsConfig.useTestKey, like the next
     * three factories.
     */
    public static ApiServices soundzterMaglistsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.soundzter.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices soundzterMobileV4NlService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://services.soundzter.com/services/mobile/v4/nl/")
                .build().create(ApiServices.class);
    }

    public static ApiServices soundzterMagServices() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.soundzter.com/magservices/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices soundzterProdOrdersService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.soundzter.com/prodorders/android/")
                .build().create(ApiServices.class);
    }

    /**
     * Gives the same configuration as the two factories that follow: same base URL, same
     * buildClient setup.
     */
    public static ApiServices evrorexMaglistsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices evrorexMaglistsDefault() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices evrorexMaglistsPlain() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Configured exactly like the cached maglists factory above, sharing the same disk cache.
     */
    public static ApiServices evrorexMaglistsWithCache(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildCachedClient(context))
                .baseUrl("https://sls.evrorex.com/maglists/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Always uses the default user-meta host; userMetaServiceByFlag switches hosts on the test
     * flag.
     */
    public static ApiServices evrorexUserMetaService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/usrmeta/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Same base URL and client setup as the other magservices factories further down.
     */
    public static ApiServices evrorexMagServicesDefault() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/magservices/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Setting baseUrl before client, as here, gives the same result as the reverse order.
     */
    public static ApiServices cdnLiveService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://cdnlive.evrorex.com/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices evrorexMagServices() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/magservices/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices evrorexMagServicesTimed() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/magservices/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so Retrofit creates a default OkHttpClient, with OkHttp's 10-second
     * timeouts, no header interceptor and no TLS 1.2 socket factory.
     */
    public static ApiServices newsFeedsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://newsfeeds.evrorex.com/")
                .build().create(ApiServices.class);
    }

    /**
     * Auth service on the alternate host, fixed regardless of AnalyticsConfig.useTestKey.
     */
    public static ApiServices soundzterAuthService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.soundzter.com/authservice/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * The Retrofit client comes from buildClient, as in the other magservices factories.
     */
    public static ApiServices evrorexMagServicesTimedAlt() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/magservices/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Same base URL and client as authServiceDefault below.
     */
    public static ApiServices authServiceAlt() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/authservice/prod/")
                .build().create(ApiServices.class);
    }


    public static ApiServices authServiceDefault() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/authservice/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Same base URL and client as webUserService below.
     */
    public static ApiServices webUserProdService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/webuser/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices webUserService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/webuser/prod/")
                .build().create(ApiServices.class);
    }

    public static ApiServices mobileV4ClientService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://services.evrorex.com/services/mobile/v4/cl/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * Base path for the nl service; mobileV4NlGfpService below nests one segment under it.
     */
    public static ApiServices mobileV4NlService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://services.evrorex.com/services/mobile/v4/nl/")
                .build().create(ApiServices.class);
    }

    public static ApiServices mobileV4NlGfpService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://services.evrorex.com/services/mobile/v4/nl/gfp/")
                .build().create(ApiServices.class);
    }

    /**
     * Base is the host root, switched to the alternate host when AnalyticsConfig.useTestKey is
     * true. The alternate URL lacks a trailing slash, which Retrofit accepts because a bare host's
     * path is already '/'.
     */
    public static ApiServices servicesHost() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        builder.build();
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl(AnalyticsConfig.useTestKey ? "https://services.soundzter.com" : "https://services.evrorex.com/")
                .build().create(ApiServices.class);
    }

    /**
     * Production clip service; the factory below targets the same path on the alternate host.
     */
    public static ApiServices clipService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.evrorex.com/clipservice/prod/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /** The clip service of the test hosts, which the dev build reports clips to. */
    public static ApiServices clipReportDevService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.soundzter.com/clipservice/prod/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * The cached client is on the dev host root, so ApiServices paths must carry everything after
     * the host.
     */
    public static ApiServices devCachedService(Context context) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.evrorex.com/")
                .client(buildCachedClient(context))
                .build().create(ApiServices.class);
    }

    /**
     * Same base URL and client as devMobileV4ClPlain below, without the disk cache.
     */
    public static ApiServices devMobileV4ClService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.evrorex.com/services/mobile/v4/cl/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices devMobileV4ClPlain() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://dev.evrorex.com/services/mobile/v4/cl/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * The base ends in log/, so relative paths are appended after that segment, while a path
     * starting with '/' would replace the whole path instead.
     */
    public static ApiServices trackEventsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/trackevents/prod/log/")
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so Retrofit's default OkHttpClient sends these requests without the header
     * interceptor.
     */
    public static ApiServices googleApisService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://www.googleapis.com/")
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so Retrofit's default OkHttpClient applies, with no header interceptor, no
     * TLS setup and 10-second timeouts.
     */
    public static ApiServices magSearchService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.evrorex.com/magsearch/prod/mag/")
                .build().create(ApiServices.class);
    }

    /**
     * Shares the base URL above but uses buildClient, not the disk-cached client, so responses are
     * not stored on disk.
     */
    public static ApiServices magSearchCachedService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://sls.evrorex.com/magsearch/prod/mag/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * Host follows AnalyticsConfig.useTestKey; this base has a trailing slash and the next
     * factory's does not, which Retrofit accepts for a bare host.
     */
    public static ApiServices magArticlesService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AnalyticsConfig.useTestKey ? "https://magarticles.soundzter.com/" : "https://magarticles.evrorex.com/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    public static ApiServices magArticlesHostService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AnalyticsConfig.useTestKey ? "https://magarticles.soundzter.com" : "https://magarticles.evrorex.com")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * Requests to this third-party API pass through the header interceptor and TLS setup from
     * buildClient.
     */
    public static ApiServices clevertapService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://eu1.api.clevertap.com/1/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * Host follows AnalyticsConfig.useTestKey, read each time the factory is called.
     */
    public static ApiServices lambServicesService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AnalyticsConfig.useTestKey ? "https://sls.soundzter.com/lambservices/" : "https://sls.evrorex.com/lambservices/")
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * The Retrofit client comes from buildClient, and the host is fixed to the alternate services
     * root.
     */
    public static ApiServices soundzterServicesService() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        builder.build();
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://services.soundzter.com/")
                .build().create(ApiServices.class);
    }

    /**
     * Production counterpart of the alternate-host prodorders factory above.
     */
    public static ApiServices prodOrdersService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/prodorders/android/")
                .build().create(ApiServices.class);
    }

    /**
     * No client is set, so Retrofit builds a default OkHttpClient for this service.
     */
    public static ApiServices newsstandService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("https://www.evrorex.com/newsstand/android/")
                .build().create(ApiServices.class);
    }

    /**
     * dev is auto-unboxed, so null throws NullPointerException. true selects the dev cart path and
     * false the production one, whose first path segment also differs.
     */
    public static ApiServices magCartService(Boolean dev) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl(dev ? "https://sls.evrorex.com/magcart/dev/" : "https://sls.evrorex.com/magcartprod/prod/")
                .build().create(ApiServices.class);
    }

    /**
     * Retrofit rejects a url that is not a valid http or https URL, or whose path does not end in
     * '/'.
     */
    public static ApiServices serviceAt(String url) {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .client(buildClient())
                .build().create(ApiServices.class);
    }

    /**
     * This host and the one in the next factory are distinct ad hosts, both on buildClient.
     */
    public static ApiServices adsService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://ads.evrorex.com/")
                .build().create(ApiServices.class);
    }

    public static ApiServices adsGetService() {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://getads.evrorex.com/")
                .build().create(ApiServices.class);
    }

    /**
     * Returns the same kind of service as userMetaServiceByFlag: buildClient, with the host chosen
     * by AnalyticsConfig.useTestKey.
     */
    public static ApiServices userMetaServiceWithLogging(Context context) {
        OkHttpClient client = new OkHttpClient();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Interceptor headerInterceptor = new CommonHeadersInterceptor(context);
        builder.addInterceptor(headerInterceptor);
        builder.addInterceptor(loggingInterceptor);
        client = builder.build();

        Retrofit evrorexRetrofitService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/usrmeta/prod/")
                .build();

        // When the test flag is set, the alternate host's service is returned instead of the one
        // built above.
        if (AnalyticsConfig.useTestKey) {
            Retrofit soundzterRetrofitService = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(buildClient())
                    .baseUrl("https://sls.soundzter.com/usrmeta/prod/")
                    .build();
            return soundzterRetrofitService.create(ApiServices.class);
        }

        return evrorexRetrofitService.create(ApiServices.class);
    }

    /**
     * Reads AnalyticsConfig.useTestKey at call time and returns the alternate-host user-meta
     * service when it is true, otherwise the default host.
     */
    public static ApiServices userMetaServiceByFlag() {
        Retrofit evrorexRetrofitService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildClient())
                .baseUrl("https://sls.evrorex.com/usrmeta/prod/")
                .build();

        if (AnalyticsConfig.useTestKey) {
            Retrofit soundzterRetrofitService = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(buildClient())
                    .baseUrl("https://sls.soundzter.com/usrmeta/prod/")
                    .build();
            return soundzterRetrofitService.create(ApiServices.class);
        }

        return evrorexRetrofitService.create(ApiServices.class);
    }

    /**
     * Builds its own client, with stored cookies, body logging and 60-second timeouts, but without
     * buildClient's header interceptor or TLS 1.2 socket factory.
     */
    public static ApiServices cookieAuthService(Context context) {
        OkHttpClient client = new OkHttpClient();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logger is added after the cookie interceptor, so it logs requests with the Cookie
        // headers already attached.
        builder.addInterceptor(new CookieInterceptor(context));
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        client = builder.build();
        // The base is the host root, so ApiServices methods used with this service give the full
        // path.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl("https://sls.evrorex.com/")
                .build().create(ApiServices.class);
    }
}
