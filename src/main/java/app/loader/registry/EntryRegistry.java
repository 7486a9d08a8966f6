/*
 * Stores ResourceDecoders grouped into named buckets; each entry records the data class it reads
 * and the resource class it produces. Queries walk the buckets in the order held in keys, and each
 * bucket in append order, collecting the decoders, or the distinct resource classes, whose entry
 * accepts the given data class and yields a subtype of the requested type. setOrder moves the
 * named buckets to the front and keeps the rest after them in their previous order. Every public
 * method synchronizes on the registry.
 */
package app.loader.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class EntryRegistry {
    private final List<String> keys = new ArrayList<>();
    private final Map<String, List<BucketEntry>> entries = new HashMap<>();

    /**
     * A bucket name is recorded once in keys even if append is called for it many times.
     */
    private synchronized List<BucketEntry> getOrCreateBucket(String bucket) {
        if (!keys.contains(bucket)) {
            keys.add(bucket);
        }
        // The list is created lazily, so a bucket exists in entries only after something has been
        // appended to it.
        List<BucketEntry> list = entries.get(bucket);
        if (list == null) {
            list = new ArrayList<>();
            entries.put(bucket, list);
        }
        return list;
    }

    /*****
     * @param bucket    分区
     * @param decoder   解码器
     * @param dataClass 数据源类型
     * @param type      展现数据 类型
     */
    public synchronized void append(String bucket, ResourceDecoder decoder, Class dataClass, Class type) {
        getOrCreateBucket(bucket).add(new BucketEntry(dataClass, type, decoder));
    }

    public synchronized List<ResourceDecoder<?, ?>> getDecoders(Class dataClass, Class type) {
        ArrayList decoders;
        decoders = new ArrayList();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            List<BucketEntry> list = entries.get(it.next());
            // setOrder can put names into keys that were never appended to, so a bucket without a
            // list is skipped instead of failing.
            if (list == null) {
                continue;
            } else {
                for (BucketEntry entry : list) {
                    if (entry.matches(dataClass, type)) {
                        decoders.add(entry.decoder);
                    }
                }
            }
        }
        return decoders;
    }

    public synchronized List<Class<?>> getResourceClasses(Class dataClass, Class type) {
        ArrayList resourceClasses;
        resourceClasses = new ArrayList();
        for (String it : keys) {
            List<BucketEntry> list = entries.get(it);
            if (list == null) {
                continue;
            } else {
                for (BucketEntry entry : list) {
                    // The contains check keeps each resource class once, even when several buckets
                    // or entries produce it, while the first-seen order is kept.
                    if (entry.matches(dataClass, type) && !resourceClasses.contains(entry.resourceClass)) {
                        resourceClasses.add(entry.resourceClass);
                    }
                }
            }
        }
        return resourceClasses;
    }

    /**
     * Example: keys [A, B, C] and setOrder([C, X]) give [C, X, A, B]. X stays as an empty bucket
     * name until something is appended to it.
     */
    public synchronized void setOrder(List<String> buckets) {
        List previousKeys = new ArrayList(keys);
        keys.clear();
        for (String bucket : buckets) {
            keys.add(bucket);
        }
        Iterator it = previousKeys.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            if (!buckets.contains(next)) {
                keys.add(next);
            }
        }
    }

    private static class BucketEntry {
        private final Class dataClass;
        final Class resourceClass;
        final ResourceDecoder decoder;

        public BucketEntry(Class dataClass, Class type, ResourceDecoder decoder) {
            this.dataClass = dataClass;
            this.resourceClass = type;
            this.decoder = decoder;
        }

        public boolean matches(Class dataClass, Class type) {
            // The two checks run in opposite directions. Entry (Object, String) matches the query
            // (Integer, CharSequence), because Object accepts an Integer and String is a
            // CharSequence.
            return this.dataClass.isAssignableFrom(dataClass) && type.isAssignableFrom(this.resourceClass);
        }
    }
}
