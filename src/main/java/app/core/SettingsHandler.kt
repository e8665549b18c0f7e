/*
 * Holds four untyped slots (primary, secondary, state, cache) that each constructor fills with
 * different objects, so one class serves several unrelated jobs: applying a settings JSON
 * response, scheduling session uploads, building a code table, decoding compressed bitmap subtitle
 * sections, validating key parameters, wrapping action-mode callbacks and capturing screenshots.
 * Every method casts the slots back to the types it expects, so it works only on an instance whose
 * slots were filled for that job. Some methods rely on a constructor and others on slots set
 * directly through the public fields. Calling a method on an instance built for a different job
 * throws ClassCastException.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.accessibility.AccessibilityManager
import app.runtime.ContextInitializer as CaptureHook
import com.uxcam.screenaction.log.Verbose
import device.DeviceInfo
import io.flutter.embedding.engine.FlutterJNI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.screenrecord.ScreenRecordingHelper as EditableEditText
import org.jcodec.common.IntArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privacy.OcclusionProvider
import screens.IgnoredActivities
import app.capture.OcclusionScanner as CaptureListener
import app.capture.FrameCaptureRequest as CaptureRequest
import app.capture.CapturedFrame as CaptureResult
import app.capture.ResourceRequirements as CaptureSize
import app.capture.OcclusionPreferences as OcclusionState
import app.session.SessionSettings as AnrEventConfig
import sdk.CoreProvider
import app.session.DeviceType
import app.session.FilterConfig
import sdk.FragmentScreenshotSettings
import app.session.AppComponent as HSSCore
import sdk.IntIndexMap
import app.session.ModularFileUploader as ModularUploader
import app.session.RecordingConfig2 as RecordingConfig
import app.screenrecord.ScreenRecordingHelper as S3PayloadProvider
import sdk.ScheduleFailed
import sdk.ScheduleResult
import sdk.Scheduled
import sdk.SessionFlags
import sdk.SessionUploader
import app.session.CaptureOptions as UploadConfig
import app.session.CrashRuleFactory as UploadStage
import app.session.SessionUploadScheduler as WorkManagerUploadScheduler
import l.g_2 as ActionModeWrapper
import app.lifecycle.ServiceHandler
import app.session.Endpoints as FilePaths
import app.session.AppContextHolder as AppUtils
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.collection.SimpleArrayMap
import model.ViewRootData as RootView
import androidx.media3.common.C
import androidx.media3.common.text.Cue
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import java.util.Collections
import java.util.IdentityHashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.function.Function
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * Implements three unrelated interfaces, and each interface method reads the slots with its own
 * casts, so one instance can serve at most one of these roles.
 */
class SettingsHandler : z3.b_2<Any>, l.a_2, SubtitleParser {
    /**
     * First general-purpose slot: a Context, a session id String, an IntIndexMap, a HashSet, a
     * ParsableByteArray, an ArrayMap, a ConcurrentHashMap, a key size, a capturer or an
     * ActionMode.Callback, depending on how the instance was set up.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot: main-thread Handler, settings data JSONObject, second map or buffer, a tag
     * size, an OcclusionProvider or a Context for action-mode wrapping.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot: IO CoroutineScope, Context, code list, cue builder, identity set, hash type,
     * capture hook or list of action-mode wrappers.
     */
    @JvmField
    var state: Any? = null

    /**
     * Fourth slot: lazy WorkManager scheduler, occlusion handler, length list, Inflater, factory,
     * variant or menu cache; several constructors leave it null.
     */
    @JvmField
    var cache: Any? = null

    /**
     * Upload-scheduling setup used by scheduleSessionUpload, scheduleDelayedUpload,
     * scheduleWithWorkManager and scheduleDirectUpload.
     */
    constructor(context: Context) {
        primary = context
        secondary = Handler(Looper.getMainLooper())
        state = CoroutineScope(Dispatchers.IO)
        // The scheduler is not created until scheduleWithWorkManager first reads the Lazy, so
        // building this object does no WorkManager work.
        cache = lazy { WorkManagerUploadScheduler.create(primary as Context) }
    }

    /**
     * Settings setup consumed by applySettings: primary is the session id, secondary the
     * response's data object, state the Context and cache the occlusion handler.
     */
    constructor(
        wholeResponse: JSONObject,
        context: Context,
        dashboardOcclusionHandler: EditableEditText,
        serviceHandler: ServiceHandler,
        sessionId: String?
    ) {
        primary = sessionId
        val core = HSSCore.getInstance()
        // The app id is stored on the shared core instance here, before applySettings runs; a
        // missing key gives optString's empty-string default.
        core.appId = wholeResponse.optString("appId")
        val data = wholeResponse.optJSONObject("data")
        if (data == null) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "SettingsHandler received response without data object; using empty settings payload",
                        Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Falling back to an empty object lets applySettings run with every optX default instead
        // of failing on a missing data object.
        secondary = data ?: JSONObject()
        state = context
        cache = dashboardOcclusionHandler
    }

    /**
     * Picks a slot layout by number: 5 for the code table (i and a), 11 for a set plus two ba
     * objects, 12 for the subtitle parser (parse), and any other value for empty androidx
     * collections.
     */
    constructor(variant: Int) {
        when (variant) {
            5 -> {
                primary = IntIndexMap()
                secondary = IntIndexMap()
                // The two IntArrayLists grow in step through i: entry n of state is a left-aligned
                // code and entry n of cache is its bit length.
                state = IntArrayList(8)
                cache = IntArrayList(8)
            }
            11 -> {
                val loader = ba.P_2(16)
                val installer = ba.y_2(16)
                primary = HashSet<String>()
                // Variant 11 leaves cache null.
                secondary = loader
                state = installer
            }
            12 -> {
                // Variant 12 leaves cache null; parse creates the Inflater on the first compressed
                // payload and then reuses it.
                primary = ParsableByteArray()
                secondary = ParsableByteArray()
                state = v1.a_2()
            }
            else -> {
                primary = ArrayMap<Any, Any>(0)
                secondary = SparseArray<Any>()
                state = ArraySet<Any>()
                cache = ArrayMap<Any, Any>(0)
            }
        }
    }

    /**
     * Cache-map setup used by r: primary is the ConcurrentHashMap that r fills and cache keeps the
     * given factory.
     */
    constructor(factory: Function<Any, Any>) {
        primary = ConcurrentHashMap<Any, Any>()
        ConcurrentHashMap<Any, Any>()
        ConcurrentHashMap<Any, Any>()
        ConcurrentHashMap<Any, Any>()
        secondary = Any()
        // An identity-based set compares elements by reference, not equals, so two equal but
        // distinct objects are both kept.
        state = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
        cache = factory
    }

    /**
     * Leaves all four slots null; the caller must assign the public fields before using get, k,
     * captureScreenshot or the action-mode methods.
     */
    constructor()

    companion object {
        @JvmStatic
        fun resolveScreenSize(activity: Activity, width: Int, height: Int): Pair<Int, Int> {
            if (width > 0 && height > 0) {
                return Pair(width, height)
            }
            return try {
                val decorView = activity.window.decorView
                if (decorView.width > 0 && decorView.height > 0) {
                    Pair(decorView.width, decorView.height)
                } else {
                    val displayMetrics = activity.resources.displayMetrics
                    Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
                }
            } catch (e: Exception) {
                Pair(1080, 1920)
            }
        }

        @JvmStatic
        fun hasComposePopup(views: List<RootView>): Boolean =
            views.any {
                val view = it.view
                try {
                    view.javaClass.name.contains("compose", true) &&
                        view.javaClass.name.contains("popup", true)
                } catch (e: Exception) {
                    false
                }
            }
    }

    /**
     * Only valid on a variant-5 instance after codes were added through i. Copies the recorded
     * codes and lengths into arrays, hands them with this instance to a new A.c_2, and calls its j
     * with zero arguments and two fresh buffers before returning it.
     */
    fun a(): A.c_2 {
        val codes = (state as IntArrayList).toArray()
        val lengths = (cache as IntArrayList).toArray()
        val table = A.c_2()
        table.i = this
        table.d = codes
        table.e = lengths
        val firstBuffer = IntArrayList(8)
        val secondBuffer = IntArrayList(8)
        table.j(0, 0, 0, firstBuffer, secondBuffer)
        firstBuffer.toArray()
        secondBuffer.toArray()
        return table
    }

    /**
     * Schedules a session upload after a delay; uses WorkManager first and falls back
     * to a delayed direct execution on the main handler.
     */
    fun scheduleDelayedUpload(delayMs: Long, context: Context, sessionId: String): ScheduleResult {
        // The WorkManager tier is tried first with the requested delay. Only if it does not return
        // Scheduled is a main-thread Handler post used, which later calls scheduleDirectUpload.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "[TIER-1-WorkManager] Attempting delayed upload (delay=${delayMs}ms) for session: $sessionId",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val result = scheduleWithWorkManager(sessionId, delayMs)
        // Any non-Scheduled result, including one that is not a ScheduleFailed, falls through to
        // the Handler tier; the message then becomes "Unknown".
        if (result is Scheduled) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-1-WorkManager] Successfully scheduled delayed upload (delay=${delayMs}ms) for session $sessionId",
                        Verbose.LogLevel.DEBUG, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                val failure = result as? ScheduleFailed
                val message = failure?.error?.message ?: "Unknown"
                Verbose.Companion.logInternal(
                    "[TIER-1-WorkManager] Failed for delayed session $sessionId: $message",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "[TIER-2-DirectCoroutine] Using delayed direct execution for session $sessionId (NO GUARANTEES)",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Scheduled here means only that the post was queued. The later scheduleDirectUpload
        // result is discarded, and the post is lost if the process dies before the delay ends.
        return try {
            (secondary as Handler).postDelayed({ scheduleDirectUpload(context, sessionId) }, delayMs)
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-2-DirectCoroutine] Scheduled delayed direct execution for session $sessionId (delay=${delayMs}ms, NO GUARANTEES)",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Scheduled
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-2-DirectCoroutine] Failed to schedule delayed direct execution for session $sessionId",
                        Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            ScheduleFailed(e)
        }
    }

    /**
     * Forwards action-mode creation to the wrapped platform callback, giving it the mode wrapper
     * from s and a menu wrapper cached per menu.
     */
    override fun c(mode: l.b_2, menu: Menu): Boolean {
        val callback = primary as ActionMode.Callback
        val wrapper = s(mode)
        // Menu wrappers are cached by the original menu so that create, prepare and later calls on
        // the same menu share one wrapper object.
        val menus = cache as SimpleArrayMap<Any, Any>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            // The cast to m.j throws unless the incoming menu is that type.
            wrappedMenu = m.z_2(secondary as Context, menu as m.j)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * Schedules a session upload; uses WorkManager first and falls back to a direct coroutine.
     */
    fun scheduleSessionUpload(context: Context, sessionId: String): ScheduleResult {
        // Same two-tier flow as scheduleDelayedUpload, but with no delay, and the fallback
        // launches the coroutine at once instead of posting to the Handler.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "[TIER-1-WorkManager] Attempting to schedule session upload for: $sessionId",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A delay of 0 asks the WorkManager scheduler to run as soon as it can.
        val result = scheduleWithWorkManager(sessionId, 0L)
        if (result is Scheduled) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-1-WorkManager] Successfully scheduled for session $sessionId",
                        Verbose.LogLevel.DEBUG, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return result
        }
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                val failure = result as? ScheduleFailed
                val message = failure?.error?.message ?: "Unknown"
                Verbose.Companion.logInternal(
                    "[TIER-1-WorkManager] Failed for session $sessionId: $message",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "[TIER-2-DirectCoroutine] Using direct execution for session $sessionId (NO GUARANTEES)",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The returned result is whatever scheduleDirectUpload reports: Scheduled when the launch
        // call returned normally, not when the upload finished.
        return scheduleDirectUpload(context, sessionId)
    }

    /**
     * Needs the Context constructor's cache slot. The first call runs the lazy create; a null
     * scheduler maps to a ScheduleFailed without calling schedule.
     */
    fun scheduleWithWorkManager(sessionId: String, delayMs: Long): ScheduleResult {
        val scheduler = (cache as Lazy<WorkManagerUploadScheduler?>).value
            ?: return ScheduleFailed(IllegalStateException("WorkManager not available"))
        // Exceptions thrown by schedule are turned into ScheduleFailed so the callers can fall
        // back to the direct tier.
        return try {
            scheduler.schedule(sessionId, delayMs)
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-1-WorkManager] WorkManager scheduling failed: ${e.message}",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            ScheduleFailed(e)
        }
    }

    /**
     * Applies the response passed to the settings constructor to shared SDK state: recording
     * flags, limits, URLs, filters, video size and rate, upload network rules, ignored activities,
     * occlusion and text-field privacy, the session id history and optionally the app icon upload.
     * Every setting uses a default when its key is missing.
     */
    fun applySettings() {
        // Most settings come from the nested settings object; a few keys, such as videoRecording,
        // stopRecording, deviceUrl, s3 and appIcon, are read from the data object itself.
        val settings = (secondary as JSONObject).optJSONObject("settings") ?: JSONObject()
        // A null Context only skips the preference reads; later lines cast state to a non-null
        // Context and would throw.
        val context = state as Context?
        val sharedPreferences: SharedPreferences? = context?.getSharedPreferences("UXCamPreferences", 0)
        val optedOutOfVideo = sharedPreferences != null &&
            sharedPreferences.getBoolean("opt_out_of_video_recording", false)
        val videoRecording = (secondary as JSONObject).optBoolean("videoRecording", true)
        // The flag marks the case where the server asks for video but the user opted out on this
        // device.
        if (videoRecording && optedOutOfVideo) {
            SessionFlags.dashOptedOut = true
        }
        val dataWriteFrequency = settings.optInt("dataWriteFrequency")
        // Video is recorded only when the server allows it and the user has not opted out; this
        // value is stored in screenActionSettings near the end.
        val recordVideo = !optedOutOfVideo && videoRecording
        val isSubscriptionSessionLimitReached = settings.optBoolean("subscriptionSessionLimitReached", false)
        val screenAction = settings.optBoolean("screenAction", true)
        // The literal "accessibility" is the value of Context.ACCESSIBILITY_SERVICE.
        val accessibilityManager = (state as Context).getSystemService("accessibility") as AccessibilityManager
        // Screen actions are not recorded while touch exploration (e.g. TalkBack) is on
        val screenActionEnabled = screenAction and !accessibilityManager.isTouchExplorationEnabled
        val encrypt = settings.optBoolean("encrypt", true)
        val core = CoreProvider.core()
        var fragmentSettings = core.fragmentSettings
        // The fragment settings object is created once on the core and then updated in place on
        // later calls.
        if (fragmentSettings == null) {
            fragmentSettings = FragmentScreenshotSettings()
            core.fragmentSettings = fragmentSettings
        }
        fragmentSettings.fragmentScreenshotEnabled = settings.optBoolean("isFragmentEnabled", false)
        // When stopRecording is true, the current app key is stored under killed_app_key and the
        // whole data root directory is deleted recursively; the rest of the method still runs.
        if ((secondary as JSONObject).optBoolean("stopRecording")) {
            val storedKey = CoreProvider.core().getDeviceInfoProvider().getConfig().appKey
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString("killed_app_key", storedKey).apply()
            }
            val rootPath = FilePaths.rootPath(true)
            AppUtils.deleteRecursively(File(rootPath))
        }
        val anrArray = settings.optJSONArray("anr")
        val eventLimitArray = settings.optJSONArray("eventLimit")
        // JSONArray.optInt returns 0 for a missing index, so a short array gives zeros, not the
        // defaults: "anr":[50] yields 50 and 0, while a missing "anr" key yields 100 and 2000.
        val anrFirst = if (anrArray != null) anrArray.optInt(0) else 100
        val anrSecond = if (anrArray != null) anrArray.optInt(1) else 2000
        // Event limit defaults are 100, 20 and 1024 when the key is absent; a present array
        // shorter than three entries yields 0 for each missing index.
        val eventLimitFirst = if (eventLimitArray != null) eventLimitArray.optInt(0) else 100
        val eventLimitSecond = if (eventLimitArray != null) eventLimitArray.optInt(1) else 20
        val eventLimitThird = if (eventLimitArray != null) eventLimitArray.optInt(2) else 1024
        val eventConfig = AnrEventConfig(anrFirst, anrSecond, eventLimitFirst, eventLimitSecond, eventLimitThird)
        CoreProvider.core().sessionConfig = eventConfig
        // optString gives an empty string for missing URL and misc keys, so these core fields are
        // never set to null here.
        CoreProvider.core().deviceUrl = (secondary as JSONObject).optString("deviceUrl")
        CoreProvider.core().sUrl = (secondary as JSONObject).optString("sessionUrl")
        CoreProvider.core().misc = (secondary as JSONObject).optString("misc")
        val appIcon = (secondary as JSONObject).optBoolean("appIcon", false)
        CoreProvider.core()
        // The S3 settings are held until the UploadConfig is built further down.
        val s3Settings = (secondary as JSONObject).optJSONObject("s3") ?: JSONObject()
        val filtersDataSession = settings.optJSONArray("filtersDataSession")
        val filters = settings.optJSONArray("filters")
        // Filters and the subscription session limit flag travel together in one FilterConfig on
        // the core.
        val filterConfig = FilterConfig(filtersDataSession, filters, isSubscriptionSessionLimitReached)
        CoreProvider.core().filterConfig = filterConfig

        // Quality defaults to 2 when the key is missing; values outside 1..5 are replaced by 3
        // below.
        var videoQuality = settings.optInt("videoQuality", 2)
        // The encoder backend is picked before the quality checks, and the selector and backend
        // are stored in encoderSettings.
        val encoderSelector = EncoderSelector(13)
        val encoderBackend = encoderSelector.selectBackend()
        CoreProvider.encoderSettings = SessionRegistry(17, encoderSelector, encoderBackend)
        CoreProvider.core()
        if (videoQuality > 5 || videoQuality < 1) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "Screen video quality cannot be greater than 5 or less than 1, using default param 3",
                        Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            videoQuality = 3
        }
        // Tablets and phones use different preset tables, chosen through the enum ordinal below.
        val deviceType = if (DeviceInfo.isTablet(state as Context)) DeviceType.TABLET else DeviceType.MOBILE
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "Video parameters: quality=$videoQuality, encoderBackend=$encoderBackend, deviceType=$deviceType",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // After the clamp above videoQuality is always in 1..5, so presetIndex equals it.
        val presetIndex = if (videoQuality >= 1 && videoQuality <= 5) videoQuality else 3
        // Ordinal 0 is the first DeviceType constant and 1 the second; any other ordinal throws.
        val presets = when (deviceType.ordinal) {
            0 -> CoreProvider.qualityConfigMobile
            1 -> CoreProvider.qualityConfigTabletBase
            else -> throw NoWhenBranchMatchedException()
        }
        // Presets are one-based by quality: quality 1 uses presets[0] and quality 5 uses
        // presets[4].
        val preset = presets[presetIndex - 1]
        val deviceWidth = AppUtils.applicationContext().resources.displayMetrics.widthPixels
        // The target width scales the screen width and is raised to at least 128; for example 1080
        // px at scale 0.5 gives 540, and 200 px at scale 0.5 gives 100, which becomes 128.
        var targetWidth = (deviceWidth * preset.scaleFactor).toInt()
        if (targetWidth < 128) {
            targetWidth = 128
        }
        // The frame interval is in milliseconds; fps 10 gives 100 ms, and an fps above 1000 would
        // give 0, which is raised to 1.
        var frameTime = (1000 / preset.fps).toInt()
        if (frameTime < 1) {
            frameTime = 1
        }
        val currentConfig = CoreProvider.core().uploadConfig
        val videoCore = CoreProvider.core()
        // The copy keeps the rest of the current upload config and replaces width, frame time and
        // quality, with 0 as its last argument.
        videoCore.uploadConfig = RecordingConfig.copy(
            currentConfig,
            targetWidth,
            frameTime,
            videoQuality, 0
        )
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.Companion.logInternal(
                    "Video settings applied: quality=" + videoQuality + ", fps=" + preset.fps +
                        ", scaleFactor=" + preset.scaleFactor + ", targetWidth=" + targetWidth +
                        ", deviceWidth=" + deviceWidth + ", frameTime=" + frameTime,
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The mobile data limit only applies when uploads are allowed over mobile data
        val mobileDataLimit = if (settings.optInt("uploadNetwork", 1) == 2) settings.optInt("mobileDataLimit", 0) else 0
        // The key read here is spelled mobileDataDataOnly.
        val mobileDataOnly = settings.optBoolean("mobileDataDataOnly", false)
        val ignoreMobileDataLimitForData = settings.optBoolean("ignoreMobileDataLimitForData", true)
        // Unlike the read above that defaults to 1, a missing uploadNetwork key gives level 0
        // here.
        val uploadNetwork = settings.optInt("uploadNetwork")
        val uploadConfig = UploadConfig(
            s3Settings,
            mobileDataLimit,
            mobileDataOnly
        ).apply { level = uploadNetwork }
        // This value goes to the instance from HSSCore.getInstance(), while the recording config
        // further down goes to CoreProvider.core().
        HSSCore.getInstance().recordingConfig = uploadConfig

        // The ignored-activity list is cleared on every call, so only the activities in the latest
        // response stay ignored.
        IgnoredActivities.remove()
        val activitiesIgnoreArray = settings.optJSONArray("activitiesToIgnore")
        if (activitiesIgnoreArray != null) {
            val length = activitiesIgnoreArray.length()
            for (index in 0 until length) {
                try {
                    // Each entry is stored through toString, so non-string JSON values are
                    // accepted as their text form; an entry that throws JSONException is skipped.
                    IgnoredActivities.put(activitiesIgnoreArray.get(index).toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        val occlusionHandler = cache as EditableEditText
        try {
            // A missing videoPrivacy array means the default occlusion is built from the whole
            // settings object; otherwise the array is applied. Any failure is printed and the
            // method continues.
            val videoPrivacy = settings.optJSONArray("videoPrivacy")
            val recordGesture = settings.optBoolean("recordGestureForOccludedScreen", false)
            if (videoPrivacy == null) {
                occlusionHandler.applyDefaultOcclusion(settings, recordGesture)
            } else {
                occlusionHandler.applyVideoPrivacy(videoPrivacy, recordGesture)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val textFieldHandler = cache as EditableEditText
        try {
            // Rules are sorted into three groups: a default rule (the last one marked isDefault
            // wins), record rules that are collected, and occludeTextFields rules that are applied
            // at once.
            val textFieldPrivacy = settings.optJSONArray("textFieldPrivacy")
            if (textFieldPrivacy != null) {
                val recordRules = ArrayList<JSONObject>()
                var defaultRule: JSONObject? = null
                for (index in 0 until textFieldPrivacy.length()) {
                    val rule = JSONObject(textFieldPrivacy.get(index).toString())
                    // A rule marked isDefault is not checked for its rule name, even if it also
                    // says record.
                    if (rule.optBoolean("isDefault", false)) {
                        defaultRule = rule
                    } else {
                        val ruleName = rule.optString("rule", "")
                        if (ruleName == "record") {
                            recordRules.add(rule)
                        } else if (ruleName == "occludeTextFields") {
                            textFieldHandler.occludeTextFields(rule)
                        }
                    }
                }
                // With no default rule, the collected record rules are never applied. With a
                // default, it is applied as occlusion only if there are no record rules; otherwise
                // the record rules are applied and the default is not.
                if (defaultRule != null) {
                    if (recordRules.isEmpty()) {
                        textFieldHandler.occludeTextFields(defaultRule)
                    } else {
                        textFieldHandler.recordTextFields(recordRules)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val recordAppLog = settings.optBoolean("recordAppLog")
        val bundleFiles = settings.optBoolean("bundleFiles")
        // A write frequency of zero or less, including a missing key, becomes -1.
        val writeFrequency = if (dataWriteFrequency > 0) dataWriteFrequency else -1
        val videoCompletionTimeout = settings.optInt("videoCompletionTimeout", 0)
        val crashVideoTimeout = settings.optInt("crashVideoTimeout", 0)
        // Timeouts default to 0 when missing. The width, frame time and quality worked out above
        // are passed again here.
        val recordingConfig = RecordingConfig(
            encrypt,
            screenActionEnabled,
            recordAppLog,
            bundleFiles,
            writeFrequency,
            videoCompletionTimeout,
            crashVideoTimeout, targetWidth, frameTime, videoQuality
        )
        // This assignment replaces the uploadConfig value set by the copy above.
        CoreProvider.core().uploadConfig = recordingConfig
        CoreProvider.core().screenActionSettings.enabled = recordVideo

        // An empty session id is treated the same as no session id, so no history is updated.
        var sessionId = primary as String?
        if (sessionId != null && sessionId.length <= 0) {
            sessionId = null
        }
        if (sessionId != null) {
            val registryContext = state as Context
            // The registry singleton is created on first use from the same preferences file that
            // is opened above.
            if (SessionRegistry.instance == null) {
                val preferences = registryContext.getSharedPreferences("UXCamPreferences", 0)
                SessionRegistry.instance = SessionRegistry(preferences)
            }
            val registry = SessionRegistry.instance!!
            // Always true here, because empty ids were turned into null above.
            if (!sessionId.isEmpty()) {
                var known = false
                // A new id is added only if it is not already in the stored array; repeated ids
                // leave the order unchanged.
                for (storedId in registry.sessionIds as Array<String>) {
                    if (sessionId == storedId) {
                        known = true
                        break
                    }
                }
                if (!known) {
                    // Drop the oldest id and append the new one at the end
                    val storedIds = registry.sessionIds as Array<String>
                    val lastIndex = storedIds.size - 1
                    if (lastIndex >= 0) {
                        // Shifts every entry one place left, dropping the oldest: [a, b, c] with
                        // new id d becomes [b, c, c] before the last slot is overwritten.
                        System.arraycopy(storedIds, 1, storedIds, 0, lastIndex)
                    }
                    val shiftedIds = registry.sessionIds as Array<String>
                    shiftedIds[lastIndex] = ""
                    shiftedIds[shiftedIds.size - 1] = sessionId
                }
                // The whole id array is saved as one JSON array string under last_session_id, e.g.
                // ["b","c","d"].
                val sessionIdArray = JSONArray()
                for (storedId in registry.sessionIds as Array<String>) {
                    sessionIdArray.put(storedId)
                }
                (registry.preferences as SharedPreferences).edit()
                    .putString("last_session_id", sessionIdArray.toString()).apply()
                sessionIdArray.toString()
            }
        }

        // The icon is saved only when the key is present and true; has is checked because
        // optBoolean above already defaults to false.
        if ((secondary as JSONObject).has("appIcon") && appIcon) {
            val iconContext = state as Context
            val applicationIcon = iconContext.packageManager.getApplicationIcon(iconContext.applicationInfo)
            // The icon is written into the active session's directory, so with no active session
            // it is skipped and a warning is logged.
            val currentSessionId = CoreProvider.core().getSessionId()
            val file: File?
            if (currentSessionId != null && !currentSessionId.isEmpty()) {
                val sessionDir = FilePaths.sessionDirectory(currentSessionId)
                file = File(sessionDir, "icon.png")
                try {
                    val intrinsicWidth = applicationIcon.intrinsicWidth
                    val intrinsicHeight = applicationIcon.intrinsicHeight
                    // The drawable is rendered at its own intrinsic size into an ARGB_8888 bitmap
                    // and written as PNG with quality 100.
                    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    applicationIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    applicationIcon.draw(canvas)
                    val fileOutputStream = FileOutputStream(file)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                } catch (e: IOException) {
                    Verbose.debugE({ "Failed to save app icon: ${e.message}" }, Verbose.LogTag.SESSION_UPLOAD)
                }
            } else {
                Verbose.debugW({ "No active session, app icon not saved" }, Verbose.LogTag.SESSION_UPLOAD)
                file = null
            }
            if (file != null) {
                // The uploader is built from five stage objects, one of them wrapping another,
                // plus the shared file tracker and a payload provider made with argument 19.
                val firstStage = UploadStage()
                val secondStage = UploadStage()
                val innerStage = UploadStage()
                val wrappedStage = UploadStage(innerStage)
                val lastStage = UploadStage()
                val uploaderTracker = CoreProvider.fileTracker()
                val uploader = ModularUploader(
                    firstStage,
                    secondStage,
                    wrappedStage,
                    lastStage,
                    null,
                    uploaderTracker,
                    S3PayloadProvider(19)
                )
                // The icon file is registered with the file tracker before the upload starts.
                val fileTracker = CoreProvider.fileTracker()
                fileTracker.addFile(file)
                uploader.upload2(iconContext, file)
            }
        }
    }

    /**
     * Resolves the four slots as providers (none is set by a constructor) and builds a D3.l_2 from
     * their results, passing the executor, backends, scheduler and store in slot order.
     */
    override fun get(): Any {
        val executor = (primary as sb.a_2<*>).get() as Executor
        val backends = (secondary as sb.a_2<*>).get() as E3.d_2
        val scheduler = (state as A.c_2).get() as D3.d_2
        val store = (cache as sb.a_2<*>).get() as F3.c_2
        return D3.l_2(executor, backends, scheduler, store)
    }

    /**
     * Same as c, but forwards to onPrepareActionMode; both share the menu-wrapper cache in the
     * cache slot.
     */
    override fun h(mode: l.b_2, menu: Menu): Boolean {
        val callback = primary as ActionMode.Callback
        val wrapper = s(mode)
        val menus = cache as SimpleArrayMap<Any, Any>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = m.z_2(secondary as Context, menu as m.j)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    /**
     * Records one symbol and its bit code for a variant-5 instance; a() later turns the recorded
     * lists into a table.
     */
    fun i(symbol: Int, code: String) {
        // The binary code string is stored left-aligned in a 32-bit word
        val bits = Integer.parseInt(code, 2)
        // For example, symbol 65 with code "101" stores bits 5 shl 29, which is 0xA0000000, and
        // length 3 at index n, maps 65 to n in primary and n to 65 in secondary.
        val length = code.length
        val codes = state as IntArrayList
        // The code must be 1 to 32 characters of 0 and 1; other strings make parseInt throw, and a
        // shift of 32 or more wraps in Kotlin.
        codes.add(bits shl (32 - length))
        (cache as IntArrayList).add(length)
        (primary as IntIndexMap).put(symbol, codes.size() - 1)
        (secondary as IntIndexMap).put(codes.size() - 1, symbol)
    }

    /**
     * Launches the upload on the IO scope from the Context constructor. The method returns right
     * after launch, so Scheduled does not mean the upload ran or succeeded.
     */
    fun scheduleDirectUpload(context: Context, sessionId: String): ScheduleResult {
        return try {
            (state as CoroutineScope).launch { SessionUploader.upload(context, sessionId) }
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-2-DirectCoroutine] Scheduled direct execution for session $sessionId (NO GUARANTEES)",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Errors thrown inside the launched coroutine are not caught by this try; only a
            // failure to launch yields ScheduleFailed.
            Scheduled
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.Companion.logInternal(
                        "[TIER-2-DirectCoroutine] Failed to schedule direct execution for session $sessionId",
                        Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION_UPLOAD
                    )
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
            ScheduleFailed(e)
        }
    }

    /**
     * Checks the four slots, set directly on the instance, and builds a y5.j: key size in primary,
     * tag size in secondary, hash type in state and variant in cache.
     */
    @Throws(GeneralSecurityException::class)
    fun k(): y5.j {
        // Each slot is checked for null before any range check, so the first missing value decides
        // the error message.
        val keySize = primary as Int?
        if (keySize == null) {
            throw GeneralSecurityException("key size is not set")
        }
        if ((secondary as Int?) == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if ((state as y5.c_2?) == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if ((cache as y5.c_2?) == null) {
            throw GeneralSecurityException("variant is not set")
        }
        // Key sizes are in bytes and must be at least 16; there is no upper bound here.
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size in bytes %d; must be at least 16 bytes", primary as Int?)
            )
        }
        val tagSize = secondary as Int
        val hashType = state as y5.c_2
        // The minimum tag size is 10 bytes for every hash type. The maximum depends on the hash
        // type, as the error messages below state: 20, 28, 32, 48 or 64 bytes.
        if (tagSize < 10) {
            throw GeneralSecurityException(
                String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize)
            )
        }
        // For example, a tag of 32 bytes passes for the type reported as SHA256, while 33 fails;
        // the same 32 would fail for the type reported as SHA1.
        if (hashType == y5.c_2.g) {
            if (tagSize > 20) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize)
                )
            }
        } else if (hashType == y5.c_2.h) {
            if (tagSize > 28) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize)
                )
            }
        } else if (hashType == y5.c_2.i) {
            if (tagSize > 32) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize)
                )
            }
        } else if (hashType == y5.c_2.j) {
            if (tagSize > 48) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize)
                )
            }
        } else {
            // Any hash constant other than the five listed ones is rejected.
            if (hashType != y5.c_2.k) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException(
                    String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize)
                )
            }
        }
        return y5.j(primary as Int, secondary as Int, cache as y5.c_2, state as y5.c_2)
    }

    /**
     * Decodes one payload of subtitle sections into bitmap cues on a variant-12 instance. The
     * optionally zlib-compressed input is inflated into the second buffer, then sections are read
     * one by one into the cue builder, and each end-of-set section may produce one Cue.
     */
    override fun parse(data: ByteArray, offset: Int, length: Int, outputOptions: SubtitleParser.OutputOptions, output: Consumer<CuesWithTiming>) {
        val cueBuilder = state as v1.a_2
        val buffer = primary as ParsableByteArray
        // The limit is set to offset plus length so that sections never read past this payload
        // inside the larger array.
        buffer.reset(data, offset + length)
        buffer.setPosition(offset)
        val inflatedBuffer = secondary as ParsableByteArray
        // Compressed payloads start with the zlib header byte 0x78
        if (buffer.bytesLeft() > 0 && buffer.peekUnsignedByte() == 120) {
            // The Inflater is kept in cache and reset after each use, so later payloads reuse it.
            if ((cache as Inflater?) == null) {
                cache = Inflater()
            }
            var inflater = cache as Inflater?
            if (buffer.bytesLeft() > 0) {
                // The output buffer starts at twice the compressed size when it is too small, and
                // grows further in the loop below.
                if (inflatedBuffer.data.size < buffer.bytesLeft()) {
                    inflatedBuffer.ensureCapacity(buffer.bytesLeft() * 2)
                }
                if (inflater == null) {
                    inflater = Inflater()
                }
                // The input is read directly from the backing array at the current position,
                // without copying.
                inflater.setInput(buffer.data, buffer.position, buffer.bytesLeft())
                var outputSize = 0
                var inflated = false
                try {
                    while (true) {
                        val target = inflatedBuffer.data
                        // Each inflate call fills the free tail of the target array, and
                        // outputSize counts the bytes produced so far.
                        outputSize += inflater.inflate(target, outputSize, target.size - outputSize)
                        // Only a finished stream marks the payload as inflated and sets the buffer
                        // limit to the output size.
                        if (inflater.finished()) {
                            inflatedBuffer.setLimit(outputSize)
                            inflated = true
                            break
                        }
                        // A stream that needs a dictionary or more input cannot complete, so the
                        // loop stops, the payload stays uninflated and the original bytes are
                        // parsed.
                        if (inflater.needsDictionary() || inflater.needsInput()) {
                            break
                        }
                        val current = inflatedBuffer.data
                        // When the output array is full it doubles; for example, 4096 bytes fully
                        // used grows to 8192 before the next inflate call.
                        if (outputSize == current.size) {
                            inflatedBuffer.ensureCapacity(current.size * 2)
                        }
                    }
                } catch (e: DataFormatException) {
                } finally {
                    // The reset runs on success, on a DataFormatException and on an early break,
                    // so the next payload starts from a clean Inflater.
                    inflater.reset()
                }
                if (inflated) {
                    // From here on, sections are read from the inflated bytes instead of the
                    // input.
                    buffer.reset(inflatedBuffer.data, inflatedBuffer.limit())
                }
            }
        }
        // All cue-builder state is cleared at the start of each payload, so a display set cannot
        // continue from one payload into the next.
        cueBuilder.d = 0
        val palette = cueBuilder.b
        val bitmapData = cueBuilder.a
        cueBuilder.e = 0
        cueBuilder.f = 0
        cueBuilder.g = 0
        cueBuilder.h = 0
        cueBuilder.i = 0
        bitmapData.reset(0)
        cueBuilder.c = false
        // Several display sets in one payload can each add a cue; all of them are delivered
        // together at the end.
        val cues = ArrayList<Cue>()
        // A section header needs 3 bytes: the type byte and the length short.
        while (buffer.bytesLeft() >= 3) {
            // The limit is read before the header so that an overrunning section can jump straight
            // to the end.
            val limit = buffer.limit()
            val sectionType = buffer.readUnsignedByte()
            val sectionLength = buffer.readUnsignedShort()
            // The section length counts only the bytes after the 3-byte header.
            val nextSectionPosition = buffer.position + sectionLength
            val cue: Cue?
            if (nextSectionPosition > limit) {
                // A section that claims more bytes than remain moves the position to the limit,
                // which ends the loop without parsing it.
                buffer.setPosition(limit)
                cue = null
            } else {
                // Types 20, 21 and 22 update the builder and give no cue; 128 ends a display set;
                // any other type is skipped by its length.
                if (sectionType != 128) {
                    when (sectionType) {
                        // Palette: YCbCr entries converted to ARGB
                        20 -> run paletteSection@{
                            // Palette sections are a 2-byte prefix plus 5-byte entries, so the
                            // length must be 2 more than a multiple of 5; for example, 12 means
                            // two entries.
                            if (sectionLength % 5 != 2) {
                                return@paletteSection
                            }
                            // The 2 prefix bytes are skipped, and the whole palette is cleared, so
                            // entries not listed in this section become 0 (fully transparent).
                            buffer.skipBytes(2)
                            Arrays.fill(palette, 0)
                            // Integer division drops the 2 prefix bytes: 12 / 5 gives 2 entries.
                            val entryCount = sectionLength / 5
                            for (entry in 0 until entryCount) {
                                val id = buffer.readUnsignedByte()
                                val luma = buffer.readUnsignedByte()
                                val cr = buffer.readUnsignedByte()
                                val cb = buffer.readUnsignedByte()
                                val alpha = buffer.readUnsignedByte()
                                // Cr and Cb are centered on 128 before conversion; for example, Y
                                // 128 with Cr and Cb both 128 gives grey RGB 128,128,128.
                                val crOffset = (cr - 128).toDouble()
                                val lumaValue = luma.toDouble()
                                val cbOffset = (cb - 128).toDouble()
                                // Entries whose id is beyond the palette array have already been
                                // read, so skipping them keeps the stream aligned.
                                if (id >= palette.size) {
                                    continue
                                }
                                // Each channel is clamped to 0..255 and packed as ARGB with alpha
                                // in the top byte.
                                palette[id] = (Util.constrainValue((1.402 * crOffset + lumaValue).toInt(), 0, 255) shl 16) or
                                    (alpha shl 24) or
                                    (Util.constrainValue((lumaValue - 0.34414 * cbOffset - crOffset * 0.71414).toInt(), 0, 255) shl 8) or
                                    Util.constrainValue((cbOffset * 1.772 + lumaValue).toInt(), 0, 255)
                            }
                            // Marks that a palette was seen; the end-of-set section will not build
                            // a cue without one.
                            cueBuilder.c = true
                        }
                        // Bitmap picture data, possibly split over several sections
                        21 -> run bitmapSection@{
                            if (sectionLength < 4) {
                                return@bitmapSection
                            }
                            // The 3 skipped bytes and the flag byte make up the 4 bytes required
                            // above; the flag's top bit marks the first fragment.
                            buffer.skipBytes(3)
                            val isBaseSection = (0x80 and buffer.readUnsignedByte()) != 0
                            var remaining = sectionLength - 4
                            if (isBaseSection) {
                                // The first-fragment header uses 7 more bytes: the total length
                                // (24 bits), then width and height. That makes 11 bytes with the
                                // 4 already consumed, matching remaining = sectionLength - 11.
                                if (remaining < 7) {
                                    return@bitmapSection
                                }
                                // The total length includes the 2-byte width and 2-byte height,
                                // which is why 4 is subtracted below; for example, 10004 leaves
                                // room for 10000 bitmap bytes.
                                var totalLength = buffer.readUnsignedInt24()
                                if (totalLength < 4) {
                                    return@bitmapSection
                                }
                                // h and i are the bitmap width and height used when the end-of-set
                                // section decodes the pixels.
                                cueBuilder.h = buffer.readUnsignedShort()
                                cueBuilder.i = buffer.readUnsignedShort()
                                totalLength -= 4
                                // The builder's buffer is sized once from the first fragment;
                                // later fragments fill it from the current position.
                                bitmapData.reset(totalLength)
                                remaining = sectionLength - 11
                            }
                            // A continuation fragment with no preceding first fragment has
                            // position 0 and limit 0, so nothing is copied.
                            val position = bitmapData.position
                            val dataLimit = bitmapData.limit()
                            if (position < dataLimit && remaining > 0) {
                                // Bytes beyond the space declared by the first fragment are
                                // ignored, and the section's leftover is skipped by the
                                // setPosition(nextSectionPosition) below.
                                val bytesToRead = Math.min(remaining, dataLimit - position)
                                buffer.readBytes(bitmapData.data, position, bytesToRead)
                                bitmapData.setPosition(position + bytesToRead)
                            }
                        }
                        // Presentation plane size and picture position
                        22 -> run identifierSection@{
                            // The 19 bytes are plane width and height (4), 11 skipped bytes, and
                            // picture x and y (4).
                            if (sectionLength < 19) {
                                return@identifierSection
                            }
                            // d and e are the presentation plane size that the cue's position and
                            // size are divided by.
                            cueBuilder.d = buffer.readUnsignedShort()
                            cueBuilder.e = buffer.readUnsignedShort()
                            buffer.skipBytes(11)
                            // f and g are the picture's top-left corner in plane pixels.
                            cueBuilder.f = buffer.readUnsignedShort()
                            cueBuilder.g = buffer.readUnsignedShort()
                        }
                        else -> {
                        }
                    }
                    // Palette, bitmap and position sections never produce a cue by themselves.
                    cue = null
                } else {
                    // End of display set: decode the run-length encoded bitmap
                    if (cueBuilder.d != 0 && cueBuilder.e != 0 && cueBuilder.h != 0 && cueBuilder.i != 0 &&
                        bitmapData.limit() != 0 && bitmapData.position == bitmapData.limit() && cueBuilder.c
                    ) {
                        // Decoding starts from the first bitmap byte; the completeness check above
                        // ensures every declared byte has arrived.
                        bitmapData.setPosition(0)
                        // The output holds width times height pixels; for example, 720 by 80 needs
                        // 57600 entries.
                        val pixelCount = cueBuilder.h * cueBuilder.i
                        val argbBitmap = IntArray(pixelCount)
                        var pixelIndex = 0
                        while (pixelIndex < pixelCount) {
                            // A non-zero byte is a single pixel with that palette index.
                            val colorIndex = bitmapData.readUnsignedByte()
                            val nextIndex: Int
                            // Reading past the bitmap buffer's limit is not checked here, so a
                            // truncated run stream depends on ParsableByteArray's own behavior.
                            if (colorIndex != 0) {
                                nextIndex = pixelIndex + 1
                                argbBitmap[pixelIndex] = palette[colorIndex]
                            } else {
                                // After a zero byte, a flag byte of zero ends the line without
                                // moving the pixel index; lines follow each other in the flat
                                // array.
                                val runFlags = bitmapData.readUnsignedByte()
                                if (runFlags == 0) {
                                    continue
                                }
                                // Flag bit 0x40 selects a 14-bit length (low 6 bits plus the next
                                // byte) instead of a 6-bit one; for example, bytes 00 C1 02 07
                                // mean 258 pixels of palette entry 7.
                                val runLength = if ((runFlags and 0x40) == 0) {
                                    runFlags and 0x3f
                                } else {
                                    ((runFlags and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                }
                                // Flag bit 0x80 means a color index byte follows; without it the
                                // run uses palette entry 0. Bytes 00 05 give 5 pixels of entry 0.
                                val runColor = if ((runFlags and 0x80) == 0) palette[0] else palette[bitmapData.readUnsignedByte()]
                                // A run that would pass the end of the picture is cut at the last
                                // pixel.
                                nextIndex = Math.min(runLength + pixelIndex, pixelCount)
                                Arrays.fill(argbBitmap, pixelIndex, nextIndex, runColor)
                            }
                            pixelIndex = nextIndex
                        }
                        // The decoded pixels become an ARGB_8888 bitmap at the picture's own size.
                        val bitmap = Bitmap.createBitmap(argbBitmap, cueBuilder.h, cueBuilder.i, Bitmap.Config.ARGB_8888)
                        val horizontalPosition = cueBuilder.f.toFloat()
                        val planeWidth = cueBuilder.d.toFloat()
                        val verticalPosition = cueBuilder.g.toFloat()
                        val planeHeight = cueBuilder.e.toFloat()
                        // Sizes and positions are fractions of the plane; for example, a
                        // 960-pixel-wide picture at x 480 on a 1920-wide plane gives size 0.5 and
                        // position 0.25.
                        val relativeWidth = cueBuilder.h / planeWidth
                        val relativeHeight = cueBuilder.i / planeHeight
                        // Anchors of 0 place the cue by its top-left corner at the given line and
                        // position fractions.
                        cue = Cue.Builder().setBitmap(bitmap).setLine(verticalPosition / planeHeight, 0).setLineAnchor(0)
                            .setPosition(horizontalPosition / planeWidth).setPositionAnchor(0)
                            .setSize(relativeWidth).setBitmapHeight(relativeHeight).build()
                    } else {
                        cue = null
                    }
                    // The builder is cleared after every end-of-set section, whether or not a cue
                    // was built, so each display set starts from nothing.
                    cueBuilder.d = 0
                    cueBuilder.e = 0
                    cueBuilder.f = 0
                    cueBuilder.g = 0
                    cueBuilder.h = 0
                    cueBuilder.i = 0
                    bitmapData.reset(0)
                    cueBuilder.c = false
                }
                // Jumping to the computed next position skips any bytes a section handler did not
                // read, or a section that failed its length check.
                buffer.setPosition(nextSectionPosition)
            }
            if (cue != null) {
                cues.add(cue)
            }
        }
        // All cues from this payload are passed on at once with unset start time and duration,
        // leaving timing to the caller.
        output.accept(CuesWithTiming(cues, C.TIME_UNSET, C.TIME_UNSET))
    }

    /**
     * Uses s to find the same wrapper given to the earlier create and prepare calls for this mode.
     */
    override fun n(mode: l.b_2) {
        (primary as ActionMode.Callback).onDestroyActionMode(s(mode))
    }

    /**
     * Builds one capture request from the slots set directly on the instance and runs it. It
     * returns the bitmap, the capture method name and a pool-return function, or three nulls on
     * any failure.
     */
    suspend fun captureScreenshot(
        activity: Activity,
        views: List<RootView>,
        width: Int,
        height: Int,
        screenName: String?,
        description: String?,
        category: String?,
        timestamp: Long?,
        force: Boolean
    ): Triple<Bitmap?, String?, Function1<*, *>?> {
        try {
            // The size falls back to the window or display size when the caller's width or height
            // is not positive.
            val size = resolveScreenSize(activity, width, height)
            // Without a provider, the occlusion state is built with both flags false.
            val occlusionProvider = secondary as OcclusionProvider?
            val occlusion = if (occlusionProvider != null) {
                occlusionProvider.occlusionFor(activity, screenName)
            } else {
                OcclusionState(false, false)
            }
            // The listener exists only when a capture hook was placed in state.
            val hook = state as CaptureHook?
            val listener = if (hook != null) CaptureListener(hook) else null
            val hasPopup = hasComposePopup(views)
            val captureWidth = size.first
            val captureHeight = size.second
            val captureSize = CaptureSize(captureWidth, captureHeight)
            val sdkInt = Build.VERSION.SDK_INT
            // The scale passed is fixed at 1.0f and the list after the SDK level is always empty
            // here.
            val request = CaptureRequest(
                activity, views, 1.0f, hasPopup, sdkInt, emptyList(), captureSize, occlusion,
                screenName, description, category, listener, timestamp, force
            )
            val capturer = primary as com.google.android.material.datepicker.c_2
            val result = capturer.c(request)
            // The capturer returns a Kotlin Result, and only a success result is unpacked; a
            // failure gives three nulls.
            if (result.exceptionOrNull() == null) {
                val capture = result.getOrNull() as CaptureResult
                return Triple(capture.bitmap, capture.metadata.captureMethod, capture.returnToPool)
            }
            return Triple(null, null, null)
        } catch (e: Exception) {
        }
        // Exceptions thrown while building or running the request are swallowed, giving the same
        // all-null triple as a failed capture.
        return Triple(null, null, null)
    }

    /**
     * The menu item gets a new wrapper on each click; unlike menus, items are not cached.
     */
    override fun q(mode: l.b_2, item: MenuItem): Boolean {
        return (primary as ActionMode.Callback).onActionItemClicked(s(mode), m.q_2(secondary as Context, item as K.a_2))
    }

    /**
     * For each key the ConcurrentHashMap runs the Za.c_2 function made from this and source at
     * most once, atomically, and later calls return the stored value.
     */
    fun r(source: ea.c_2, key: String): Any {
        return (primary as ConcurrentHashMap<String, Any>).computeIfAbsent(key, Za.c_2(this, source))
    }

    /**
     * Returns the existing wrapper for this mode so that all callbacks for one mode see the same
     * wrapper object.
     */
    fun s(mode: l.b_2): l.g_2 {
        val wrappers = state as ArrayList<l.g_2?>
        val size = wrappers.size
        // The search is a linear scan over the list in state; null entries are skipped.
        for (index in 0 until size) {
            val wrapper = wrappers[index]
            if (wrapper != null && wrapper.b == mode) {
                return wrapper
            }
        }
        // A wrapper is created and appended only on the first call for a given mode.
        val wrapper = ActionModeWrapper(secondary as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Points at the platform-mapped library file name for "flutter" (on Android, libflutter.so)
     * inside the app's private directory named lib, which getDir creates if needed.
     */
    fun t(context: Context): File {
        val libraryName = System.mapLibraryName("flutter")
        return File(context.getDir("lib", 0), libraryName)
    }

    fun u(format: String, vararg args: Any?) {
        // Locale.US keeps number formatting independent of the device locale.
        val message = String.format(Locale.US, format, *args)
        // The message is formatted on every call, but FlutterJNI.a is called only when the cache
        // slot is non-null.
        if ((cache as B1.a_2?) != null) {
            FlutterJNI.a(message)
        }
    }

    override fun getCueReplacementBehavior(): Int = 2
}
