package app.session

/**
 * Metadata recorded for a session verification: TTL, verify limits and offline state.
 */
 data class VerificationMetadata(val verifiedAt: Long = System.currentTimeMillis(), val ttlSeconds: Long? = null, val verifyLimits: VerifyLimits?=null, val isOfflineSession: Boolean, val fallbackFromCache: Boolean = false)
