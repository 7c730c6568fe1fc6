package com.zenveria.android.utils;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A hash set that also gives back the element it holds that equals a given one
 * (the held element may carry state that {@code equals} ignores).
 */
public class Set<T> extends AbstractSet<T> {

    private final HashMap<T, T> elements = new HashMap<T, T>();

    /**
     * @return the element of this set equal to {@code element}, or null if there is none
     */
    public T get(T element) {
        return elements.get(element);
    }

    @Override
    public boolean add(T element) {
        if (elements.containsKey(element)) {
            return false;
        }
        elements.put(element, element);
        return true;
    }

    @Override
    public boolean contains(Object element) {
        return elements.containsKey(element);
    }

    @Override
    public boolean remove(Object element) {
        if (!elements.containsKey(element)) {
            return false;
        }
        elements.remove(element);
        return true;
    }

    @Override
    public Iterator<T> iterator() {
        return elements.keySet().iterator();
    }

    @Override
    public int size() {
        return elements.size();
    }
}
