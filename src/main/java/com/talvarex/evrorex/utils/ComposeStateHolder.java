package com.talvarex.evrorex.utils;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * With the structural equality policy, writing a value equal to the current one does not
 * invalidate readers.
 */
public final class ComposeStateHolder {
   private final MutableState isVisible = SnapshotStateKt.mutableStateOf(false,
            SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState isEnabled = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private final MutableState text = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());

    public final MutableState getText() {
        return this.text;
    }

    public final MutableState getVisible() {
        return this.isVisible;
    }

    public final MutableState getEnabled() {
        return this.isEnabled;
    }
}
