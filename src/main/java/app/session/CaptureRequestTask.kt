/*
 * Supplies the suspend body that a capture request runs; it does no work of its own.
 */
package app.session

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The body of [CaptureController.onRequest], run on the default dispatcher. The controller's
 * frames are pushed through [CaptureController.onEvent], so a request has nothing to pull and
 * completes with Unit.
 */
internal class CaptureRequestTask(
    private val controller: CaptureController,
    completion: Continuation<*>?,
    private val label: Int
) : suspend (CoroutineScope) -> Any {
    /**
     * The scope is ignored and Unit is returned at once, so a request never suspends.
     */
    override suspend fun invoke(scope: CoroutineScope): Any = Unit
}
