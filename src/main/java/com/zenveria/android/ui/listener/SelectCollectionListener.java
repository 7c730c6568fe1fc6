/*
 * Callback that receives the media collection the user picked.
 */
package com.zenveria.android.ui.listener;

import com.zenveria.android.model.collections.MediaCollection;

public interface SelectCollectionListener {
    void onSelectCollection(MediaCollection collection);
}
