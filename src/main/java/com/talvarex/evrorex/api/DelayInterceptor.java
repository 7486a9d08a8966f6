/*
 * Spaces out requests so that each one starts at least minIntervalMs after the previous response,
 * across all instances. The last-response time is static and the whole call runs under a
 * class-wide lock, so requests go through one at a time.
 */
package com.talvarex.evrorex.api;

import android.os.SystemClock;

import com.talvarex.evrorex.utils.DhFeedConfigStore;
import com.talvarex.evrorex.utils.Logger;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DelayInterceptor implements Interceptor {
    private static long lastResponseTime;
    public long minIntervalMs;

    public DelayInterceptor(DhFeedConfigStore dhFeedConfigStore) {
        this.minIntervalMs = dhFeedConfigStore.getDelayMillis();
    }

    /**
     * Zero or a negative value means no wait; for example, with minIntervalMs at 2000 and the last
     * response 500 ms ago, 1500 ms remain.
     */
    public long getRemainingDelay() {
        return minIntervalMs - (SystemClock.elapsedRealtime() - lastResponseTime);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        synchronized (DelayInterceptor.class) {
            long remaining = getRemainingDelay();
            Logger.logDebug("ComscoreDelayInterceptor_" + DelayInterceptor.class.getSimpleName(), "Posted with delay " + remaining);
            if (remaining > 0) {
                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                    // Restores the interrupt flag and rethrows as InterruptedIOException, so
                    // OkHttp treats the interruption as an I/O failure.
                    Thread.currentThread().interrupt();
                    InterruptedIOException interrupted = new InterruptedIOException("Interrupted during delay");
                    interrupted.initCause(e);
                    throw interrupted;
                }
            }
            Response response = chain.proceed(chain.request());
            lastResponseTime = SystemClock.elapsedRealtime();
            return response;
        }
    }
}
