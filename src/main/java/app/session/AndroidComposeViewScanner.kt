/*
 * A suspend block that calls the semantics-owner field lookup when the tracker config reports
 * Compose as available. Otherwise it returns at once.
 */
package app.session

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block launched for each AndroidComposeView found while walking a layout; it resolves the
 * Compose semantics owner of [view] on the main thread, so that later gesture scans find it ready.
 */
class AndroidComposeViewScanner(
    val view: View,
    completion: Continuation<*>?,
    arity: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (app.tracking.TrackerConfig.isComposeAvailable) {
            app.tracking.ComposeReflectionLookup.SEMANTICS_OWNER_FIELD()
        }
    }
}
