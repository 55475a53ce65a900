package io.mpos.core.common.obfuscated;

import java.util.HashMap;
import java.util.Map;

/**
 * A two-way map class that allows to access either forward or reverse relation.
 * The relation is 1:1, that is you cant have the same value or key associated to
 * two different items in the map.
 *
 * This is a threadsafe implementation.
 */
public class BidirectionalMap<K, V> {

    public final static BidirectionalMap instance = new BidirectionalMap();

    private Map<K, V> forward;
    private Map<V, K> reverse;

    public BidirectionalMap() {
        forward = new HashMap<>();
        reverse = new HashMap<>();
    }

    /**
     * Both checks run before either write. A rejected pair therefore leaves both maps unchanged,
     * and forward and reverse stay exact inverses.
     */
    public synchronized void put(K key, V value) {
        if (forward.containsKey(key)) {
            throw new IllegalArgumentException("The map already includes the key " + key);
        }
        if (reverse.containsKey(value)) {
            throw new IllegalArgumentException("The map already includes the value "+ value);
        }
        forward.put(key, value);
        reverse.put(value, key);
    }

    public synchronized V get(K key) {
        return forward.get(key);
    }

    public synchronized K getKey(V value) {
        return reverse.get(value);
    }

    /**
     * The value has to be read before the key is removed, because it is needed to find the reverse
     * entry.
     */
    public synchronized void remove(K key) {
        V value = forward.get(key);
        reverse.remove(value);
        forward.remove(key);
    }

    public synchronized boolean containsKey(K key) {
        return forward.containsKey(key);
    }

    public synchronized boolean containsValue(V value) {
        return reverse.containsKey(value);
    }
}
