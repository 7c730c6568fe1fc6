package com.zenveria.android.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class UiUtils {

    /** smallest height difference between the window and its visible part taken for an open keyboard, in dp */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private UiUtils() {
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @return whether the soft keyboard covers part of the window the view is in
     */
    public static boolean isKeyboardShowing(View view) {
        View rootView = view.getRootView();
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int hiddenHeight = rootView.getHeight() - visibleFrame.height();
        float density = view.getResources().getDisplayMetrics().density;
        return hiddenHeight > KEYBOARD_MIN_HEIGHT_DP * density;
    }

    /**
     * Finds a fragment by tag, including one whose transaction is committed but not yet executed.
     */
    public static Fragment findFragmentByTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null && !fragmentManager.isStateSaved()) {
            try {
                fragmentManager.executePendingTransactions();
                fragment = fragmentManager.findFragmentByTag(tag);
            } catch (IllegalStateException e) {
                // a transaction is running right now: what is found so far is the answer
            }
        }
        return fragment;
    }
}
