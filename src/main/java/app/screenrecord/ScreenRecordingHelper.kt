/*
 * Implements many unrelated callback and builder interfaces in one class whose behaviour is chosen
 * by kind and the object held in payload. Each secondary constructor sets a kind and builds or
 * stores the matching payload, and each method casts payload to the type it needs, so a method
 * only works on a helper built for it. One path turns JSON privacy rules into overlay, blur or
 * text-field occlusions and feeds them through applyOcclusion into a rule registry held as
 * payload. Another handles video-encoder results: it updates the size tracker, telemetry and
 * crash-recovery state and queues the upload. A third turns a session model into JSON, with
 * buildOcclusionJson calling buildScreenJson, which needs a screen tag manager as payload; the
 * remaining methods forward to or configure their payload.
 */
package app.screenrecord

import app.collect.CollectChecks
import app.collect.CollectionBuilder
import app.collect.EntryMap
import app.collect.ListBuilder
import app.collect.SharedLists
import io.flutter.plugin.common.BasicMessageChannel as MessageChannel
import app.common.Registry
import app.common.TaskCallback
import app.context.AppContext
import app.crypto.ProviderEngine
import app.crypto.ProviderFactory
import app.decoder.DecoderConfig
import app.device.DeviceState
import app.drm.EventDispatcher
import app.drm.SessionError
import io.flutter.embedding.engine.FlutterEngine.DartExecutor as DartEngine
import io.flutter.embedding.engine.FlutterEngine.DartExecutor as DartMessenger
import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback as StatusCallback
import app.gradient.ColorInterpolator
import app.heatmap.HeatmapBuilder
import app.heatmap.HeatmapDefaults
import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsSnapshot
import app.insets.ViewSupport
import java.io.InputStream as SourceInputStream
import app.layers.HeatmapConfigurator
import app.layout.ChildLayoutParams
import app.loader.LoadListener
import app.loader.Loadable
import app.loader.Loader
import app.loader.ReleaseCallback
import app.manifest.Manifest
import app.manifest.ManifestParser
import app.convert.OcclusionRuleMapper as RuleMapper
import app.masking.BlurBuilder
import app.masking.OverlayBuilder
import app.masking.TextFieldsBuilder
import androidx.media3.common.C as MediaConstants
import androidx.media3.common.ParserException as ParseErrors
import io.flutter.plugin.common.BinaryMessenger.BinaryReply
import app.messaging.EventSink
import app.messaging.JsonCodec
import io.flutter.plugin.common.BinaryMessenger.BinaryMessageHandler as MessageHandler
import app.messaging.Messenger
import app.messaging.StreamHandler
import app.messaging.TaskQueueOptions
import app.multimap.HeaderMultimapBuilder
import okhttp3.OkHttpClient.Builder as HttpClientBuilder
import java.util.concurrent.TimeUnit
import app.occlusion.EmptyRules
import app.rules.RuleRegistry as OcclusionRepositoryImpl
import app.rules.RuleSource as OcclusionSource
import app.rules.RuleTask as RuleUpdate
import app.parsing.StreamParser
import app.playback.PendingLoad
import androidx.core.util.Pools.SimplePool as ObjectPool
import app.retry.RetryDecision
import app.rtsp.HeaderNames
import app.session.CaughtException
import app.session.LogcatClearer as EncodeState
import app.session.FileSizeSource
import app.session.OcclusionLogMessage
import app.session.OcclusionTypeInfo
import app.session.MapViewDelegate as RecordingLogMessage
import app.session.ScreenTagManager
import app.session.ScreenTagState
import app.session.ScreenVideoController
import app.session.ScreenVisit
import app.session.SessionCore
import app.session.SessionModel
import app.session.SessionPayload
import app.session.TimelineGesturePayload
import app.session.GestureTrailPayload
import app.telemetry.Telemetry
import app.session.VideoFile
import app.session.RecordingHelper
import app.session.VideoCrashRecovery
import app.settings.Preferences
import app.capture.CaptureSession
import app.stream.StreamState
import app.tasks.TaskQueue
import app.text.BoundedBuffer
import app.text.TextUtil
import app.tracking2.QueryParamSink
import app.tracking2.ScreenLogMessage
import flutter.channel.TaskRunnable as UploadTask
import android.net.Uri
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.z1_2
import app.layout.CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ConcurrentModificationException
import java.util.Locale
import java.util.Objects
import java.util.UUID
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Both fields are public and mutable. The primary constructor stores any payload as given, while
 * the secondary ones derive it from the kind. A payload of the wrong type surfaces only later, as
 * a ClassCastException at the first method that casts it.
 */
class ScreenRecordingHelper(@JvmField var kind: Int, @JvmField var payload: Any?) :
    InsetsListener, ProviderFactory, StatusCallback, Messenger, StreamHandler, QueryParamSink, ReleaseCallback,
    StreamParser, LoadListener, FileSizeSource, HeatmapConfigurator, logging.WriterProvider {

    /** The log hub a kind-24 helper holds, for the debug logger's writer. */
    override val view: Any? get() = payload

    companion object {
        @JvmField
        @Volatile
        var instance: ScreenRecordingHelper? = null

        @JvmStatic
        fun roundToSixPlaces(value: Float): Double {
            return String.format(
                Locale.ENGLISH, "%.6f", value.toString().toDouble()
            ).toDouble()
        }

        /**
         * Gestures are hidden whenever isRecording is false. A null screens list leaves the
         * builder's list untouched, while an empty one is still assigned. excludeScreens is set
         * only when useFallbackForEmpty is true and at least one screen is given. Example: (null,
         * true, true) sets neither screens nor exclusion; (["Login"], true, false) sets screens
         * [Login], excludeScreens true and hideGestures true.
         */
        @JvmStatic
        fun buildOverlayOcclusion(
            screens: ArrayList<String>?,
            useFallbackForEmpty: Boolean,
            isRecording: Boolean
        ): UXCamOverlay {
            return OverlayBuilder()
                .apply {
                    hideGestures = !isRecording
                    if (screens != null) this.screens = screens
                    if (useFallbackForEmpty && screens != null && screens.isNotEmpty()) {
                        excludeScreens = true
                    }
                }
                .build()
        }

        /**
         * The rule must contain a "config" object, since getJSONObject throws JSONException when
         * it is missing; every caller in this class catches that and only prints it.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun buildBlurOcclusion(
            rule: JSONObject,
            screens: ArrayList<String>?,
            useFallbackForEmpty: Boolean,
            isRecording: Boolean
        ): UXCamBlur {
            // A config without radius falls back to 10.
            val radius = rule.getJSONObject("config").optInt("radius", 10)

            val builder = BlurBuilder()
                .apply {
                    this.radius = radius
                    hideGestures = !isRecording
                    // Unlike the overlay builder, an empty list is not assigned here, so the
                    // builder's own screen list stays in place.
                    if (screens != null && screens.isNotEmpty()) {
                        this.screens = screens
                    }
                    if (useFallbackForEmpty && screens != null && screens.isNotEmpty()) {
                        excludeScreens = true
                    }
                }
            // The blur occlusion wraps the configured builder itself, with null as its second
            // argument, rather than a build() result.
            return UXCamBlur(builder, null)
        }

    }

    /**
     * Gives each listed kind a fresh payload of the type its methods cast to, and any other kind
     * an empty HashSet. Example: kind 8 yields the header multimap builder that addHeader needs,
     * and kind 27 the heatmap builder for the heatmap setters.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            2 -> {
                payload = SparseArray<Any>()
            }
            8 -> {
                payload = HeaderMultimapBuilder()
            }
            11 -> {
                // A factory creation failure is rethrown unchecked, so a kind-11 helper either
                // holds a factory, as parse requires, or is never constructed.
                payload = try {
                    XmlPullParserFactory.newInstance()
                } catch (e: XmlPullParserException) {
                    throw RuntimeException("Couldn't create XmlPullParserFactory instance", e)
                }
            }
            14 -> {
                // A pool that keeps at most 15 instances.
                payload = ObjectPool<Any>(15)
            }
            19 -> {
                // A null payload makes toJson fetch the remote config from the session core
                // instead of returning a stored object.
                payload = null
            }
            20 -> {
                // The OkHttp client gets 30-second connect and call timeouts; every other setting
                // keeps the builder default.
                val builder = HttpClientBuilder()
                builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                builder.callTimeout(30000L, TimeUnit.MILLISECONDS)
                payload = builder.build()
            }
            27 -> {
                // These defaults sit inside the ranges the setters enforce: radius 20 lies within
                // 10 to 50, and opacity 0.7 within 0 to 1.
                val builder = HeatmapBuilder()
                builder.radius = 20
                builder.interpolator = HeatmapDefaults.INTERPOLATOR
                builder.opacity = 0.7
                builder.threshold = 0.0
                payload = builder
            }
            29 -> {
                payload = BoundedBuffer(10)
            }
            else -> {
                payload = HashSet<Any>()
            }
        }
    }

    /**
     * Pre-fills a kind-8 helper through addHeader, so the same trimming and name normalization
     * apply. Example: (3, ua, null) adds User-Agent and CSeq "3" but no Session header.
     */
    constructor(sequence: Int, userAgent: String, sessionId: String?) : this(8) {
        addHeader("User-Agent", userAgent)
        addHeader("CSeq", sequence.toString())
        if (sessionId != null) {
            addHeader("Session", sessionId)
        }
    }

    /**
     * Kind 12, holding a message channel named "flutter/system" on the given engine with the JSON
     * codec.
     */
    constructor(engine: DartEngine) : this(
        12,
        MessageChannel(engine, "flutter/system", JsonCodec.INSTANCE, null)
    )

    /**
     * Only the tag manager is kept, as the kind-25 payload; encodeState is not used.
     * buildScreenJson, and so buildOcclusionJson, read this payload.
     */
    constructor(encodeState: EncodeState, screenTagManager: ScreenTagManager) : this(25, screenTagManager)

    /**
     * Kind 24 keeps sessionManager as payload; getFileSize reaches it through a kind-22 helper
     * that wraps this one.
     */
    constructor(sessionManager: z1_2) : this(24, sessionManager)

    /**
     * Kind 22 wraps another helper. getFileSize expects the wrapped helper's payload to be a z1_2,
     * as the kind-24 constructor produces.
     */
    constructor(writerProvider: ScreenRecordingHelper) : this(22, writerProvider)

    /**
     * Kind 21 keeps the throwable for toJson, which serializes it for any kind other than 19.
     */
    constructor(throwable: Throwable) : this(21, throwable)

    override fun onLoadCompleted(loadable: Loadable, elapsedMs: Long, durationMs: Long, released: Boolean) {
    }

    /**
     * Clears the sink that setCallback stored in the stream state.
     */
    override fun onCancel() {
        (payload as StreamState).sink = null
    }

    /**
     * Creates a new pull parser from the shared factory on every call, so separate parses share no
     * parser state. The parser is handed to a manifest parser built with the URI as text.
     */
    @Throws(IOException::class)
    override fun parse(uri: Uri, input: SourceInputStream): Any {
        try {
            val parser = (payload as XmlPullParserFactory).newPullParser()
            // A null encoding lets the parser detect the input encoding itself.
            parser.setInput(input, null)
            return ManifestParser(uri.toString()).parse(parser) as Manifest
        } catch (e: XmlPullParserException) {
            // XML syntax errors become a malformed-manifest ParserException. Other exceptions,
            // IOException included, are not caught here.
            throw ParseErrors.createForMalformedManifest(null, e)
        }
    }

    /**
     * Replaces the whole occlusion setup. Stored rules are emptied first; then each rule that is
     * neither default nor record is applied at once through applyRule, and the default rule is
     * handled last. Record rules take effect only together with a default rule; without one they
     * are gathered but not used. Among several default entries, the last one wins. Any exception
     * ends processing, leaving the rules applied so far on top of the cleared state.
     */
    fun applyVideoPrivacy(rules: JSONArray, isRecording: Boolean) {
        try {
            val recordRules = ArrayList<JSONObject>()
            var fallbackRule: JSONObject? = null

            // Clear the stored rules before the new set is applied
            val state = (payload as OcclusionRepositoryImpl).state
            // Compare-and-set loop: if another thread changes the state between get and
            // compareAndSet, the copy is rebuilt from the newer state and retried, so no
            // concurrent change is overwritten. The !! assumes the state reference is never null.
            while (true) {
                val current = state.get()!!
                val updated = current.copy(EmptyRules())
                if (state.compareAndSet(current, updated)) {
                    break
                }
            }

            // Separate rules into categories
            for (i in 0 until rules.length()) {
                // Each element is turned into text and parsed again, so both JSONObject elements
                // and JSON object strings work. Anything else throws, and the outer catch stops
                // the loop.
                val rule = rules[i].toString()
                val ruleObject = JSONObject(rule)

                // isDefault is tested before the rule type, so a default rule whose type is
                // "record" becomes the fallback, not a record rule.
                when {
                    ruleObject.optBoolean("isDefault", false) -> fallbackRule = ruleObject
                    "record" == ruleObject.optString("rule", "") -> recordRules.add(ruleObject)
                    else -> applyRule(ruleObject, isRecording)
                }
            }

            // Handle record rules or apply fallback
            if (fallbackRule != null) {
                if (recordRules.isEmpty()) {
                    // No conditional rules -> apply fallback to whole app
                    val ruleType = fallbackRule.optString("rule", "occlude")
                    val excludeAll = true // fallback occlusion

                    try {
                        // Null screens with excludeAll true means no screen list and no exclusion
                        // flag reach the builder. A type other than occlude or blur yields null
                        // and applies nothing; a blur fallback without config throws and is only
                        // printed.
                        val occlusion = when (ruleType) {
                            "occlude" -> buildOverlayOcclusion(null, excludeAll, isRecording)
                            "blur" -> buildBlurOcclusion(
                                fallbackRule,
                                null,
                                excludeAll,
                                isRecording
                            )

                            else -> null
                        }
                        occlusion?.let { applyOcclusion(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Apply record rules and fallback
                    applyRecordRules(fallbackRule, recordRules, isRecording)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the default rule into one occlusion covering the screens of all record rules together.
     * useFallbackForEmpty is true, so a non-empty list sets excludeScreens. Example: a blur
     * default with radius 15 and record rules listing [A] and [B, C] applies one blur of radius 15
     * with screens [A, B, C] and excludeScreens true. If no record rule lists screens, the list is
     * empty and no exclusion is set. Duplicate names are kept.
     */
    fun applyRecordRules(
        fallbackRule: JSONObject,
        recordRules: ArrayList<JSONObject>,
        isRecording: Boolean
    ) {
        val ruleType = fallbackRule.optString("rule", "occlude")

        // Collect screens from record rules
        val screens = ArrayList<String>()
        for (ruleObj in recordRules) {
            ruleObj.optJSONArray("screens")?.let { screensArray ->
                for (j in 0 until screensArray.length()) {
                    try {
                        // An entry getString cannot return is printed and skipped; the remaining
                        // entries are still read.
                        screens.add(screensArray.getString(j))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        try {
            // An unknown default type applies nothing, and a blur default without config throws
            // and is only printed.
            val occlusion = when (ruleType) {
                "occlude" -> {
                    buildOverlayOcclusion(
                        screens = screens,
                        useFallbackForEmpty = true,
                        isRecording = isRecording
                    )
                }

                "blur" -> {
                    buildBlurOcclusion(
                        rule = fallbackRule,
                        screens = screens,
                        useFallbackForEmpty = true,
                        isRecording = isRecording
                    )
                }

                else -> null
            }
            occlusion?.let { applyOcclusion(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies up to three kinds of occlusion from one rule, each through its own applyOcclusion
     * call: all text fields when occludeAllTextFields is true, then one overlay per listed screen.
     * Missing arrays are skipped. Example: screensNotToOcclude [A, B] with screensToOcclude [C]
     * gives three separate overlays, two of them with excludeScreens set.
     */
    fun applyDefaultOcclusion(rule: JSONObject, isRecording: Boolean) {
        // Handle occludeAllTextFields
        if (rule.optBoolean("occludeAllTextFields", false)) {

            applyOcclusion(
                UXCamOccludeAllTextFields(
                    TextFieldsBuilder()
                )
            )
        }

        // Handle screensNotToOcclude
        rule.optJSONArray("screensNotToOcclude")?.let { screensNotToOcclude ->
            for (i in 0 until screensNotToOcclude.length()) {
                try {
                    val screenName = screensNotToOcclude[i].toString()

                    // An overlay for just this one screen, with excludeScreens set; gestures are
                    // hidden when not recording.
                    val occlusion = OverlayBuilder()
                        .apply {
                            screens = listOf(screenName)
                            hideGestures = !isRecording
                            excludeScreens = true
                        }
                        .build()
                    applyOcclusion(occlusion)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Handle screensToOcclude
        rule.optJSONArray("screensToOcclude")?.let { screensToOcclude ->
            for (i in 0 until screensToOcclude.length()) {
                try {
                    val screenName = screensToOcclude[i].toString()

                    // The same single-screen overlay, but excludeScreens is not set, so the
                    // builder's default applies.
                    val occlusion = OverlayBuilder()
                        .apply {
                            screens = listOf(screenName)
                            hideGestures = !isRecording
                        }
                        .build()
                    applyOcclusion(occlusion)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Maps one occlusion to rules tagged with the API source and submits them as a single update
     * to the rule registry held as payload. Callers make one call per occlusion, so each becomes
     * its own update.
     */
    fun applyOcclusion(occlusion: UXCamOcclusion) {
        val rules = RuleMapper.toRules(occlusion, OcclusionSource.API)
        val repository = this.payload as OcclusionRepositoryImpl
        repository.update(RuleUpdate(rules, repository, 0))
    }

    /**
     * Needs a ScreenVideoController as payload. It records the file size as a success and logs a
     * telemetry event with the backend name and size. It saves crash-recovery state only when an
     * app context and a session context exist. Last, it submits the upload task to the
     * controller's work queue, whose executor must be an ExecutorService.
     */
    fun onEncodingComplete(file: File) {
        val controller = payload as ScreenVideoController
        val sizeTracker = controller.sizeTracker
        val length = file.length()
        sizeTracker.record(length, true)
        val params = HashMap<String, String?>()
        // The event name becomes "[ Video Encoding Complete ]".
        val event = "[ #event# ]".replace("#event#", "Video Encoding Complete")
        params["site_of_error"] = "ScreenVideoController::EncoderListenerImpl::encodingComplete()"
        params["backend"] = controller.backend.name
        params["file_size"] = file.length().toString()
        Telemetry.logEvent(event, params)
        val context = AppContext.get()
        if (context != null && controller.sessionContext != null) {
            // Recovery mode is 1 for a raw H.264 file and 2 otherwise.
            val mode = if (!RecordingHelper.isRawH264(file)) 2 else 1
            VideoCrashRecovery.saveRecoveryState(context, controller.sessionId, file, false, mode)
        }
        val workQueue = controller.workQueue
        val uploadListener = controller.uploadListener
        // The upload task runs on the work queue's executor, not the calling thread, with a
        // callback holding this helper and the file.
        val callback = TaskCallback(this, file, 16, false)
        (workQueue.executor as ExecutorService).submit(UploadTask(workQueue, file, uploadListener, callback, 1))
    }

    /**
     * Clears any saved crash-recovery state first, whatever happens next. With noFallback set, the
     * failure is final: the size tracker records zero as a failure, telemetry state and an error
     * event keep the message, and a waiting capture session is released. Otherwise the controller
     * handles the failure itself.
     */
    fun onEncodingFailed(error: Exception) {
        val context = AppContext.get()
        if (context != null) {
            VideoCrashRecovery.clearRecoveryState(context)
        }
        val controller = payload as ScreenVideoController
        if (controller.noFallback) {
            controller.sizeTracker.record(0L, false)
            Telemetry.getInstance().state.lastError = error.message
            Telemetry.getInstance().state.encodingOk = false
            val params = HashMap<String, String?>()
            val event = "[ #event# ]".replace("#event#", "Video Encoding Failed - No Fallback")
            params["site_of_error"] = "ScreenVideoController::recordVideoEncodingFailure()"
            val backend = controller.backend
            // A missing backend is reported as "unknown".
            params["backend"] = if (backend != null) backend.name else "unknown"
            params["error"] = error.message
            Telemetry.logError(event, params)
            Verbose.debugE(RecordingLogMessage(21), Verbose.LogTag.SCREEN_RECORDING)
            val failureHook = (payload as ScreenVideoController).failureHook
            // Marks the capture session failed and inactive, drops its pending frame and counts
            // its latch down, so a thread waiting on the latch is released instead of blocking. A
            // null latch is skipped.
            if (failureHook != null) {
                val captureSession = failureHook.target as CaptureSession
                captureSession.failed = true
                captureSession.active = false
                captureSession.pendingFrame = null
                val latch = captureSession.latch
                latch?.countDown()
            }
            return
        }
        controller.handleEncoderFailure(error)
    }

    /**
     * Collects the screens of all given rules into one list, applies a single all-text-fields
     * occlusion with excludeScreens set, then logs. Example: rules with [A] and [B] give one
     * occlusion on screens [A, B]. Unlike occludeTextFields, this catches any Exception for an
     * unreadable entry.
     */
    fun recordTextFields(rules: ArrayList<JSONObject>) {
        val screens = ArrayList<String>()
        for (ruleObj in rules) {
            ruleObj.optJSONArray("screens")?.let { screensArray ->
                for (j in 0 until screensArray.length()) {
                    try {
                        screens.add(screensArray.getString(j))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        applyOcclusion(
            UXCamOccludeAllTextFields(
                TextFieldsBuilder().apply {
                    this.screens = screens
                    excludeScreens = true
                }
            )
        )
        Verbose.i(OcclusionLogMessage(4), Verbose.LogTag.OCCLUSION)
    }

    /**
     * Applies a text-field occlusion for one rule's screens without setting excludeScreens. A rule
     * with no screens array gives an empty list.
     */
    fun occludeTextFields(ruleObj: JSONObject) {
        val screens = ArrayList<String>()
        ruleObj.optJSONArray("screens")?.let { screensArray ->
            for (j in 0 until screensArray.length()) {
                try {
                    screens.add(screensArray.getString(j))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        applyOcclusion(
            UXCamOccludeAllTextFields(
                TextFieldsBuilder().apply { this.screens = screens }
            )
        )
    }

    /**
     * Applies one non-default rule. The type defaults to "occlude", every listed screen is logged
     * and collected, and useFallbackForEmpty is false, so excludeScreens is never set. Example:
     * {rule: blur, screens: [A], config: {radius: 25}} applies a blur of radius 25 on [A]. Unknown
     * types are dropped, and a blur without config is only printed.
     */
    fun applyRule(ruleObj: JSONObject, isRecordingContext: Boolean) {
        val ruleType = ruleObj.optString("rule", "occlude")

        // Extract screens array
        val screens = ArrayList<String>()
        ruleObj.optJSONArray("screens")?.let { screensArray ->
            for (j in 0 until screensArray.length()) {
                try {
                    val screen = screensArray.getString(j)
                    Verbose.i(ScreenLogMessage(screen, 8), Verbose.LogTag.OCCLUSION)
                    screens.add(screen)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Build occlusion based on rule type
        try {
            val occlusion = when (ruleType) {
                "occlude" -> buildOverlayOcclusion(screens, false, isRecordingContext)

                "blur" -> buildBlurOcclusion(ruleObj, screens, false, isRecordingContext)

                else -> null
            }
            occlusion?.let { applyOcclusion(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs this helper to wrap another helper whose payload is a z1_2. Reads its w as the video
     * file and returns that file's length, or 0 when there is no video file; File.length also
     * gives 0 for a file that does not exist.
     */
    override fun getFileSize(): Long {
        val videoFile = ((payload as ScreenRecordingHelper).payload as z1_2).w as VideoFile?
        if (videoFile != null) {
            return (videoFile.file as File).length()
        }
        return 0L
    }

    /**
     * Hides the soft keyboard using the window token of the view held as payload; a null payload
     * does nothing.
     */
    fun hideKeyboard() {
        val focus = payload as View?
        if (focus != null) {
            val inputMethodManager = focus.context.getSystemService("input_method")
                    as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focus.windowToken, 0)
        }
    }

    /**
     * Work is done only when the insets differ from the stored ones, so repeated identical insets
     * do not trigger a relayout. New insets go to the behavior of each child that fits system
     * windows until one consumes them, and are returned as the behaviors leave them.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsSnapshot): InsetsSnapshot {
        var impl = insets
        val coordinatorLayout = this.payload as CoordinatorLayout
        // Objects.equals tolerates a null stored value, so the first non-null insets always take
        // this branch.
        if (!Objects.equals(coordinatorLayout.f0, insets)) {
            coordinatorLayout.f0 = insets
            // Only the top system-window inset decides whether insets are present.
            val hasInsets = insets.systemWindowInsetTop > 0
            coordinatorLayout.g0 = hasInsets
            // Drawing is skipped only when there is no top inset and no background.
            coordinatorLayout.setWillNotDraw(!hasInsets && coordinatorLayout.getBackground() == null)
            // Insets that are already consumed are not offered to children, but the layout is
            // still requested.
            if (!impl.isConsumed) {
                val childCount = coordinatorLayout.getChildCount()
                for (index in 0 until childCount) {
                    val childAt = coordinatorLayout.getChildAt(index)
                    val trackedViews = ViewSupport.trackedViews
                    val behavior = (childAt.getLayoutParams() as ChildLayoutParams).behavior
                    if (childAt.getFitsSystemWindows() && behavior != null) {
                        // Each behavior sees the insets as left by the previous one. Children that
                        // do not fit system windows, or that have no behavior, are skipped.
                        impl = behavior.onApplyWindowInsets(coordinatorLayout, childAt, impl)
                        if (impl.isConsumed) {
                            break
                        }
                    }
                }
            }
            coordinatorLayout.requestLayout()
        }
        return impl
    }

    fun getConfig(): DecoderConfig? {
        return null
    }

    /**
     * Returns the payload as a SessionError. Null is allowed; any other type throws
     * ClassCastException.
     */
    fun getRecorder(): SessionError? {
        return payload as SessionError?
    }

    fun getSessionId(): UUID? {
        return MediaConstants.UUID_NIL
    }

    override fun setInterpolator(interpolator: ColorInterpolator?) {
        (payload as HeatmapBuilder).interpolator = interpolator
    }

    /**
     * An empty list is rejected with IllegalArgumentException.
     */
    override fun setInputPoints(inputPoints: ArrayList<*>) {
        (payload as HeatmapBuilder).points = inputPoints
        if (inputPoints.isEmpty()) {
            throw IllegalArgumentException("No input points.")
        }
    }

    /**
     * Accepts 0 to 1 inclusive; a value outside that range throws IllegalArgumentException.
     */
    override fun setOpacity(opacity: Double) {
        (payload as HeatmapBuilder).opacity = opacity
        if (opacity < 0.0 || opacity > 1.0) {
            throw IllegalArgumentException("Opacity must be in range [0, 1]")
        }
    }

    /**
     * Accepts radii 10 to 50 inclusive: 10 and 50 pass, while 9 and 51 throw
     * IllegalArgumentException.
     */
    override fun setBlurRadius(radius: Int) {
        (payload as HeatmapBuilder).radius = radius
        if (radius < 10 || radius > 50) {
            throw IllegalArgumentException("Radius not within bounds.")
        }
    }

    /**
     * The threshold has no range check.
     */
    override fun setThreshold(threshold: Double) {
        (payload as HeatmapBuilder).threshold = threshold
    }

    fun onConfigUpdated(dispatcher: EventDispatcher?) {
    }

    fun onFrameReady(dispatcher: EventDispatcher?) {
    }

    /**
     * Logs the profile-install result by name and passes the code on to the receiver held as
     * payload. Codes 6, 7 and 8 are logged as errors with extra as the cause, and the rest as
     * debug. A code without a name, such as 9, logs an empty message.
     */
    override fun onResultReceived(resultCode: Int, extra: Any?) {
        val resultName: String = when (resultCode) {
            8 -> "RESULT_PARSE_EXCEPTION"
            7 -> "RESULT_IO_EXCEPTION"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            4 -> "RESULT_NOT_WRITABLE"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            2 -> "RESULT_ALREADY_INSTALLED"
            1 -> "RESULT_INSTALL_SUCCESS"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (resultCode) {
            6, 7, 8 -> {
                // extra must be a Throwable or null here; anything else throws ClassCastException
                // before the result code is passed on.
                Log.e("ProfileInstaller", resultName, extra as Throwable?)
            }
            else -> {
                Log.d("ProfileInstaller", resultName)
            }

        }
        (payload as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * Only the diagnostic name is logged; data is ignored.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {
        Log.d("ProfileInstaller", diagnosticName(code))
    }

    fun getState(): Int {
        return 1
    }

    fun isRestricted(name: String): Boolean {
        return false
    }

    /**
     * Appends "key=value" to the list held as payload. Only the value is URL-encoded as UTF-8; the
     * key goes in as given. Example: ("q", "a b&c") adds "q=a+b%26c".
     */
    @Throws(UnsupportedEncodingException::class)
    override fun addQueryParam(key: String, value: String) {
        (this.payload as ArrayList<String>).add(
            String.format(
                Locale.US,
                "%s=%s",
                key,
                URLEncoder.encode(
                    value,
                    "UTF-8"
                )
            )
        )
    }

    /**
     * Adds one header value to the multimap builder, creating the entry map and the value list for
     * a new name on demand. A repeated name keeps every value in insertion order, so a second
     * value is appended rather than replacing the first. Name and value lose leading and trailing
     * spaces and control characters before the name is normalized.
     */
    fun addHeader(name: String, value: String) {
        val builder = payload as HeaderMultimapBuilder
        val key = HeaderNames.normalize(name.trim { it <= ' ' })
        val trimmedValue = value.trim { it <= ' ' }
        CollectChecks.checkEntryNotNull(key, trimmedValue)
        var entries = builder.entries as EntryMap?
        if (entries == null) {
            entries = EntryMap.create()
            builder.entries = entries
        }
        var values = entries.get(key) as CollectionBuilder?
        if (values == null) {
            val emptyList = SharedLists.EMPTY
            CollectChecks.checkNonNegative(4, "expectedSize")
            // A new name gets its own list builder sized for four values, stored under the
            // normalized key before the value is added.
            values = ListBuilder(4)
            var target = builder.entries as EntryMap?
            if (target == null) {
                target = EntryMap.create()
                builder.entries = target
            }
            target.put(key, values)
        }
        values.add(trimmedValue)
    }

    /**
     * Parses raw header lines and adds each through addHeader. Every element must be a String, and
     * a line without a colon is skipped.
     */
    fun addHeaders(lines: List<*>) {
        for (i in 0 until lines.size) {
            val line = lines[i] as String
            val level = TextUtil.level
            // Splits at the first colon plus at most one whitespace character, with limit 2 so
            // later colons stay in the value. Example: "X: a:b" gives name "X" and value "a:b".
            // For "X:  a", the leftover leading space is trimmed by addHeader.
            val parts = line.split(Regex(":\\s?"), 2)
            if (parts.size == 2) {
                addHeader(parts[0], parts[1])
            }
        }
    }

    /**
     * Tries the providers named GmsCore_OpenSSL, AndroidOpenSSL and Conscrypt in that order,
     * skipping any that are not registered. It returns the first instance the engine held as
     * payload can create.
     */
    @Throws(GeneralSecurityException::class)
    override fun getCipherInstance(algorithm: String): Any? {
        val GMS_OPENSSL_NAME = "GmsCore_OpenSSL"
        val ANDROID_OPENSSL_NAME = "AndroidOpenSSL"
        val CONSCRYPT_NAME = "Conscrypt"
        val registeredProviders = arrayOf(
            GMS_OPENSSL_NAME,
            ANDROID_OPENSSL_NAME,
            CONSCRYPT_NAME
        )
        val providersToTry = ArrayList<Provider>()
        for (openSSLProvider in registeredProviders) {
            val provider = Security.getProvider(openSSLProvider)
            if (provider != null) {
                providersToTry.add(provider)
            }
        }
        var lastException: Exception? = null
        for (provider in providersToTry) {
            try {
                return (this.payload as ProviderEngine).getInstance(algorithm, provider)
            } catch (e: Exception) {
                // Only the first failure is kept as the cause; later ones are dropped.
                if (lastException == null) {
                    lastException =
                        e
                }
            }
        }
        // If none of the three providers is registered, the loop never runs and the exception has
        // no cause.
        throw GeneralSecurityException("No good Provider found.", lastException)
    }

    /**
     * Passes the error to the pending load's callback and never retries, whatever the error count.
     */
    override fun onLoadError(
        loadable: Loadable?,
        elapsedMs: Long,
        durationMs: Long,
        error: IOException,
        errorCount: Int
    ): RetryDecision {
        (payload as PendingLoad).callback.onError(error)
        return Loader.NO_RETRY
    }

    /**
     * Completes the pending load only when DeviceState.available, read under its lock, is true.
     * Otherwise its callback receives an IOException wrapping a ConcurrentModificationException,
     * and complete is not called.
     */
    override fun onLoadFinished(loadable: Loadable?, elapsedMs: Long, durationMs: Long) {
        val pendingLoad = payload as PendingLoad
        val available = synchronized(DeviceState.LOCK) {
            DeviceState.available
        }
        if (!available) {
            val ioException =
                IOException(
                    ConcurrentModificationException()
                )
            pendingLoad.callback.onError(ioException)
            return
        }
        pendingLoad.complete()
    }

    /**
     * Stores the sink in the stream state until onCancel clears it; the listener argument is not
     * used.
     */
    override fun setCallback(listener: Any?, sink: EventSink) {
        (payload as StreamState).sink = sink
    }

    /**
     * Forwards to the executor held as payload; the variants below reuse it with a null task queue
     * or a null reply callback.
     */
    override fun sendMessage(channel: String?, handler: MessageHandler, taskQueue: TaskQueue?) {
        (payload as DartMessenger).sendMessage(channel, handler, taskQueue)
    }

    override fun sendMessageNoReply(channel: String?, handler: MessageHandler) {
        (payload as DartMessenger).sendMessage(channel, handler, null)
    }

    override fun sendBuffer(channel: String?, byteBuffer: ByteBuffer?) {
        (payload as DartMessenger).sendBufferWithCallback(
            channel,
            byteBuffer,
            null
        )
    }

    override fun sendBufferWithCallback(
        channel: String?,
        byteBuffer: ByteBuffer?,
        callback: BinaryReply?
    ) {
        (payload as DartMessenger).sendBufferWithCallback(channel, byteBuffer, callback)
    }

    override fun createChannel(options: TaskQueueOptions?): TaskQueue? {
        return (payload as DartMessenger).createChannel(options)
    }

    /**
     * For kind 19, returns the stored JSON or, while payload is null, the session core's remote
     * config JSON, creating that core on first use. For every other kind, payload must be a
     * Throwable, which is serialized with its class name, message and call stack.
     */
    fun toJson(): JSONObject? {
        when (kind) {
            19 -> {
                var json = payload as JSONObject?
                if (json == null) {
                    var core = SessionCore.instance
                    if (core == null) {
                        // Double-checked creation: the instance is read again under the class
                        // lock, so two threads racing through here create a single core. The
                        // Registry and Preferences singletons are created inside the same lock
                        // when absent.
                        synchronized(SessionCore::class.java) {
                            core = SessionCore.instance
                            if (core == null) {
                                if (Registry.instance == null) {
                                    Registry.instance = Registry()
                                }
                                val registry = Registry.instance!!
                                if (Preferences.instance == null) {
                                    Preferences.instance = Preferences()
                                }
                                val preferences = Preferences.instance!!
                                core = SessionCore(registry, preferences)
                                SessionCore.instance = core
                            }
                        }
                    }
                    // The fetched JSON is not stored in payload, so each call reads the core's
                    // current remote config.
                    json = core!!.remoteConfig.json
                }
                return json
            }
            else -> {
                val throwable = payload as Throwable
                val name = throwable.javaClass.name
                // A null message becomes an empty string.
                val message = throwable.message ?: ""
                val stackTrace = throwable.stackTrace
                val frames = ArrayList<String>(stackTrace.size)
                for (element in stackTrace) {
                    frames.add(element.toString())
                }
                val caughtException = CaughtException(name, message, frames)
                val json = JSONObject()
                json.put("UnhandledExceptionName", name)
                json.put("UnhandledExceptionReason", message)
                val callStack = JSONArray()
                // Example: a 150-frame stack yields frames 0 to 99 followed by the marker string,
                // 101 entries in all; a 40-frame stack yields all 40 frames and no marker.
                var index = 0
                for (frame in frames) {
                    callStack.put(frame)
                    // Only the first 100 frames are kept
                    if (index >= 99) {
                        callStack.put("---BACKTRACE STOPPED AT 100 ENTRIES---")
                        break
                    }
                    index++
                }
                json.put("UnhandledExceptionCallStack", callStack)
                return json
            }
        }
    }

    /**
     * Builds the session payload. Event strings become the rules array, and each screen visit
     * becomes a snapshot from buildScreenJson. The anrs and caughtExceptions strings become the
     * third and fourth arrays. Every string in those lists must parse as a JSON object, or the
     * JSONException leaves this method. The helper's payload must be the screen tag manager that
     * buildScreenJson reads.
     */
    @Throws(JSONException::class)
    fun buildOcclusionJson(occlusions: SessionModel): SessionPayload {

            val rules = JSONArray()
            occlusions.events
                .forEach { rules.put(JSONObject(it as String)) }

            val screenSnapshotArray = JSONArray()
            @Suppress("UNCHECKED_CAST")
            val allOcclusions: List<ScreenVisit> = occlusions.screenTimeline as List<ScreenVisit>

            val first = allOcclusions.firstOrNull()
            if (first != null) {
                val firstOffset = first.viewedTimeSeconds - 0f
                firstOffset.compareTo(0f)
            }
            allOcclusions.forEachIndexed { index, occlusion ->

                val isFirst = index == 0
                val isLast = index == allOcclusions.lastIndex

                val rawStart = when {
                    isFirst -> occlusion.viewedTimeSeconds - 0f
                    isLast -> occlusion.viewedTimeSeconds + 0f
                    else -> occlusion.viewedTimeSeconds
                }

                // Each visit's at comes from its appeared time and its vt from its viewed time,
                // both clamped at zero, with baseline 0. Example: appeared -0.2 and viewed 3.5
                // give at 0.0 and vt 3.5.
                val startMs = occlusion.appearedTimeSeconds - 0f
                val endMs = rawStart

                val encoderId = occlusion.tagger
                val snapTags = occlusion.contextId

                // Any failure while building the full snapshot, such as invalid control JSON or a
                // null tag entry list, falls back to a minimal snapshot, so the visit is still
                // listed.
                try {
                    val snapshot = buildScreenJson(
                        occ = occlusion,
                        startTimeSec = startMs.coerceAtLeast(0f),
                        endTimeSec = endMs.coerceAtLeast(0f),
                        baseline = 0f
                    )

                    screenSnapshotArray.put(snapshot)
                } catch (e: Exception) {

                    // Create minimal snapshot when the full one cannot be built
                    val minimalSnapshot = JSONObject().apply {
                        // Holds the same at, vt, an, cid and tb fields as buildScreenJson, with
                        // cor and fd left empty.
                        put("cor", JSONArray())
                        put("at", roundToSixPlaces(startMs.coerceAtLeast(0f)))
                        put("vt", roundToSixPlaces(endMs.coerceAtLeast(0f)))
                        put("an", occlusion.activityName)
                        snapTags?.let { put("cid", it.toLong()) }
                        if (encoderId.isNotEmpty()) { put("tb", encoderId) }
                        put("fd", JSONObject())
                    }
                    screenSnapshotArray.put(minimalSnapshot)
                }
            }

        val autoMaskRules = JSONArray().apply {
            occlusions.anrs.forEach { put(JSONObject(it as String)) }
        }

        val occludeFields = JSONArray().apply {
            occlusions.caughtExceptions.forEach { put(JSONObject(it as String)) }
        }
        return SessionPayload(
            rules,
            screenSnapshotArray,
            autoMaskRules,
            occludeFields
        )
    }

    /**
     * Serializes one screen visit. cor holds one array per gesture; at and vt hold the given times
     * rounded to six places; an holds the activity name. cid and tb appear only when present, fd
     * holds the matching tag entry's fragment data, and ot and op appear only when the visit has
     * an occlusion style. Gesture and trail times are taken relative to baseline.
     */
    @Throws(JSONException::class)
    fun buildScreenJson(
        occ: ScreenVisit,
        startTimeSec: Float,
        endTimeSec: Float,
        baseline: Float
    ): JSONObject {
        val tagManager = payload as ScreenTagManager
        val json = JSONObject()

        @Suppress("UNCHECKED_CAST")
        val rootViews = occ.gestures as List<TimelineGesturePayload>
        val encoderId = occ.tagger
        val atmBucket = occ.activityName

        val corArr = JSONArray()
        for (view in rootViews) {
            val time = view.timeSeconds
            val controlData = view.screenActionJson
            val resType = view.gesture

            // Gestures at or before the baseline are dropped unless their type is 10; a kept
            // type-10 gesture has its time clamped to 0. Example with baseline 0: a gesture at
            // 2.25 keeps 2.25, a type-10 gesture at -0.5 is written as 0.0, and a type-3 gesture
            // at 0 is skipped.
            var durationSec = time - baseline
            if (durationSec <= 0f && resType != 10) {
                continue
            }

            // Fields are identified only by position: x, y, orientation, type, responsive flag,
            // time, trail, rage flag, control JSON. Adding or reordering one shifts every later
            // field.
            val frame = JSONArray()
            frame.put(view.x)
            frame.put(view.y)
            frame.put(view.orientation)
            frame.put(resType)
            frame.put(if (view.responsive) 1 else 0)
            if (durationSec < 0f) {
                durationSec = 0f
            }
            frame.put(roundToSixPlaces(durationSec))

            val tagsArr = JSONArray()
            // Each trail point is [gesture, time relative to baseline, x, y]. Unlike the frame
            // time, trail times are not clamped and may be negative.
            for (tag in view.trail) {
                tag as GestureTrailPayload
                tagsArr.put(
                    JSONArray()
                        .put(tag.gesture)
                        .put(roundToSixPlaces(tag.timeSeconds - baseline))
                        .put(tag.x)
                        .put(tag.y)
                )
            }
            frame.put(tagsArr)

            frame.put(if (view.rage) 1 else 0)

            // A null or empty action string gives an empty object. A non-empty string that is not
            // valid JSON throws, and buildOcclusionJson then writes a minimal snapshot instead.
            val controlJson =
                if (controlData?.isNotEmpty() == true)
                    JSONObject(controlData)
                else
                    JSONObject()
            frame.put(controlJson)
            corArr.put(frame)
        }

        json.put("cor", corArr)
        json.put("at", roundToSixPlaces(startTimeSec))
        json.put("vt", roundToSixPlaces(endTimeSec))
        json.put("an", atmBucket)

        val controllerId = occ.contextId
        if (controllerId != null) {
            json.put("cid", controllerId.toLong())
        }

        if (encoderId.isNotEmpty()) {
            json.put("tb", encoderId)
        }

        // Reading the lazy value initializes the tag state if needed, and a null entries list
        // throws here. Only the first entry whose tag screen name equals the activity name is
        // used, and it yields fd only when it has fragment data.
        val entries = ((tagManager.stateHolder as Lazy<*>).value as ScreenTagState).entries!!
        val matchedEntry = entries.firstOrNull { entry -> entry?.tagScreenName == atmBucket }
        val fragmentData = matchedEntry?.fragmentData
        val fd = if (matchedEntry != null && fragmentData != null)
            fragmentData.toJson(tagManager, atmBucket)
        else
            JSONObject()
        json.put("fd", fd)

        val style = occ.occlusion
        if (style != null) {
            // Ordinal 0 means blur and 1 means overlay; any other ordinal throws
            // NoWhenBranchMatchedException.
            val typeInfo = when (style.type.ordinal) {
                0 -> OcclusionTypeInfo(style.blurRadius, 0, "blur")
                1 -> OcclusionTypeInfo(0, style.color, "overlay")
                else -> throw NoWhenBranchMatchedException()
            }
            json.put("ot", typeInfo.code)
            json.put("op", JSONObject().apply {
                when (style.type.ordinal) {
                    0 -> put("br", style.blurRadius)
                    // Only the RGB bits of the overlay color are kept, as six uppercase hex
                    // digits. Example: 0x8000FF80 masks to 0x00FF80, prints as "ff80", and becomes
                    // "0x00FF80".
                    1 -> put(
                        "oc",
                        "0x" + Integer.toHexString(style.color and 0xFFFFFF)
                            .uppercase(Locale.ROOT)
                            .padStart(6, '0')
                    )
                }
            })
        }
        return json
    }

}

/** The name ProfileInstaller logs for a diagnostic [code]; an unknown code has an empty name. */
internal fun diagnosticName(code: Int): String = when (code) {
    1 -> "DIAGNOSTIC_CURRENT_PROFILE_EXISTS"
    2 -> "DIAGNOSTIC_CURRENT_PROFILE_DOES_NOT_EXIST"
    3 -> "DIAGNOSTIC_REF_PROFILE_EXISTS"
    4 -> "DIAGNOSTIC_REF_PROFILE_DOES_NOT_EXIST"
    5 -> "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
    else -> ""
}
