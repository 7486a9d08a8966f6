package com.talvarex.evrorex.hawk;

import android.content.Context;

import com.google.gson.Gson;

/**
 * A small key-value store for objects. Each value is kept in the storage as its class name and its
 * JSON, so get returns an object of the type that was put. Call init(context).build() first.
 */
public final class Hawk {
    private static final char SEPARATOR = '@';
    private static final Gson GSON = new Gson();
    private static Storage storage;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        HawkUtils.checkNull("Context", context);
        return new HawkBuilder(context);
    }

    static void build(HawkBuilder builder) {
        storage = builder.getStorage();
    }

    /** Stores value under key; a null value removes the key. */
    public static <T> boolean put(String key, T value) {
        HawkUtils.checkNull("Key", key);
        if (value == null) {
            return delete(key);
        }
        return storage.put(key, value.getClass().getName() + SEPARATOR + GSON.toJson(value));
    }

    /** The value stored under key, or null when there is none or its class is gone. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = storage.get(key);
        if (stored == null) {
            return null;
        }
        int separator = stored.indexOf(SEPARATOR);
        try {
            return (T) GSON.fromJson(stored.substring(separator + 1), Class.forName(stored.substring(0, separator)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static long count() {
        return storage.count();
    }

    public static boolean contains(String key) {
        return storage.contains(key);
    }

    public static boolean delete(String key) {
        return storage.delete(key);
    }
}
