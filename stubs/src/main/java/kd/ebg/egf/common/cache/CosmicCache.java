package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's distributed string cache: an in-process map of values with an expiry
 * instant; an expired value is dropped when read.
 */
public class CosmicCache {

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    public static String get(String key) {
        Entry entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.isExpired()) {
            CACHE.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static void delete(String key) {
        CACHE.remove(key);
    }

    public static void putWithExpire(String key, String value, int timeout, TimeUnit unit) {
        CACHE.put(key, new Entry(value, expireAt(timeout, unit)));
    }

    /** Keeps a live value already cached under the key; true when this call stored the value. */
    public static boolean putIfAbsentWithExpire(String key, String value, int timeout, TimeUnit unit) {
        Entry entry = new Entry(value, expireAt(timeout, unit));
        return CACHE.compute(key, (k, old) -> old == null || old.isExpired() ? entry : old) == entry;
    }

    private static long expireAt(int timeout, TimeUnit unit) {
        return System.currentTimeMillis() + unit.toMillis(timeout);
    }

    private static final class Entry {
        private final String value;
        private final long expireAt;

        private Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        private boolean isExpired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
