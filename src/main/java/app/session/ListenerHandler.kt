package app.session

import android.os.Handler
import android.os.Looper

/**
 * Forwards session state changes to [listener] on the thread of [handler].
 *
 * When already called on the handler's looper thread, the listener is invoked
 * directly; otherwise the call is posted to the handler.
 */
class ListenerHandler(
    private val handler: Handler,
    private val listener: SessionStopListener
) : SessionStopListener {
    /**
     * Looper.myLooper() is null on threads without a looper. Null never equals the handler's
     * looper, so those calls are posted. A direct call completes before returning, while a posted
     * one runs later.
     */
    override fun onSessionResult(localSessionId: String, enabled: Boolean) {
        val looper = Looper.myLooper()
        val onHandlerThread = looper == handler.looper
        if (onHandlerThread) {
            listener.onSessionResult(localSessionId, enabled)
        } else {
            handler.post(NotificationDelegateTask(listener, localSessionId, enabled))
        }
    }
}
