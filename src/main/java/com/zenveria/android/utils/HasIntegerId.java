/*
 * Implemented by types that expose an int identifier through getIntegerId.
 */
package com.zenveria.android.utils;

public interface HasIntegerId {
    public int getIntegerId();
}
