/*
 * Chains uncaught-exception handling. The callback sees the throwable first, and then the handler
 * that was the default when this object was built receives it.
 */
package com.talvarex.evrorex.utils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final ExceptionCallback exceptionCallback;

    public CrashHandler(ExceptionCallback exceptionCallback) {
        // Captured once, here. A default handler registered later is not seen by this object.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.exceptionCallback = exceptionCallback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Each step is skipped when its target is null. An exception thrown by the callback ends
        // this method before the earlier handler runs.
        if (exceptionCallback != null) {
            exceptionCallback.onException(e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    public interface ExceptionCallback {
        void onException(Throwable e);
    }
}
