/*
 * Sets up verification and upload of recorded sessions. At construction it gathers device, app and
 * SDK details, including the recorded session and video counts, and builds a verification client
 * from them. sendVerification builds one flat request for an app key and hands it to that client.
 * uploadSession checks that a cached session is ready and gets its upload targets through
 * resolveS3Tokens. It then pushes each of the session's files through uploadFile and records which
 * data and video files went up.
 */
package app.session

import app.device.DeviceUtils
import app.session.AppContextHolder
import android.content.Context
import android.os.Build
import app.session.ClockHolder
import app.core.ActivityTracker
import app.network.NetworkClient
import okhttp3.OkHttpClient
import okhttp3.Dispatcher
import app.tasks.CancelStateManager
import kotlinx.coroutines.CompletableDeferred
import com.uxcam.screenaction.log.Verbose
import app.screenrecord.ScreenRecordingHelper
import helpers.Helpers
import java.io.File
import org.json.JSONObject

/**
 * The provider parameters other than uxConfigRepository are taken but not kept; the uploader
 * becomes requestBuilder.
 */
internal class SessionVerifier(
    context: Context,
    uxConfigRepository: UxConfigRepository,
    defaultEnvironmentProvider: SessionDataHelper,
    apiServiceProvider: SessionDataHelper,
    verificationRequestBuilder: SessionUploader,
) {
    val requestBuilder = verificationRequestBuilder
    private val appContext: Context = context

    /** A verifier on the running SDK's configuration (the upload service's per-session step). */
    constructor(context: Context) : this(
        context,
        AppComponent.getInstance().getEventRecorder().uxConfigRepository,
        AppComponent.getInstance().getEventRecorder().environmentProvider,
        SessionDataHelper(),
        SessionUploader(context),
    )
    val verificationClient: com.google.firebase.messaging.p_2

    /**
     * Environment comes from the configuration when set, otherwise from the app's build type.
     * Missing counts read as 0.
     */
    init {
        val uxcamPrefs = SessionDataHelper()
        val environment = uxConfigRepository.getConfig().environment
            ?: SessionDataHelper.getBuildType(context)

        val sessionsRecordedOnDevice = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            .getInt("recorded_session_count", 0)
        val videosRecordedOnDevice = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            .getInt("recorded_video_count", 0)
        val deviceId = DeviceUtils.getDeviceId(context)
        // Uses the app component's deviceId when it is non-empty, otherwise the package name, as
        // the build identifier.
        val bundleId = appComponent().deviceId.takeIf { !it.isNullOrEmpty() } ?: context.applicationInfo.packageName
        val deviceType = if (DeviceUtils.isTablet(context)) "Tablet" else "Phone"
        val appVersion = AppContextHolder.getVersionInfo(context).first
        val osVersion = Build.VERSION.RELEASE
        val phoneModel = Build.MODEL
        val deviceUtil = JSONObject(mapOf("buildIdentifier" to bundleId, "deviceId" to deviceId, "osVersion" to osVersion, "platform" to "android", "deviceType" to deviceType, "deviceModelName" to phoneModel, "appVersion" to appVersion, "sdkVersion" to "3.10.2", "sdkVersionNumber" to "636", "sessionsRecordedOnDevice" to sessionsRecordedOnDevice, "videosRecordedOnDevice" to videosRecordedOnDevice, "environment" to environment.toString()))

        // The HTTP client is taken from the helper's payload by cast; a different payload type
        // throws here and fails construction.
        val timeConverter = NetworkClient(ScreenRecordingHelper(20).payload as OkHttpClient)
        val configResolver = AppKeyHasher(timeConverter)
        val watchdogRegistry = SessionCounts(uxcamPrefs)

        this.verificationClient = com.google.firebase.messaging.p_2(context, deviceUtil, configResolver, uxcamPrefs, watchdogRegistry)
    }

    /**
     * Creates the shared AppComponent at most once: the second null check under the class lock
     * stops two threads from each building one.
     */
    private fun appComponent(): AppComponent {
        return AppComponent.getInstance() ?: synchronized(AppComponent::class.java) {
            AppComponent.getInstance() ?: run {
                val activityTracker = ActivityTracker.getInstance()
                val clock = ClockHolder.getInstance()
                AppComponent(activityTracker, clock).also { AppComponent.instance = it }
            }
        }
    }

    /**
     * Environment here always comes from the build type, unlike the constructor, which prefers the
     * configured value.
     */
    fun sendVerification(appKey: String) {
        val context = verificationClient.e as Context
        val requestParams = JSONObject()
        val characteristicsJson = JSONObject().apply {
            put("deviceId", DeviceUtils.getDeviceId(context))
            put("deviceModelName", Build.MODEL)
            put("deviceType", if (DeviceUtils.isTablet(context)) "Tablet" else "Phone")
            put("osVersion", Build.VERSION.RELEASE)
        }
        val appInfoJson = JSONObject().apply {
            put("appVersion", AppContextHolder.getVersionInfo(context).first)
            put("buildIdentifier", appComponent().deviceId.takeIf { !it.isNullOrEmpty() } ?: context.applicationInfo.packageName)
        }
        val sdkConfig = JSONObject().apply {
            put("platform", "android")
            put("sdkVersion", "3.10.2")
            put("sdkVersionNumber", 636)
        }
        val configObjectJson = JSONObject().apply {
            put("sessionsRecordedOnDevice", context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE).getInt("recorded_session_count", 0))
            put("videosRecordedOnDevice", context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE).getInt("recorded_video_count", 0))
        }
        val environmentJson = JSONObject().apply {
            put("environment", SessionDataHelper.getBuildType(context))
        }
        // The five objects are merged into one flat object; a key that appears again would replace
        // the earlier value.
        requestParams.apply {
            put("appKey", appKey)
            characteristicsJson.keys().forEach { put(it, characteristicsJson.get(it)) }
            appInfoJson.keys().forEach { put(it, appInfoJson.get(it)) }
            sdkConfig.keys().forEach { put(it, sdkConfig.get(it)) }
            configObjectJson.keys().forEach { put(it, configObjectJson.get(it)) }
            environmentJson.keys().forEach { put(it, environmentJson.get(it)) }
        }
        // The request is logged only when verbose logging is on, and a logging failure is printed
        // and not rethrown.
        if (Verbose.verboseEnabled) {
            try {
                Verbose.logInternal("Session Verification for Application key initiated with Request Parameters: $requestParams", Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Any exception while handing the request to the client is dropped, so the caller learns
        // nothing of it.
        try {
            verificationClient.w = requestParams
        } catch (e: Exception) {
        }
    }

    /**
     * Uploads the files of local session [sessionId] (data, video, icon, bundle, SDK log) to the
     * upload targets of its backend session. Each uploaded file leaves the device; the data and
     * video flags of the session (its manifest's uploadedData/uploadedVideo) are set as they go.
     */
    suspend fun uploadSession(sessionId: String): VerificationResult {
        // A blank id is rejected before the cache is touched.
        if (sessionId.isBlank()) return InvalidInput()
        val cache = CacheManager.getInstance().cache
        val session = cache.findSession(sessionId)
        val backendId = session?.text
        // Needs a cached, paused session with a non-empty text value. The NotReady state string is
        // built from its version, or from 0 when there is no session.
        if (session == null || !session.paused || backendId.isNullOrEmpty()) {
            return VerificationResult.NotReady(Helpers.stateToStringOrNull(session?.version ?: 0))
        }
        // Without tokens no file is attempted.
        val tokens = resolveS3Tokens(backendId) ?: return NoTokensAvailable(sessionId)
        // The session gets priority 5 before any file is sent.
        cache.setSessionPriority(5, sessionId)
        val failed = ArrayList<String>()
        // Directories, the upload manifest and .usid files are left out; a session with no source
        // folder uploads nothing.
        val files = session.sourceFile?.listFiles()?.filter { it.isFile && it.name != "upload_manifest.json" && !it.name.endsWith(".usid") }
        for (file in files.orEmpty()) {
            // A file whose type cannot be resolved is skipped and is not counted as failed.
            val type = try { SessionDataHelper.resolveFileType(file.name) } catch (e: Exception) { continue }
            // cancelled is set after a data file uploads and failed after a video file; files of
            // other types change neither flag.
            if (!uploadFile(file, tokens)) {
                failed.add(file.name)
            } else if (type == FileType.DATA) {
                session.cancelled = true
            } else if (type == FileType.VIDEO) {
                session.failed = true
            }
        }
        // Success only when no file failed; otherwise the message lists the failed names, e.g.
        // "Not uploaded: a.mp4, b.json", with both flags.
        return if (failed.isEmpty()) VerificationResult.Success(session.cancelled, session.failed)
        else Failure2("Not uploaded: " + failed.joinToString(), session.cancelled, session.failed)
    }

    /**
     * The upload targets (the verify response's `s3`) of backend session [backendSessionId]: its
     * cached verification while the tokens last, a new verification otherwise; null when none.
     */
    suspend fun resolveS3Tokens(backendSessionId: String): JSONObject? {
        // Returns null when no app key is configured.
        val appKey = AppComponent.getInstance().getEventRecorder().uxConfigRepository.getConfig().getAppKey() ?: return null
        // Any result other than Success2 becomes null.
        val result = EnsureTokensCoroutine(verificationService(appContext, Endpoints.getRootUrl(true)), backendSessionId, appKey).run() as? Success2
        // A missing data or s3 object at either level also yields null.
        return result?.rawResponse?.optJSONObject("data")?.optJSONObject("s3")
    }

    /**
     * Uploads one file to its target in [tokens]; true once it is uploaded and gone from the device.
     * The upload router's handler enqueues its request, so this waits until the request's listener
     * has run (the uploader's calls go through a dispatcher of their own, idle once it has).
     */
    suspend fun uploadFile(file: File, tokens: JSONObject): Boolean {
        // A fresh dispatcher per file means its idle callback tracks only this file's calls.
        val calls = Dispatcher()
        val idle = CompletableDeferred<Unit>()
        // OkHttp runs the idle callback when the dispatcher's last call finishes, which completes
        // the wait below.
        calls.idleCallback = Runnable { idle.complete(Unit) }
        try {
            ModularFileUploader(
                SessionDataHelper(), SessionDataHelper(), SessionDataHelper(SessionDataHelper()), SessionDataHelper(),
                null, FileRegistry.instance, ScreenRecordingHelper(19, tokens),
            ).apply { httpUploader = CancelStateManager(fileStore.createHttpClient().newBuilder().dispatcher(calls).build()) }
                .start(appContext, file)
            // The wait happens only while calls are running or queued; a dispatcher that never
            // took a call would never run its idle callback.
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) idle.await()
        } catch (e: Exception) {
            Verbose.debugE({ "Upload of ${file.name} failed: ${e.message}" }, Verbose.LogTag.SESSION_UPLOAD)
        }
        // Success is judged only by the file being gone from the device, so an exception caught
        // above still counts if the file was removed.
        return !file.exists()
    }
}

/** The verification service on the running SDK's configuration; its counts read the session folders under [rootUrl]. */
internal fun verificationService(context: Context, rootUrl: String): VerificationService {
    // Configuration and environment come from the running event recorder. Only the session factory
    // is given rootUrl.
    val controller = AppComponent.getInstance().getEventRecorder()
    return VerificationService(
        context, controller.uxConfigRepository, controller.environmentProvider,
        contextBuilder = SessionFactory(context, controller.uxConfigRepository, controller.environmentProvider, rootUrl),
    )
}
