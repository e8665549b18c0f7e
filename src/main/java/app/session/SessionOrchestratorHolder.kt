package app.session

import android.content.Context
import kotlinx.coroutines.launch

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.uploadDispatcherProvider
    val asyncScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /** Uploads the files of session [sessionId] and hands the result to the upload dispatcher. */
    suspend fun enqueueSessionUpload(sessionId: String) {
        uploadAfterVerification(AppContextHolder.getApplicationContext(), sessionId)
    }

    /** Stops the running session (the service's stop command). */
    suspend fun stopSession(context: Context?, reason: String) {
        AnalyticsSession.instance?.stopSession2(StopReason.MANUAL)
    }

    /** Uploads the data kept offline, without waiting for it. */
    fun enqueueOfflineUpload(context: Context?) {
        asyncScope.launch { (orchestratorProvider() as UploadDispatcher).startUploadJob() }
    }
}
