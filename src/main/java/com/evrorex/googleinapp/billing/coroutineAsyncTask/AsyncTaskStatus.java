package com.evrorex.googleinapp.billing.coroutineAsyncTask;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * PENDING, RUNNING and FINISHED, declared in that order.
 */
public enum AsyncTaskStatus {

    /** Indicates that the task has not been executed yet. */
    PENDING,

    /** Indicates that the task is running. */
    RUNNING,

    /** Indicates that the task has finished. */
    FINISHED;

    /**
     * Built once from values(), so getEntries() always returns this same list.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AsyncTaskStatus> getEntries() {
        return $ENTRIES;
    }

}
