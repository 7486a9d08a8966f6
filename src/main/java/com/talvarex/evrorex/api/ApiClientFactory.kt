/*
 * Builds Retrofit service proxies for the app's backends, each sharing one ApiServicesKotlin
 * interface and a Gson converter. Each public method builds its own OkHttpClient through
 * createClient (60-second timeouts) or createLongTimeoutClient (150 seconds). Both client builders
 * add the header interceptor and then try to attach a TlsSocketFactory backed by the platform's
 * default X509 trust manager. The base URL is picked per method, sometimes switched by a debug
 * flag or AnalyticsConfig.useTestKey.
 */
package com.talvarex.evrorex.api

import com.talvarex.evrorex.utils.AnalyticsConfig
import com.talvarex.evrorex.utils.ErrorReporter

import java.security.KeyStore
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClientFactory {
    /**
     * Lets the network call run unchanged, then rewrites the response's Cache-Control header to
     * public with max-age 600 seconds (10 minutes), replacing any value the server sent.
     */
    private val cacheInterceptor = Interceptor { chain ->
        val request = chain.request()
        val originalResponse = chain.proceed(request)
        originalResponse.newBuilder()
            .header("Cache-Control", "public, max-age=" + 600)
            .build()
    }

    /**
     * Client for most services: 60-second read and connect timeouts, the shared header
     * interceptor, then the TLS setup below.
     */
    private fun createClient(): OkHttpClient {
        val okBuilder = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)

        okBuilder.addInterceptor(HeaderInterceptorProvider.getInterceptor())

        try {
            // Passing a null KeyStore to init makes the factory use the platform's default trust
            // store.
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            // Throws IllegalStateException unless there is exactly one trust manager and it is an
            // X509TrustManager; the catch below absorbs it.
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + Arrays.toString(trustManagers) }
            val trustManager = trustManagers[0] as X509TrustManager
            // OkHttp needs the trust manager next to a custom socket factory, so the same instance
            // goes to both TlsSocketFactory and the builder.
            okBuilder.sslSocketFactory(TlsSocketFactory(arrayOf<TrustManager>(trustManager)), trustManager)
        } catch (e: Exception) {
            // Any failure is printed and reported, no exception escapes, and the client is built
            // with OkHttp's default socket factory.
            e.printStackTrace()
            ErrorReporter.logException(e)
        }

        return okBuilder.build()
    }

    /**
     * Same setup as createClient with 150-second timeouts; calling the interceptor before the
     * timeouts does not change the result.
     */
    private fun createLongTimeoutClient(): OkHttpClient {
        val okBuilder = OkHttpClient.Builder()
        okBuilder.addInterceptor(HeaderInterceptorProvider.getInterceptor())
        okBuilder.connectTimeout(150, TimeUnit.SECONDS)
            .readTimeout(150, TimeUnit.SECONDS)

        try {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + Arrays.toString(trustManagers) }
            val trustManager = trustManagers[0] as X509TrustManager
            okBuilder.sslSocketFactory(TlsSocketFactory(arrayOf<TrustManager>(trustManager)), trustManager)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logException(e)
        }

        return okBuilder.build()
    }

    /**
     * Each call builds a new OkHttpClient, and so a new connection pool, plus a new Retrofit
     * instance; nothing is cached between calls.
     */
    fun maglistsV1Service(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl("https://api.reader.example/maglists/prod/v1/")
            .build()
            .create(ApiServicesKotlin::class.java)

    fun clipService(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://api.reader.example/clipservice/prod/")
            .client(createClient())
            .build()
            .create(ApiServicesKotlin::class.java)

    /**
     * A host-only base URL parses with path "/", which meets Retrofit's rule that a base URL end
     * in a slash.
     */
    fun articlesService(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://articles.reader.example")
            .client(createClient())
            .build()
            .create(ApiServicesKotlin::class.java)

    fun devService(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://gateway.reader.example/dev1/")
            .client(createClient())
            .build()
            .create(ApiServicesKotlin::class.java)

    /**
     * The only service that uses the 150-second client.
     */
    fun webUserService(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createLongTimeoutClient())
            .baseUrl("https://api.reader.example/webuser/prod/")
            .build()
            .create(ApiServicesKotlin::class.java)

    /**
     * isDebug true selects the magcart dev path; false selects magcartprod/prod on the same host.
     */
    fun cartService(isDebug: Boolean): ApiServicesKotlin {
        val baseUrl = if (isDebug) {
            "https://api.reader.example/magcart/dev/"
        } else {
            "https://api.reader.example/magcartprod/prod/"
        }

        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl(baseUrl)
            .build()
            .create(ApiServicesKotlin::class.java)
    }

    fun mainService(): ApiServicesKotlin {
        // useTestKey selects the other host for the whole API; both URLs end in "/".
        val baseUrl = if (AnalyticsConfig.useTestKey) {
            "https://api.audio.example/"
        } else {
            "https://api.reader.example/"
        }

        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl(baseUrl)
            .build()
            .create(ApiServicesKotlin::class.java)
    }

    fun clipServiceLegacy(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl("https://api.reader.example/clipservice/prod/")
            .build()
            .create(ApiServicesKotlin::class.java)

    /**
     * The production Retrofit is always built and is used only when useTestKey is false; the test
     * variant changes the host and keeps the usrmeta/prod path.
     */
    fun userMetaService(): ApiServicesKotlin {
        val prodRetrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl("https://api.reader.example/usrmeta/prod/")
            .build()
        val retrofit = if (AnalyticsConfig.useTestKey) {
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient())
                .baseUrl("https://api.audio.example/usrmeta/prod/")
                .build()
        } else {
            prodRetrofit
        }

        return retrofit.create(ApiServicesKotlin::class.java)
    }

    /**
     * Same host as maglistsV1Service but without the v1 segment, so relative endpoint paths
     * resolve one level higher.
     */
    fun maglistsService(): ApiServicesKotlin =
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(createClient())
            .baseUrl("https://api.reader.example/maglists/prod/")
            .build()
            .create(ApiServicesKotlin::class.java)
}
