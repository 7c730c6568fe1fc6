/*
 * Contract for anything that can supply a list of item ids.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ItemId;

import java.util.List;

public interface ItemsHolder {
    List<ItemId> getItemsIdList();
}
