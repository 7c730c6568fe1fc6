package com.zenveria.android.utils;

/**
 * A cache holding at most one entry: putting a value for another key evicts the present one.
 * Subclasses release evicted values in {@link #entryRemoved}.
 */
public class SingleValueCache<K, V> implements Cache<K, V> {

    private K key;
    private V value;

    @Override
    public synchronized V get(K key) {
        if (this.key != null && this.key.equals(key)) {
            return value;
        }
        return null;
    }

    @Override
    public V put(K key, V value) {
        K oldKey;
        V oldValue;
        synchronized (this) {
            oldKey = this.key;
            oldValue = this.value;
            this.key = key;
            this.value = value;
        }
        if (oldValue != null && oldValue != value) {
            entryRemoved(oldKey == null || !oldKey.equals(key), oldKey, oldValue, value);
        }
        return oldValue;
    }

    @Override
    public V remove(K key) {
        V oldValue;
        synchronized (this) {
            if (this.key == null || !this.key.equals(key)) {
                return null;
            }
            oldValue = this.value;
            this.key = null;
            this.value = null;
        }
        if (oldValue != null) {
            entryRemoved(false, key, oldValue, null);
        }
        return oldValue;
    }

    @Override
    public void clear() {
        K oldKey;
        V oldValue;
        synchronized (this) {
            oldKey = this.key;
            oldValue = this.value;
            this.key = null;
            this.value = null;
        }
        if (oldValue != null) {
            entryRemoved(true, oldKey, oldValue, null);
        }
    }

    @Override
    public Object getSyncLock() {
        return this;
    }

    /**
     * Called when a value leaves the cache: evicted (replaced by another key or cleared) or removed.
     *
     * @param evicted  true if the value was pushed out, false if it was removed or replaced under its own key
     * @param newValue the value now stored for the key, or null
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }
}
