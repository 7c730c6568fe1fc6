package com.zenveria.android.features.workspace

import com.zenveria.android.pieces.AbstractElement
import kotlin.jvm.internal.FunctionReferenceImpl

internal class WorkspacePageFragmentObserveViewModelInlinedLetLambda1x2(private val fragment: WorkspacePageFragment) :
  FunctionReferenceImpl(
    1,
    fragment,
    WorkspacePageFragment::class.java,
    "openItem",
    "openItem(Lcom/zenveria/android/pieces/AbstractElement;)V",
    0
  ),
  Function1<AbstractElement, Unit> {
  override fun invoke(p1: AbstractElement) {
    fragment.openItem(p1)
  }
}
