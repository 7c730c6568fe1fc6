/*
 * Wraps a WorkspacePageFragment as a function value that passes each element it receives straight
 * to the fragment's openItem.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.pieces.AbstractElement

internal class OpenWorkspaceItem(private val fragment: WorkspacePageFragment) :
  Function1<AbstractElement, Unit> {
  override fun invoke(p1: AbstractElement) {
    fragment.openItem(p1)
  }
}
