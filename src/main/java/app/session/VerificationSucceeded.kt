package app.session

// Verification Events
data class VerificationSucceeded(
    val appKey: String,
    val sessionId: String?,
    val settings: RecordingConfig,
    val isOfflineSession: Boolean,
    override val timestamp: Long = System.currentTimeMillis()
) : SessionEvent2()
