/*
 * Decides whether cached verification data for a session can stand in for a fresh upload-token
 * verification. run reads the cache entry keyed by the session id's hash and classifies it as
 * DefaultPolicy when nothing is cached. It becomes ExpiredTokens when the entry is missing,
 * expired, incomplete or unparsable, and ValidTokens otherwise. Only ValidTokens returns the
 * cached Success2; every other outcome falls through to repository.ensureUploadTokens. Each log
 * call sits in its own try/catch, so a logging failure prints a stack trace but does not change
 * the outcome.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

internal class EnsureTokensCoroutine(
    private val repository: VerificationManager,
    private val sessionId: String,
    private val appKey: String
) {
    /**
     * Returns the cached Success2 on a usable cache entry, otherwise whatever ensureUploadTokens
     * returns.
     */
    suspend fun run(): Any? {
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                // Only the first eight characters of appKey are logged; a shorter key is logged
                // whole.
                val logMsg = "[ENSURE_TOKENS_START] SessionId=$sessionId AppKey=${appKey.take(8)}"
                Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val verificationCache = repository.verificationCache

        // The key uses sessionId.hashCode(), so two ids with equal hash codes read the same entry.
        val cachedEvent = verificationCache.store.get("verification_cache_session_${sessionId.hashCode()}")
        // A null stored value and a null parse result both count as a cache miss; parseEvent runs
        // outside the try below, so an exception from it propagates out of run.
        val cacheEntry = cachedEvent?.let { EventParser.parseEvent(it) }

        val result: AbstractStateMarker = if (cacheEntry == null) {
            if (Verbose.verboseEnabled) {
                try {
                    val logMsg = "[ENSURE_TOKENS_CACHE_MISS] SessionId=$sessionId Reason=NO_CACHE_ENTRY"
                    Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.WARNING, Verbose.LogTag.VERIFY)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    val logMsg = "[ENSURE_TOKENS_CACHE_MISS] Cache entry missing for sessionId=$sessionId"
                    Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On a cache miss the result is DefaultPolicy, which re-verifies later without logging
            // an expiry reason.
            DefaultPolicy.INSTANCE
        } else {
            try {
                val json = cacheEntry.payload
                val sessionUpload = VerificationManager.parseCancelledSessionUpload(json)
                // Expiry uses <=, so tokens whose expiresAt equals the current millisecond already
                // count as expired; for example, expiresAt = now - 3000 gives EXPIRED with
                // ExpiredBy 3000ms.
                if (sessionUpload == null || sessionUpload.expiresAt <= System.currentTimeMillis()) {
                    val tokenStatus = when {
                        sessionUpload == null -> "MISSING"
                        sessionUpload.expiresAt <= System.currentTimeMillis() -> "EXPIRED"
                        else -> "INVALID"
                    }
                    // This is null when the tokens are missing, since there is no expiry to
                    // measure.
                    val expiredBy = sessionUpload?.let { System.currentTimeMillis() - it.expiresAt }

                    if (Verbose.verboseEnabled) {
                        try {
                            val logMsg =
                                "[ENSURE_TOKENS_CACHE_INVALID] SessionId=$sessionId TokenStatus=$tokenStatus ExpiredBy=${expiredBy}ms"
                            Verbose.Companion.logInternal(
                                logMsg,
                                Verbose.LogLevel.INFO,
                                Verbose.LogTag.VERIFY
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    ExpiredTokens(tokenStatus)
                } else {
                    // Valid tokens are not enough on their own: the recording config must also
                    // parse from the same payload, or the entry is treated as unusable.
                    val recordingConfig = VerificationManager.parseRecordingConfig(sessionId, json)
                    if (recordingConfig == null) {
                        ExpiredTokens("INVALID_RESPONSE_MISSING_DATA")
                    } else {
                        // This is positive here because the expiry check above passed; for
                        // example, expiresAt = now + 5000 gives about 5000ms.
                        val expiresIn =
                            sessionUpload.expiresAt - System.currentTimeMillis()

                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                val logMsg =
                                    "[ENSURE_TOKENS_CACHE_VALID] SessionId=$sessionId ExpiresIn=${expiresIn}ms"
                                Verbose.Companion.logInternal(
                                    logMsg,
                                    Verbose.LogLevel.INFO,
                                    Verbose.LogTag.VERIFY
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // The result is flagged as coming from the cache (fallbackFromCache true)
                        // and not offline, and it keeps the raw JSON payload.
                        ValidTokens(
                            Success2(
                                verifiedSettings = recordingConfig,
                                uploadTokens = sessionUpload,
                                metadata = VerificationMetadata(
                                    isOfflineSession = false,
                                    fallbackFromCache = true
                                ),
                                rawResponse = json
                            )
                        )
                    }
                }
            } catch (e: Throwable) {
                if (Verbose.verboseEnabled) {
                    try {
                        val logMsg =
                            "[ENSURE_TOKENS_CACHE_ERROR] SessionId=$sessionId Error=${e.javaClass.simpleName} Message=${e.message}"
                        Verbose.Companion.logInternal(
                            logMsg,
                            Verbose.LogLevel.WARNING,
                            Verbose.LogTag.VERIFY
                        )
                    } catch (logEx: Exception) {
                        logEx.printStackTrace()
                    }
                }

                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        val logMsg = "[ENSURE_TOKENS_CACHE_ERROR] Failed to validate cached tokens: ${e.message}"
                        Verbose.Companion.logInternal(
                            logMsg,
                            Verbose.LogLevel.WARNING,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (logEx: Exception) {
                        logEx.printStackTrace()
                    }
                }

                // Any Throwable from parsing becomes ExpiredTokens carrying its message, so a
                // corrupt entry leads to re-verification instead of ending run.
                ExpiredTokens("PARSE_ERROR: ${e.message}")
            }
        }

        // Only ValidTokens returns early; ExpiredTokens adds a log line and DefaultPolicy does
        // nothing, so both reach the re-verification below.
        when (result) {
            is ValidTokens -> {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        val logMsg = "[ENSURE_TOKENS_CACHE_HIT] SessionId=$sessionId Result=SUCCESS"
                        Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return result.result
            }
            
            is ExpiredTokens -> {
                if (Verbose.verboseEnabled) {
                    try {
                        val logMsg = "[ENSURE_TOKENS_EXPIRED] Tokens are ${result.reason} for sessionId=$sessionId, re-verifying"
                        Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            
            is DefaultPolicy -> {
            }
        }

        // Cache missing or unusable: verify again
        return repository.ensureUploadTokens(sessionId, appKey)
    }
}
