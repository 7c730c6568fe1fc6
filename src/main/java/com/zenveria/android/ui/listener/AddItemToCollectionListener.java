/*
 * Callback that receives an item id and the collection it should join.
 */
package com.zenveria.android.ui.listener;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.MediaCollection;

public interface AddItemToCollectionListener {
    void onAddItemToCollection(ItemId itemId, MediaCollection collection);
}
