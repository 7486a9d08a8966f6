/*
 * Implements Storage with one private SharedPreferences file named by the tag. Each write commits
 * synchronously and returns whether it succeeded. Values are saved as String.valueOf(value) and
 * read back as the raw String.
 */
package com.talvarex.evrorex.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class SharedPreferencesStorage implements Storage {
    private final SharedPreferences preferences;

    SharedPreferencesStorage(@NonNull final Context context, @NonNull final String tag) {
        preferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    SharedPreferencesStorage(@NonNull final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public long count() {
        // Counts every key in the file, including keys that were not written through put.
        return preferences.getAll().size();
    }

    @Override
    public boolean delete(String key) {
        return getEditor().remove(key).commit();
    }

    @Override
    public boolean deleteAll() {
        return getEditor().clear().commit();
    }

    @Nullable
    @Override
    public <T> T get(String key) {
        // The cast is unchecked, so a caller expecting anything other than String gets a
        // ClassCastException at its own assignment.
        return (T) preferences.getString(key, null);
    }

    @Override
    public <T> boolean put(@NonNull String key, @Nullable T value) {
        HawkUtils.checkNull("key", key);
        // A null value is stored as the text "null", not removed.
        return getEditor().putString(key, String.valueOf(value)).commit();
    }
}
