/*
 * Starts the upload of one session with a start-service intent, either now or after a delay on the
 * main thread. Both paths answer with RecordingHelper values.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.session.DefaultDecoder
import app.session.FailureResult
import app.session.RecordingHelper
import com.uxcam.service.UploadService

/** Session upload scheduling without WorkManager: a "session_upload" command to the upload service. */
class LegacyScheduler(context: Context) {
    private val appContext: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())

    fun enqueue(context: Context, sessionId: String): RecordingHelper = try {
        val intent = Intent(context, UploadService::class.java)
            .putExtra("arg_which_service", "session_upload")
            .putExtra("session_id", sessionId)
        // Any exception from building or starting the intent becomes a FailureResult instead of
        // propagating.
        context.startService(intent)
        DefaultDecoder.instance
    } catch (e: Exception) {
        FailureResult(e)
    }

    fun schedule(delayMs: Long, context: Context, sessionId: String): RecordingHelper {
        // The application context is taken so that the pending runnable does not hold the caller's
        // context.
        val target = context.applicationContext ?: appContext
        // The later enqueue result is dropped, and schedule returns DefaultDecoder.instance at
        // once, before the upload starts.
        handler.postDelayed({ enqueue(target, sessionId) }, delayMs)
        return DefaultDecoder.instance
    }
}
