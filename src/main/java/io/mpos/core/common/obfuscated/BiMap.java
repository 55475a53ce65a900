/*
 * Keeps a one-to-one mapping readable in both directions by storing each pair in a forward and a
 * reverse HashMap. Every method is synchronized on the instance. A shared, raw-typed instance is
 * exposed as a static field.
 */
package io.mpos.core.common.obfuscated;

import java.util.HashMap;
import java.util.Map;

public class BiMap<K,V> {
    public static final BiMap instance = new BiMap();

    private Map<K, V> forwardMap = new HashMap<>();
    private Map<V, K> reverseMap = new HashMap<>();

    /**
     * Rejects a key or value that is already present, so the two maps always hold the same pairs,
     * one in each direction.
     */
    public synchronized void put(K key, V value) {
        if (forwardMap.containsKey(key)) {
            throw new IllegalArgumentException("The map already includes the key " + key );
        }
        if (reverseMap.containsKey(value)) {
            throw new IllegalArgumentException("The map already includes the value " + value);
        }
        forwardMap.put(key, value);
        reverseMap.put(value, key);
    }

    public synchronized V getByKey (K key) {
        return forwardMap.get(key);
    }

    public synchronized K getKeyByValue (V value) {
        return reverseMap.get(value);
    }

    /**
     * Removes the pair from both maps, looking up the value first so the reverse entry can be
     * found.
     */
    public synchronized void removeByKey (K key) {
        V value = forwardMap.get(key);
        reverseMap.remove(value);
        forwardMap.remove(key);
    }

    public synchronized boolean containsKey (K key) {
        return forwardMap.containsKey(key);
    }

    public synchronized boolean containsValue (V value) {
        return reverseMap.containsKey(value);
    }
}
