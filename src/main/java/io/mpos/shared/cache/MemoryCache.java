/*
 * Keeps values in a HashMap together with an expiry instant computed at put time. get removes an
 * entry lazily once the clock has passed that instant.
 */
package io.mpos.shared.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple in-memory cache whose entries expire a fixed time after being put.
 */
public class MemoryCache<K, V> implements Cache<K, V> {
    private static final String TAG = "Cache";

    Map<K, CacheEntry> mData = new HashMap<>();
    long mExpiry = 0;

    public MemoryCache(long expiry) {
        mExpiry = expiry;
    }

    @Override
    public V get(K k) {
        if (!mData.containsKey(k)) {
            return null;
        }

        CacheEntry cacheEntry = mData.get(k);
        // The stored timestamp is the expiry instant, not the put time. With an expiry of 5000 and
        // a put at 1000, get returns the value through 6000 and removes it at 6001.
        if (System.currentTimeMillis() > cacheEntry.timestamp) {
            mData.remove(k);
            return null;
        }
        return cacheEntry.v;
    }

    @Override
    public void put(K k, V v) {
        if (mData.containsKey(k)) {
            mData.remove(k);
        }
        String message = "put=" + k + " expires=" + (System.currentTimeMillis() + mExpiry);
        // Putting a key again restarts its lifetime from now.
        CacheEntry cacheEntry = new CacheEntry(System.currentTimeMillis() + mExpiry, v);
        mData.put(k, cacheEntry);
    }

    @Override
    public void clear(K k) {
        mData.remove(k);
    }

    @Override
    public void invalidate() {
        mData.clear();
    }

    @Override
    public int size() {
        return mData.size();
    }

    class CacheEntry {
        long timestamp = 0;
        V v;

        CacheEntry(long timestamp, V v) {
            this.timestamp = timestamp;
            this.v = v;
        }
    }
}
