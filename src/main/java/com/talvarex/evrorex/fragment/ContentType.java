/*
 * Lists six kinds of content as enum constants; getEntries returns one EnumEntries view built from
 * values() once, when the class loads.
 */
package com.talvarex.evrorex.fragment;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ContentType {
    MAGAZINE,
    NEWSPAPER,
    CATEGORY,
    LANGUAGE,
    COUNTRY,
    TOP_FREE;

    @NotNull
    private static final EnumEntries<ContentType> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ContentType> getEntries() {
        return ENTRIES;
    }
}
