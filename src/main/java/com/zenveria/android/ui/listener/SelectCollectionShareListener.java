/*
 * Callback that receives the collection share the user picked.
 */
package com.zenveria.android.ui.listener;

import com.zenveria.android.model.collections.CollectionShare;

public interface SelectCollectionShareListener {
    void onSelectCollectionShare(CollectionShare share);
}
