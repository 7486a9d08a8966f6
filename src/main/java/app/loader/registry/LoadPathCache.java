/*
 * Caches LoadPath lookups keyed by the triple of data, resource and transcode classes. put stores
 * the shared EMPTY_PATH in place of null, so get can tell a cached "no path" (isEmptyPath true)
 * from a miss (null). Reads reuse one MultiClassKey through an atomic slot instead of allocating
 * one per lookup, while put always stores a fresh key.
 */
package app.loader.registry;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache
{
    private static final LoadPath EMPTY_PATH = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.EMPTY_LIST, new UnitTranscoder(), null)), null);
    private final androidx.collection.ArrayMap cache = new androidx.collection.ArrayMap();
    private final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

    // 复用上次归还的 key，避免每次查询都新建对象
    private MultiClassKey obtainKey(Class dataClass, Class resourceClass, Class transcodeClass) {
        // getAndSet(null) gives this thread sole use of the key. A concurrent caller finds the
        // slot empty and allocates its own, so two threads never mutate the same key.
        MultiClassKey andSet = reusableKey.getAndSet(null);
        if (andSet == null) {
            andSet = new MultiClassKey();
        }
        andSet.set(dataClass, resourceClass, transcodeClass);
        return andSet;
    }

    public LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
        LoadPath loadPath;
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        synchronized (cache) {
            loadPath = (LoadPath) cache.get(key);
        }
        // The key goes back to the slot only after the map read has finished, ready for the next
        // lookup.
        reusableKey.set(key);
        return loadPath;
    }

    public boolean isEmptyPath(LoadPath loadPath) {
        return EMPTY_PATH.equals(loadPath);
    }

    public void put(Class dataClass, Class resourceClass, Class transcodeClass, LoadPath loadPath) {
        androidx.collection.ArrayMap cacheExtras = cache;
        synchronized (cacheExtras) {
            // A new key is stored because map keys must not change after insertion. Storing the
            // reusable key would let the next obtainKey call rewrite it in place.
            cacheExtras.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), loadPath == null ? EMPTY_PATH : loadPath);
        }
    }
}
