/*
 * Combines two discrete scroll item transformers, running both on each item with the same position
 * so their effects add up.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.View
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class WorkspaceItemTransformer(
  private val scale: ScaleTransformer,
  private val slide: SlideTransformer
) : DiscreteScrollItemTransformer {

  override fun transformItem(item: View, position: Float) {
    // Scale runs first, so slide acts on the view as scale left it.
    scale.transformItem(item, position)
    slide.transformItem(item, position)
  }
}
