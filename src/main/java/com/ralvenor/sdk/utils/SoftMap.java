/*
 * Each value is wrapped in a soft reference inside a private HashMap, so entries can vanish on
 * their own once the collector clears them. get removes a cleared entry when it meets one.
 * entrySet returns a snapshot holding only the values still alive, and the size and iteration that
 * AbstractMap builds on it see only those values.
 */
package com.ralvenor.sdk.utils;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held through soft references, so the GC can reclaim them under memory
 * pressure. A reclaimed value counts as absent.
 */
public class SoftMap<K, V> extends AbstractMap<K, V> {

    private final HashMap<K, SoftReference<V>> map = new HashMap<>();

    @Override
    public V put(K key, V value) {
        // The old value is returned only if it had not been cleared yet; otherwise the result is
        // null.
        SoftReference<V> old = map.put(key, new SoftReference<>(value));
        return old == null ? null : old.get();
    }

    @Override
    public V get(Object key) {
        SoftReference<V> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        V value = ref.get();
        if (value == null) {
            map.remove(key);
        }
        return value;
    }

    @Override
    public boolean containsKey(Object key) {
        // Goes through get, so a key whose value was cleared reports false and is removed as a
        // side effect.
        return get(key) != null;
    }

    @Override
    public V remove(Object key) {
        SoftReference<V> old = map.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // The set returned is a fresh copy, so changes made to it or to its entries do not reach
        // this map.
        HashMap<K, V> live = new HashMap<>();
        for (Map.Entry<K, SoftReference<V>> entry : map.entrySet()) {
            V value = entry.getValue().get();
            if (value != null) {
                live.put(entry.getKey(), value);
            }
        }
        return live.entrySet();
    }
}
