/*
 * Implemented by types that expose a String identifier through getStringId.
 */
package com.zenveria.android.utils;

public interface HasStringId {
    public String getStringId();
}
