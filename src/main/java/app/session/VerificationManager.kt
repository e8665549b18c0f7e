/*
 * Runs app-key verification and caches verify responses for later reuse. ensureUploadTokens gets a
 * re-verify context from the session factory and runs verify on the IO dispatcher.
 * storeVerification saves a response's raw JSON under the app key and, for a real session id,
 * under the session as well. loadCachedVerification reads the app entry back and rebuilds a
 * Success2 marked offline and cache-sourced. The companion parsers read recording settings and
 * upload tokens from verify JSON without using instance state.
 */
package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The secondary constructor supplies a fresh CrashRuleFactory as the api service provider, plus a
 * SessionUploader built from the context, environment provider and config repository.
 */
internal class VerificationManager(
    val context: Context,
    val uxConfigRepository: UxConfigRepository,
    val defaultEnvironmentProvider: CrashRuleFactory,
    val apiServiceProvider: CrashRuleFactory,
    val requestBuilder: SessionUploader,
    val verificationCache: EventParser,
    val contextBuilder: SessionFactory,
) {

    /**
     * Constructor that creates a new api service provider and request builder.
     */
    constructor(
        context: Context,
        uxConfigRepository: UxConfigRepository,
        environmentProvider: CrashRuleFactory,
        verificationCache: EventParser = EventParser(context),
        contextBuilder: SessionFactory,
    ) : this(
        context,
        uxConfigRepository,
        environmentProvider,
        CrashRuleFactory(),
        SessionUploader(context, environmentProvider, uxConfigRepository),
        verificationCache,
        contextBuilder,
    )

    /**
     * The SessionVerifier is created on the first read of value rather than at construction.
     * Kotlin's default lazy is synchronized, so concurrent first reads get the same instance.
     */
    val deferredState = lazy(
        initializer = { SessionVerifier(context, uxConfigRepository, defaultEnvironmentProvider, apiServiceProvider, requestBuilder) },
    )

    fun parseVerificationMetadata(
        response: JSONObject,
        context: VerificationContext,
    ): VerificationMetadata {
        // This is null when data or settings is absent. optInt without a default returns 0 for a
        // missing or non-numeric key.
        val maxOfflineVideos = response.optJSONObject("data")?.optJSONObject("settings")?.optInt("maxOfflineVideos")
        // A nested limit is used only when it is positive. For example, verifyLimits
        // maxOfflineVideos 0 with settings maxOfflineVideos 5 gives 5, and maxPendingSessions 0
        // becomes null.
        val verifyLimits = response.optJSONObject("verifyLimits")?.let { nested ->
            VerifyLimits(
                maxPendingSessions = nested.optInt("maxPendingSessions").takeIf { it > 0 },
                maxOfflineVideos = nested.optInt("maxOfflineVideos").takeIf { it > 0 } ?: maxOfflineVideos,
            )
        } ?: VerifyLimits(maxOfflineVideos = maxOfflineVideos)

        // isOfflineSession is false when the context has no sessionInfo.
        return VerificationMetadata(
            verifiedAt = System.currentTimeMillis(),
            verifyLimits = verifyLimits,
            isOfflineSession = context.sessionInfo?.isReverifyPending() == true,
        )
    }

    suspend fun ensureUploadTokens(
        sessionId: String,
        appKey: String,
    ): SessionResult {
        // Only the first eight characters of appKey reach the log.
        val sessionInfo = SessionInfo(sessionId)
        // ensureUploadTokens is for re-verification (refresh to get new tokens)
        Verbose.i(Verbose.LogTag.VERIFY) {
            "[ENSURE_TOKENS_REVERIFY] SessionId=$sessionId AppKey=${appKey.take(8)} ForceRefresh=true IsOfflineSession=${sessionInfo.isReverifyPending()}"
        }

        val context = contextBuilder.reverifySession(sessionInfo)
        // Logging in also runs after withContext returns, so it happens back on the caller's
        // dispatcher.
        return withContext(Dispatchers.IO) {
            verify(context, appKey)
        }.also { result ->
            when (result) {
                is Success2 -> {
                    Verbose.i(Verbose.LogTag.VERIFY) {
                        "[ENSURE_TOKENS_REVERIFY_SUCCESS] SessionId=$sessionId HasTokens=${result.uploadTokens != null}"
                    }
                }
                is Failure5 -> {
                    // A failure is logged twice, once tagged with its reason and retry flag and
                    // once untagged. Any other result type passes through without logging.
                    Verbose.e(Verbose.LogTag.VERIFY) {
                        "[ENSURE_TOKENS_REVERIFY_FAILED] SessionId=$sessionId Reason=${result.reason} Message=${result.message} Retryable=${result.retryable}"
                    }
                    Verbose.e {
                        "[ENSURE_TOKENS_REVERIFY_FAILED] Re-verification failed for sessionId=$sessionId: ${result.message}"
                    }
                }
                else -> Unit
            }
        }
    }

    /** Verifies the app key for this context against the backend (see verifyRequest). */
    suspend fun verify(context: VerificationContext, appKey: String): SessionResult =
        verifyRequest(context, this, appKey)

    /**
     * Returns null on a cache miss, when the payload has no data object, or when parsing throws.
     */
    fun loadCachedVerification(appKey: String): Success2? {
        val cacheEntry = verificationCache.loadCached(appKey)
        if (cacheEntry == null) {
            Verbose.w(Verbose.LogTag.VERIFY) {
                "[CACHE_FALLBACK_MISS] AppKey=${appKey.take(8)} NoCache=true"
            }
            return null
        }

        return runCatching {
            val response = cacheEntry.payload
            // This is a non-local return from the inline runCatching, so a payload without data
            // makes the whole method return null.
            val config = parseRecordingConfig(null, response)
                ?: return null
            val maxOfflineVideos = response.optJSONObject("data")?.optJSONObject("settings")?.optInt("maxOfflineVideos")
            // Uses the same positive-only limit rule as parseVerificationMetadata.
            val verifyLimits = response.optJSONObject("verifyLimits")?.let { nested ->
                VerifyLimits(
                    maxPendingSessions = nested.optInt("maxPendingSessions").takeIf { nested.optInt("maxPendingSessions") > 0 },
                    maxOfflineVideos = nested.optInt("maxOfflineVideos").takeIf { nested.optInt("maxOfflineVideos") > 0 } ?: maxOfflineVideos,
                )
            } ?: VerifyLimits(maxOfflineVideos = maxOfflineVideos)

            val cacheAge = System.currentTimeMillis() - cacheEntry.createdAt
            Verbose.i(Verbose.LogTag.VERIFY) {
                "[CACHE_FALLBACK_SUCCESS] AppKey=${appKey.take(8)} " +
                "RecordingEnabled=${config.recordingEnabled} " +
                "UploadEnabled=${config.uploadEnabled} " +
                "MaxOfflineVideos=${verifyLimits.maxOfflineVideos} " +
                "SessionIdCleared=true " +
                "CacheAge=${cacheAge}ms"
            }

            // SessionId is cleared on cached results
            Success2(
                verifiedSettings = config.copy(sessionId = null),
                uploadTokens = null,
                metadata = VerificationMetadata(
                    verifiedAt = 0L,
                    verifyLimits = verifyLimits,
                    isOfflineSession = true,
                    fallbackFromCache = true,
                ),
                rawResponse = null,
            )
        }.onFailure { e ->
            Verbose.e(Verbose.LogTag.VERIFY) {
                "[CACHE_FALLBACK_ERROR] AppKey=${appKey.take(8)} Error=${e::class.java.simpleName} Message=${e.message}"
            }
            // After this, getOrNull turns a failed parse into null, which looks the same to the
            // caller as a cache miss.
            Verbose.e { "[CACHE_FALLBACK_ERROR] Failed to extract cached settings: ${e.message}" }
        }.getOrNull()
    }

    fun storeVerification(
        appKey: String,
        sessionId: String,
        result: Success2,
    ) {
        // Results rebuilt by loadCachedVerification have no rawResponse, so they are skipped and
        // the cached entry keeps its original createdAt.
        val payload = result.rawResponse ?: return
        // The app copy and the session copy share one entry and one timestamp.
        val entry = VerificationCacheEntry(System.currentTimeMillis(), payload)
        verificationCache.saveForApp(appKey, entry)
        // An empty id or "unknown-session" gets only the per-app copy.
        if (sessionId.isNotEmpty() && sessionId != "unknown-session") {
            verificationCache.saveForSession(sessionId, entry)
        }
    }

    companion object {
        fun parseCancelledSessionUpload(json: JSONObject): UploadTokens? {
            // Returns null unless data.s3.data.body exists.
            val s3Data = json.optJSONObject("data")?.optJSONObject("s3")?.optJSONObject("data") ?: return null
            val body = s3Data.optJSONObject("body") ?: return null
            val dateStr = body.optString("X-Amz-Date")
            // Expiry is shortened by 900 seconds when it is longer than that
            val expiresInSeconds = body.optLong("X-Amz-Expires", 3600).let { ttl ->
                if (ttl > 900) ttl - 900 else ttl
            }
            // The signing time falls back to the current time when X-Amz-Date cannot be parsed.
            val signedAt = try {
                val format: DateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                // The Z in the pattern is a quoted literal, so the UTC zone set here decides the
                // result.
                format.timeZone = TimeZone.getTimeZone("UTC")
                val date: Date? = format.parse(dateStr)
                date?.time ?: System.currentTimeMillis()
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
            // Example: X-Amz-Expires 3600, which is also the default, is shortened to 2700 s, so
            // expiresAt is signedAt plus 2,700,000 ms. A TTL of 900 or less is kept as it is.
            return UploadTokens(
                cancelUrl = json.optJSONObject("data")?.optString("cancelledSessionUrl"),
                expiresAt = expiresInSeconds * 1000 + signedAt,
            )
        }

        fun parseRecordingConfig(
            sessionId: String?,
            json: JSONObject,
        ): RecordingConfig? {
            return json.optJSONObject("data")?.let { data ->
                val settings = data.optJSONObject("settings") ?: data
                // The flags and logLevel come from data. videoQuality comes from data.settings
                // when present, otherwise from data. The whole response is stored as rawSettings.
                RecordingConfig(
                    sessionId = sessionId,
                    recordingEnabled = data.optBoolean("recordingEnabled", true),
                    uploadEnabled = data.optBoolean("uploadEnabled", true),
                    videoQuality = settings.optInt("videoQuality", 3),
                    logLevel = data.optInt("logLevel", 4),
                    rawSettings = json,
                )
            }
        }
    }
}

/** The name verifyRequest and its callers use for the verification manager. */
internal typealias VerificationService = VerificationManager
