package app.session

import android.content.Context
import app.recording.SessionRecorder
import kotlinx.coroutines.launch

class SessionOrchestratorHolder {
    /**
     * Both values are created once per holder instance.
     */
    val orchestratorProvider = ServiceFactory.uploadDispatcherProvider
    val asyncScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)

    /**
     * Uploads the files of session [sessionId] and hands the result to the upload dispatcher; then
     * the SDK logs that other sessions' folders kept (a folder keeps its debug log when its files go).
     */
    suspend fun enqueueSessionUpload(sessionId: String) {
        uploadAfterVerification(AppContextHolder.getApplicationContext(), sessionId)
        FileUploadManager().uploadPendingLogs(AppContextHolder.getApplicationContext())
    }

    /** Stops the running session (the service's stop command) and uploads it; a later start begins a new one. */
    suspend fun stopSession(context: Context?, reason: String) {
        val controller = AppComponent.getInstance().getEventRecorder()
        val recorder = SessionRecorder(controller.sessionRepository, asyncScope, "UploadService")
        ServiceFactory.stopOrchestratorGatewayProvider()
            ?.stopSession(context, isManual = true, reason = reason, listener = SessionStartListener(recorder, false, controller))
    }

    /** Uploads the data kept offline, without waiting for it: the sessions left on disk, then those recorded offline, verified again. */
    fun enqueueOfflineUpload(context: Context?) {
        asyncScope.launch { (orchestratorProvider() as UploadDispatcher).startUploadJob(); CacheManager.getInstance().triggerFlush() }
    }
}
