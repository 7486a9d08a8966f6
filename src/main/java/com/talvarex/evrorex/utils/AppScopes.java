/*
 * Provides two process-wide coroutine scopes, each built lazily on first access and then shared.
 * The base scope is the process lifecycle owner's lifecycle scope renamed "ProcessLifecycleScope".
 * The safe scope is derived from the base scope, renamed again and given a ScopeExceptionHandler,
 * so both keep the same job and are cancelled together.
 */
package com.talvarex.evrorex.utils;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class AppScopes {
    public static final AppScopes INSTANCE = new AppScopes();
    public static final int STABILITY = 8;

    /**
     * Read from AppUtils2.application on first access, so that field must be set before then.
     */
    private static final Lazy packageName = LazyKt.lazy(AppScopes::loadPackageName);
    private static final Lazy processScope = LazyKt.lazy(AppScopes::createProcessScope);
    private static final Lazy safeProcessScope = LazyKt.lazy(AppScopes::createSafeProcessScope);

    private AppScopes() {
    }

    private static String loadPackageName() {
        return AppUtils2.application.getPackageName();
    }

    private static CoroutineScope createProcessScope() {
        CoroutineScope lifecycle = LifecycleOwnerKt.getLifecycleScope(ProcessLifecycleOwner.Companion.get());
        return CoroutineScopeKt.plus(
                lifecycle,
                new CoroutineName("ProcessLifecycleScope")
        );
    }

    private static CoroutineScope createSafeProcessScope() {
        // Calling getProcessScope here forces the base scope to be created first; the new
        // CoroutineName replaces the earlier one because plus keeps the right-hand element for a
        // repeated key.
        CoroutineScope processScope = CoroutineScopeKt.plus(
                INSTANCE.getProcessScope(),
                new CoroutineName("SafeProcessLifecycleScope")
        );
        return CoroutineScopeKt.plus(
                processScope,
                new ScopeExceptionHandler(CoroutineExceptionHandler.Key)
        );
    }

    public CoroutineScope getProcessScope() {
        return (CoroutineScope) processScope.getValue();
    }

    public CoroutineScope getSafeProcessScope() {
        return (CoroutineScope) safeProcessScope.getValue();
    }

    /**
     * Registered under CoroutineExceptionHandler.Key, so uncaught exceptions from coroutines
     * launched in the safe scope are routed to this handler.
     */
    public static final class ScopeExceptionHandler extends AbstractCoroutineContextElement
            implements CoroutineExceptionHandler {
        public ScopeExceptionHandler(CoroutineExceptionHandler.Key key) {
            super(key);
        }

        // Uncaught coroutine failures are silently dropped.
        @Override
        public void handleException(CoroutineContext context, Throwable exception) {
        }
    }
}
