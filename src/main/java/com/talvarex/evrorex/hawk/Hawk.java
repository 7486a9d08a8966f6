package com.talvarex.evrorex.hawk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * A small key-value store for objects. Each value is kept in the storage as its class name (with the
 * classes of its first element, or of its first key and value, for a list or map) and its JSON, so get
 * returns an object of the type that was put. Call init(context).build() first.
 */
public final class Hawk {
    private static final char SEPARATOR = '@';
    private static final String TYPE_SEPARATOR = "#";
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
        String type = value.getClass().getName();
        if (value instanceof Collection && value.getClass().getTypeParameters().length == 1 && !((Collection<?>) value).isEmpty()) {
            Object element = ((Collection<?>) value).iterator().next();
            type += element == null ? "" : TYPE_SEPARATOR + element.getClass().getName();
        } else if (value instanceof Map && value.getClass().getTypeParameters().length == 2 && !((Map<?, ?>) value).isEmpty()) {
            Map.Entry<?, ?> entry = ((Map<?, ?>) value).entrySet().iterator().next();
            type += entry.getKey() == null || entry.getValue() == null ? "" : TYPE_SEPARATOR + entry.getKey().getClass().getName() + TYPE_SEPARATOR + entry.getValue().getClass().getName();
        }
        return storage.put(key, type + SEPARATOR + GSON.toJson(value));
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
            String[] names = stored.substring(0, separator).split(TYPE_SEPARATOR);
            Type[] classes = new Type[names.length];
            for (int i = 0; i < names.length; i++) {
                classes[i] = Class.forName(names[i]);
            }
            Type type = classes.length == 1 ? classes[0] : TypeToken.getParameterized(classes[0], Arrays.copyOfRange(classes, 1, classes.length)).getType();
            return (T) GSON.fromJson(stored.substring(separator + 1), type);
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
