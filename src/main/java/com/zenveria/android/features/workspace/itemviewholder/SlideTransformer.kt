/*
 * Shifts each item of a discrete scroll view in proportion to how far it sits from the centre
 * position, to the right when horizontal and upward otherwise.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer

import kotlin.math.abs

class SlideTransformer(
    private val orientation: Int,
    private val size: Float
) : DiscreteScrollItemTransformer {

    override fun transformItem(item: View, position: Float) {
        // The sign of position is dropped, so items on both sides move the same way. For example,
        // size 40 at position -1.5 gives an offset of 60.
        val offset = size * abs(position)
        if (orientation == RecyclerView.HORIZONTAL) {
            item.translationX = offset
        } else {
            item.translationY = -offset
        }
    }

}
