/*
 * Callback that receives the name chosen for a collection.
 */
package com.zenveria.android.ui.listener;

public interface NameCollectionListener {
    void onNameCollection(String name);
}
