package com.linecorp.flutter_line_sdk

import app.session.ModularFileUploader

/** Cancel report failed: the session's stored cancellation is dropped, as when the report can't start. */
internal class SessionCallbackRef2(
    val uploader: ModularFileUploader,
    val sessionId: String,
    val preferenceHelper: prefs.CacheStore,
    val kind: Int
) : Runnable {
    override fun run() {
        preferenceHelper.removeCancelledSession(sessionId)
    }
}
