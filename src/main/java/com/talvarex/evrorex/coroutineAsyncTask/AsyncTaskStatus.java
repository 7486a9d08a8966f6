/*
 * Three task states, declared in the order PENDING, RUNNING, FINISHED.
 */
package com.talvarex.evrorex.coroutineAsyncTask;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AsyncTaskStatus {
    PENDING,
    RUNNING,
    FINISHED;

    /**
     * Built once from values(), so getEntries returns the same list on each call.
     */
    private static final EnumEntries<AsyncTaskStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AsyncTaskStatus> getEntries() {
        return $ENTRIES;
    }
}
