/*
 * Generic key-value cache contract: lookup, insert, removal, clearing, and a lock object from
 * getSyncLock.
 */
package com.zenveria.android.utils;

public interface Cache<K, V> {
    V get(K key);

    V put(K key, V value);

    V remove(K key);

    void clear();

    Object getSyncLock();
}
