package app.tasks

import android.content.SharedPreferences

/**
 * Cancels still owed to the backend: backend session id -> end-reason code, kept in the SDK's
 * preferences so the uploads flow can send them later, also after a restart.
 */
class PendingCancels(private val preferences: SharedPreferences?) {

    fun enqueue(reasonCode: Int, backendId: String) {
        preferences?.edit()?.putInt(KEY_PREFIX + backendId, reasonCode)?.apply()
    }

    companion object {
        const val KEY_PREFIX = "pending_cancel_"
    }
}
