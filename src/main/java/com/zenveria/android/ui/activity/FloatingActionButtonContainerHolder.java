/*
 * Lets callers ask whether a drawer is open and get the view that holds the floating action
 * button.
 */
package com.zenveria.android.ui.activity;

import android.view.View;

public interface FloatingActionButtonContainerHolder {

    boolean isDrawerOpen();

    View getContainer();

}
