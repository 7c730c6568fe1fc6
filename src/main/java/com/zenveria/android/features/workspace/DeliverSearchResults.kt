/*
 * Wraps a callback and a shared reference as a suspend function of a coroutine scope, which it
 * ignores.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.pieces.AbstractElement
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// Hands the prepared search results over to the callback.
internal class DeliverSearchResults(
    private val callback: (List<AbstractElement>) -> Unit,
    private val items: AtomicReference<List<AbstractElement>?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Throws if the reference still holds null, so the list must be set before invoking.
        callback(items.get()!!)
    }
}
