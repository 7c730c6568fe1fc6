package com.zenveria.android.ui.fragment.collections;

/**
 * Part of the collection share dialog that holds data of the share: tells whether that data is
 * complete enough to save the share (showing what is missing if not).
 */
public interface CollectionShareSavable {
    boolean canSave();
}
