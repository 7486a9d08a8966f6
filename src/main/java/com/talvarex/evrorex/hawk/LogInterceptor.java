package com.talvarex.evrorex.hawk;

import androidx.annotation.NonNull;

/**
 * <p>Log Interceptor is for showing debug string you expect.</p>
 */
public interface LogInterceptor {
    /**
     * Receives debug text; the message is never null by contract.
     */
    void onLog(@NonNull String message);
}
