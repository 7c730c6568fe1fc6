/*
 * Action applied to a target that may throw a checked exception of type E.
 */
package com.zenveria.android.utils;

public interface Command<T, E extends Exception> {
    void execute(T target) throws E;
}
