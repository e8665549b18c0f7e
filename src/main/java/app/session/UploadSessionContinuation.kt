/*
 * Suspend lambda that emits VerificationSucceeded to the handler's shared flow, then
 * SettingsUpdateRequested only if the stored success has a raw response. The cast throws unless
 * holder.target is a MutableSharedFlow, and each emit may suspend.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import app.delegate.DelegatingHandler
import kotlin.jvm.internal.Ref

internal class UploadSessionContinuation(
    private val holder: DelegatingHandler,
    private val sessionId: String,
    private val request: RecordingConfig,
    private val resultRef: Ref.ObjectRef<Success2>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cb = holder.target as MutableSharedFlow<Any?>
        cb.emit(VerificationSucceeded(sessionId, request.sessionId, request, resultRef.element.metadata.isOfflineSession))
        resultRef.element.rawResponse?.let {
            cb.emit(SettingsUpdateRequested(it, request))
        }
    }
}
