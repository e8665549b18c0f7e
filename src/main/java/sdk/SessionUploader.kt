/*
 * Suspends while it hands the context and session id to the shared verify-then-upload routine, and
 * returns whatever that routine produces.
 */
package sdk

import android.content.Context
import app.session.uploadAfterVerification

/**
 * The direct (TIER-2) upload of one session, the path taken when WorkManager can't schedule it: the
 * upload service's per-session step, to the targets of the session's own verification.
 */
internal object SessionUploader {

    suspend fun upload(context: Context, sessionId: String) = uploadAfterVerification(context, sessionId)
}
