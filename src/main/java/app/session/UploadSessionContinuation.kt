package app.session

import Pb.CoroutineScope
import Sb.y_2
import app.delegate.DelegatingHandler
import kotlin.jvm.internal.Ref

internal class UploadSessionContinuation(
    private val holder: DelegatingHandler,
    private val sessionId: String,
    private val request: RecordingConfig,
    private val resultRef: Ref.ObjectRef<Success2>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The holder's target must be a y_2; any other target makes this cast throw before either
        // event is sent.
        val cb = holder.target as y_2
        cb.a(VerificationSucceeded(sessionId, request.id, request, resultRef.element.metadata.enabled))
        // The settings event follows verification and is sent only when a raw response exists.
        resultRef.element.rawResponse?.let {
            cb.a(SettingsUpdateRequested(it, request))
        }
    }
}
