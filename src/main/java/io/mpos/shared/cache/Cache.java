/*
 * Contract for a keyed cache with single-key removal, full invalidation and a size count.
 */
package io.mpos.shared.cache;

public interface Cache<K, V> {
    V get(K k);

    void put(K k, V v);

    void clear(K k);

    void invalidate();

    int size();
}
