/*
 * Lists the settings destinations as enum constants and exposes them through a Kotlin EnumEntries
 * list, built once from values() and returned by getEntries on every call.
 */
package com.talvarex.evrorex.compose.presentation.settingsscreen;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SettingsNavigator {
    ACCOUNT,
    PARENTALCONTROL,
    FAMILYSHARING,
    LOGIN,
    REGISTER,
    FS,
    LOC,
    MEM,
    HELP,
    Lan,
    MEMORY,
    LANGUAGE,
    LOCATION;

    private static final EnumEntries<SettingsNavigator> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SettingsNavigator> getEntries() {
        return ENTRIES;
    }
}
