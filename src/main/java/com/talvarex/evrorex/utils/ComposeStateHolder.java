/*
 * Holds three Compose snapshot states: visible and enabled flags that start false, and text that
 * starts empty. The getters return the mutable objects themselves, so callers read and write them
 * directly and recomposition follows; structural equality means writing an equal value is not a
 * change.
 */
package com.talvarex.evrorex.utils;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class ComposeStateHolder {
   private final MutableState<Boolean> isVisible = SnapshotStateKt.mutableStateOf(false,
            SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<Boolean> isEnabled = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState<String> text = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());

    public final MutableState<String> getText() {
        return this.text;
    }

    public final MutableState<Boolean> getVisible() {
        return this.isVisible;
    }

    public final MutableState<Boolean> getEnabled() {
        return this.isEnabled;
    }
}
