package comm

import android.content.Context

/** Uploads one recorded session (the direct, non-WorkManager tier). */
interface SessionUploader {
    fun upload(context: Context, sessionId: String)
}
