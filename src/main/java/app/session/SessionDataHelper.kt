/*
 * Decides whether a recorded session may be uploaded on the current network under a monthly
 * mobile-data allowance, turns a JSON array of filter rules into criteria, and projects a fact log
 * into a timeline of screens, gestures and events. Filter parsing runs from parseFilters through
 * parseFilter into parseOperator and then createIntFilter or createStringFilter; a rejected entry
 * is counted, not thrown. buildTimeline works in order: it derives screen start times, places each
 * gesture on the screen whose lease is found at its time, and then resolves a screen name for each
 * event. The fragment helpers walk a FragmentManager and its child managers recursively to name,
 * count or pick fragments. The upload check keeps the current month and the used-data counter in
 * one private shared-preferences file.
 */
package app.session

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.ConnectivityManager
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.build.BuildStage
import app.core.ActivityTracker
import app.session.AppContextHolder
import app.network.NetworkUtils
import reflection.ReflectionHelper
import app.session.ClockHolder

/**
 * The class declares no fields of its own, so the two companion instances and any new instance
 * behave alike.
 */
class SessionDataHelper() : AnrListener, sdk.ValueProvider {

    /**
     * Ignores its argument and delegates to the no-argument constructor.
     */
    constructor(networkManager: SessionDataHelper) : this()

    /** The encoder of a backend: JCodec in software, else MediaCodec fed through a surface. */
    fun createEncoder(
        backend: EncoderBackend,
        config: SmoothScroller,
        frameSink: SessionCallback,
        telemetry: EncodingTelemetry
    ): SessionCallback2 = when (backend) {
        // Every backend other than JCODEC takes the else branch.
        EncoderBackend.JCODEC -> ScreenEncoder(config, frameSink, telemetry)
        else -> MediaCodecSurfaceEncoder(config, frameSink, telemetry)
    }

    override fun onPairReceived(viewStates: Pair<*, *>?, timing: Long) {
    }

    /**
     * Lazy singleton with double-checked locking. The unlocked read skips the lock once a tracker
     * exists. The second read inside synchronized stops two threads that both saw null from each
     * creating a tracker.
     */
    fun getInstance(): SessionTracker {
        val current = SessionTracker.instance
        if (current == null) {
            synchronized(this) {
                var created = SessionTracker.instance
                if (created == null) {
                    created = SessionTracker()
                    SessionTracker.instance = created
                }
                // Returning from inside synchronized releases the lock on this helper instance.
                return created
            }
        }
        return current
    }

    /**
     * Parses each array element into a Criterion without throwing for a bad element, and the
     * returned count is how many elements were dropped. Example: [{valid rule}, 5, {no attribute}]
     * gives one criterion with skipped = 2. A null or empty array gives an empty list with zero
     * skipped.
     */
    fun parseFilters(jsonArray: JSONArray?): ParsedConfig {
        if (jsonArray == null || jsonArray.length() == 0) {
            return ParsedConfig(emptyList<Criterion>(), 0)
        }

        val filters = mutableListOf<Criterion>()
        var skipped = 0

        for (i in 0 until jsonArray.length()) {
            // optJSONObject gives null for elements that are not objects, such as numbers or
            // strings, and those count as skipped.
            val filterJson = jsonArray.optJSONObject(i)
            if (filterJson == null) {
                skipped++
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    // Logging runs only when both Verbose flags are set, and the try keeps a
                    // logging failure from aborting the parse. The same pattern repeats below.
                    try {
                        Verbose.logInternal("Skipped filter at index $i: not a JSON object", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                continue
            }

            // parseFilter turns its own exceptions into SkippedReason, so one bad rule cannot end
            // the loop.
            when (val result = parseFilter(filterJson)) {
                is CriterionSuccess -> {
                    filters.add(result.criterion)
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("Parsed filter: ${result.criterion.describe()} (total: ${filters.size})", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                is SkippedReason -> {
                    skipped++
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("Skipped filter at index $i: ${result.reason}", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                // The summary is logged at INFO but still needs debugEnabled as well as
                // verboseEnabled.
                Verbose.logInternal("Parsed ${filters.size} filters, skipped $skipped (total: ${jsonArray.length()})", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return ParsedConfig(filters, skipped)
    }

    /**
     * Checks run in a fixed order and the first failure decides the reason: attribute present,
     * attribute known to OperatorRegistry, operator present, operator recognised, operator allowed
     * for that group, value array present and non-empty. An exception thrown later, including JSON
     * type errors while reading values, becomes a SkippedReason whose prefix names its kind.
     */
    private fun parseFilter(filterJson: JSONObject): FilterParser.ParseResult {
        return try {
            val attributeName = filterJson.optString("attribute", "").takeIf { it.isNotEmpty() }
                ?: return SkippedReason("Missing 'attribute' field")

            val operatorGroup = OperatorRegistry.findAttribute(attributeName)
                ?: return SkippedReason("Unknown attribute: '$attributeName'")

            val operatorString = filterJson.optString("operator", "").takeIf { it.isNotEmpty() }
                ?: return SkippedReason("Missing 'operator' field")

            // For the two containment groups, "is" and "isnot" mean contains and does not contain
            // rather than equals and not equals. Other spellings still go through parseOperator.
            // Example: operator "IS" lowercases to "is" and yields CONTAINS.
            val isContainsOrContainment = operatorGroup == ContainsFilters.CONTAINS_FILTER ||
                    operatorGroup == ContainmentAttribute
            val operator = if (isContainsOrContainment) {
                when (operatorString.lowercase(Locale.ROOT)) {
                    "is" -> ComparisonOperator.CONTAINS
                    "isnot" -> ComparisonOperator.NOT_CONTAINS
                    else -> parseOperator(operatorString)
                }
            } else {
                // The elvis below applies to the whole if-expression, so a null from either branch
                // gives the unknown-operator skip.
                parseOperator(operatorString)
            } ?: return SkippedReason("Unknown operator: '$operatorString'")

            // An operator that parses, such as BETWEEN, is still skipped when it is not listed in
            // operatorGroup.operators, and the reason lists the supported ones.
            if (operator !in operatorGroup.operators) {
                return SkippedReason("Operator '$operatorString' not supported for attribute '$attributeName'. Supported: ${operatorGroup.operators}")
            }

            val valueArray = filterJson.optJSONArray("value")
                ?: return SkippedReason("Missing 'value' array")

            if (valueArray.length() == 0) {
                return SkippedReason("Empty 'value' array")
            }

            // Integer groups read every element with getInt and the equality group reads only
            // element 0 as a boolean. The string groups build a normalised set. A wrong JSON type
            // throws JSONException, which the catch below handles.
            val criterion = when (operatorGroup) {
                ComparisonOperators.COMPARISON_OPERATORS -> createIntFilter(operatorGroup, operator, valueArray)
                EqualityOperatorAttribute -> BooleanCriterion(valueArray.getBoolean(0), operator)
                InteractionCountAttribute -> createIntFilter(operatorGroup, operator, valueArray)
                ContainmentAttribute -> createStringFilter(operatorGroup, operator, valueArray)
                ContainsFilters.CONTAINS_FILTER -> createStringFilter(operatorGroup, operator, valueArray)
                else -> throw IllegalStateException()
            }

            CriterionSuccess(criterion)

        } catch (e: JSONException) {
            SkippedReason("JSON parse error: ${e.message}")
        } catch (e: IllegalArgumentException) {
            SkippedReason("Validation error: ${e.message}")
        } catch (e: Exception) {
            // An IllegalStateException from an unmatched group lands here. It has no message, so
            // the reason reads "Unexpected error: null".
            SkippedReason("Unexpected error: ${e.message}")
        }
    }

    /**
     * Reads a field by name through ReflectionHelper and returns it only if it is an instance of
     * clazz. Any Throwable from the lookup, a null clazz or a value of another type all give null.
     */
    fun getFieldAs(clazz: Class<*>?, user: Any?, requireFinal: String?): Any? {
        var value: Any? = null
        try {
            value = ReflectionHelper.getFieldValue(user, requireFinal)
        } catch (e: Throwable) {
        }
        if (clazz?.isInstance(value) == true) {
            return clazz.cast(value)
        }
        return null
    }

    /**
     * Returns true only when upload is allowed now. A Wi-Fi network, meaning any connected
     * non-mobile network per getNetworkType, always passes. Mobile passes only when the configured
     * mobile-data limit is positive and the session directory fits the remaining allowance. No
     * network, or mobile with a limit of 0 or below, returns false.
     */
    fun canUploadSession(context: Context, file: File): Boolean {

        val networkType = getNetworkType(context)

        var sharedPreferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        val savedMonth: Int = sharedPreferences?.getInt("current_month", 0) ?: 0

        // Calendar.MONTH is zero-based, so after the increment January is 1 and December is 12.
        // Because the stored default is 0, the first run always differs and triggers the reset.
        var currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        currentMonth++

        if (savedMonth != currentMonth) {
            // On a month change the stored month and the used-data counter are both rewritten,
            // each through its own editor with an asynchronous apply.
            context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)?.
            edit()?.putInt("current_month", currentMonth)?.apply()

            context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)?.
            edit()?.putLong("mobile_data_used_size", 0L)?.apply()

            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("New Month $currentMonth, resetting quota", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val appComponent = AppComponent.ensure(ActivityTracker.getInstance(), ClockHolder.getInstance())
        val captureOptions = appComponent.recordingConfig

        if (networkType == NetworkType.MOBILE && captureOptions.mobileDataLimitMb > 0) {

            // Measures the whole parent directory of file, not the file alone.
            val sessionSize = AppContextHolder.directorySize(file.parentFile)
            // Example: a limit of 50 gives 50 * 1024 * 1024 = 52,428,800. The Long literals make
            // the product a Long.
            val dataForTheMonthInKB = captureOptions.mobileDataLimitMb * 1024L * 1024L
            sharedPreferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
            val usedMobileDataSize = sharedPreferences?.getLong("mobile_data_used_size", 0L) ?: 0L
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("Used mobile data: ${usedMobileDataSize}", Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Example: an allowance of 52,428,800 with 50,000,000 already recorded leaves
            // 2,428,800. A directory of 3,000,000 exceeds that, so the upload is refused.
            if (sessionSize > dataForTheMonthInKB - usedMobileDataSize) {

                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal("Session upload failed with reason: due to monthly mobile data limit which is set to $dataForTheMonthInKB kb", Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Builds the message "[ Monthly Data Limit Reached ]" and reports it through
                // HashUtils.reportIssue, with the site and the limit as a string, before refusing.
                var param: HashMap<String, Any?> = hashMapOf()
                var message = "[ #event# ]"
                message = message.replace("#event#", "Monthly Data Limit Reached")
                param["site_of_error"] = "DataUsageTrackerImpl::isBelowDataSizeLimit"
                param["data_limit_kb"] = dataForTheMonthInKB.toString()
                HashUtils.reportIssue(message, param)

                return false
            }

        } else if (networkType != NetworkType.WIFI) {

            // Reached with no network, and with mobile when the limit is not positive, because the
            // first branch needs a positive limit.
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("Session upload failed with reason: due to 3G / WIFI policy", Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

        return true
    }

    companion object {
        /**
         * Volatile, so a write on one thread is seen by reads on other threads.
         */
        @Volatile
        var initialized: Boolean = false
        /**
         * Both instances are built eagerly when the companion object is initialised.
         */
        val secondary: SessionDataHelper = SessionDataHelper()
        val primary: SessionDataHelper = SessionDataHelper()

        /**
         * ActivityManager reports totalMem in bytes, and integer division turns it into whole
         * mebibytes with the remainder dropped. Example: 4,294,967,296 bytes gives 4096.
         */
        fun totalMemoryMb(context: Context): Int {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return (memoryInfo.totalMem / (1024 * 1024)).toInt()
        }

        /**
         * A debuggable app gives ALPHA. Otherwise, an installer package from the two-entry list
         * gives RELEASE, and any other or missing installer gives BETA. A null context or any
         * exception falls back to RELEASE.
         */
        fun getBuildType(context: Context?): BuildStage {
            try {
                if (context != null) {
                    val applicationInfo = context.applicationInfo
                    val isDebugBuild = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
                    var isBetaBuild = false
                    val betaStores = listOf("com.android.vending", "com.google.android.feedback")

                    val packageManager = context.packageManager
                    val packageName = context.packageName
                    val installerPackageName = packageManager.getInstallerPackageName(packageName)

                    if (installerPackageName != null && betaStores.contains(installerPackageName)) {
                        isBetaBuild = true
                    }

                    if (isDebugBuild) {
                        return BuildStage.ALPHA
                    } else if (!isBetaBuild) {
                        return BuildStage.BETA
                    } else {
                        // release build
                        return BuildStage.RELEASE
                    }
                }

            } catch (e: Exception) {
                return BuildStage.RELEASE
            }
            return BuildStage.RELEASE
        }

        /**
         * Values are trimmed, lowercased with Locale.ROOT and collected into a set, so [" Home",
         * "home "] becomes {"home"}. Locale.ROOT keeps the result independent of the device
         * locale.
         */
        fun createStringFilter(
            op: OperatorGroup,
            operation: ComparisonOperator,
            json: JSONArray
        ): AttributeCriterion {
            return AttributeCriterion(
                attribute = op,
                operator = operation,
                expectedValues = (0 until json.length())
                    .map { json.getString(it).trim().lowercase(Locale.ROOT) }
                    .toSet()
            )
        }

        /**
         * Each FileType entry's own matches is tried first, in declaration order, before the name
         * patterns on the lowercased name. Example: "Session_Video_1.ZIP" that no entry matches
         * lowercases to "session_video_1.zip", which lacks "data" but contains "video" and ends in
         * ".zip", so it is VIDEO. A name matching nothing throws a plain Exception naming the
         * file.
         */
        fun resolveFileType(fileName: String): FileType {
            FileType.entries.forEach { fileType ->
                if (fileType.matches(fileName)) return fileType
            }
            val lower = fileName.lowercase(Locale.ROOT)
            return when {
                // Order matters: a ".zip" name containing both "data" and "video" is DATA. The
                // "icon" test comes last and needs no extension.
                lower.contains("data") && lower.endsWith(".zip") -> FileType.DATA
                lower.contains("video") && lower.endsWith(".zip") -> FileType.VIDEO
                lower == "bundle.zip".lowercase(Locale.ROOT) -> FileType.BUNDLE
                lower == "UXCamDebugLog.log".lowercase(Locale.ROOT) -> FileType.DEBUG_LOG
                lower.contains("icon") -> FileType.ICON
                else -> throw Exception("Unknown UXCam File, $fileName")
            }
        }

        /**
         * Matching ignores case. "is" and "eq" both give EQUALS, "isnot" and "neq" give
         * NOT_EQUALS, and "gt&lt" gives BETWEEN. Any other string gives null, which parseFilter
         * treats as an unknown operator.
         */
        fun parseOperator(op: String): ComparisonOperator? {
            return when (op.lowercase(Locale.ROOT)) {
                "is" -> ComparisonOperator.EQUALS
                "eq" -> ComparisonOperator.EQUALS
                "lt" -> ComparisonOperator.LT
                "gt" -> ComparisonOperator.GT
                "gt&lt" -> ComparisonOperator.BETWEEN
                "isnot" -> ComparisonOperator.NOT_EQUALS
                "neq" -> ComparisonOperator.NOT_EQUALS
                "gteq" -> ComparisonOperator.GTEQ
                "lteq" -> ComparisonOperator.LTEQ
                else -> null
            }
        }

        /**
         * A connected active network that is not TYPE_MOBILE, such as Ethernet, counts as WIFI.
         * Otherwise NetworkUtils decides between MOBILE and NONE.
         */
        fun getNetworkType(context: Context): NetworkType {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null && activeNetwork.isConnected &&
                activeNetwork.type != ConnectivityManager.TYPE_MOBILE
            ) {
                return NetworkType.WIFI
            }
            return if (NetworkUtils.isMobileDataConnected(context)) NetworkType.MOBILE else NetworkType.NONE
        }

        fun buildTimeline(factLog: FactLog, sessionDuration: Float): TimelinePayloadModel {
            var transitions: List<ScreenTransition> = factLog.getSortedLeases()
            if (transitions.size >= 2) {
                val first = transitions[0]
                val second = transitions[1]
                // A first transition named "unknown" at raw time 0 is removed in two cases. One is
                // when no logged event, internal event, non-ignored gesture, ANR or caught
                // exception comes before the second transition. The other is when the second
                // transition is not user-tagged and starts at or before 250000. Example: an
                // untagged second transition at 200000 causes the drop even if facts come before
                // it.
                if (first.screenName == "unknown" && first.rawSessionTimeUs == 0L) {
                    val secondTime = second.rawSessionTimeUs
                    // A leading placeholder screen is dropped when nothing was recorded on it
                    val nothingBefore = factLog.eventLoggedFacts.none { it.sessionTimeUs < secondTime } &&
                        factLog.internalEventFacts.none { it.rawSessionTimeUs < secondTime } &&
                        factLog.gestureFacts.none { !it.isIgnored && it.rawSessionTimeUs < secondTime } &&
                        factLog.anrFacts.none { it.rawSessionTimeUs < secondTime } &&
                        factLog.caughtExceptionFacts.none { it.rawSessionTimeUs < secondTime }
                    if (nothingBefore || (!second.isUserTagged && second.rawSessionTimeUs <= 250000L)) {
                        transitions = transitions.drop(1)
                    }
                }
            }

            val flaggedGestures = factLog.auxiliaryFacts
            val screens: List<TimelineScreenPayload>
            // With no transitions the result is a single "unknown" screen spanning the session,
            // with a negative duration clamped to 0.
            if (transitions.isEmpty()) {
                val duration = if (sessionDuration < 0.0f) 0.0f else sessionDuration
                screens = listOf(TimelineScreenPayload("unknown", null, "", 0.0f, duration, null, emptyList()))
            } else {
                val startTimes = ArrayList<Float>(transitions.size)
                var lastStart = 0.0f
                for (transition in transitions) {
                    // Converts microseconds to seconds and keeps start times non-decreasing.
                    // Example: raw times 2,000,000, 1,500,000 and 3,000,000 give 2.0, 2.0 and 3.0.
                    val seconds = (transition.rawSessionTimeUs.coerceAtLeast(0L) / 1E06).toFloat().coerceAtLeast(0.0f)
                    lastStart = seconds.coerceAtLeast(lastStart)
                    startTimes.add(lastStart)
                }

                // Maps each contextId to its position. If two transitions share a contextId the
                // later position wins, and null is a usable key.
                val indexById = HashMap<Long?, Int>(transitions.size)
                var position = 0
                for (transition in transitions) {
                    indexById[transition.contextId] = position
                    position++
                }

                val gesturesPerScreen = Array<MutableList<TimelineGesturePayload>>(transitions.size) { ArrayList() }

                val gestures = factLog.gestureFacts
                val timedGestures: List<PayloadGestureWithOrder>
                if (gestures.isEmpty()) {
                    timedGestures = emptyList()
                } else {
                    // Ignored gestures are dropped and the rest sorted by raw time. index records
                    // each gesture's position in that order.
                    val sortedGestures = gestures.filter { !it.isIgnored }.sortedBy { it.rawSessionTimeUs }
                    val flaggedIds = HashSet<Long>(flaggedGestures.size)
                    for (flagged in flaggedGestures) {
                        flaggedIds.add(flagged.gestureId)
                    }
                    val projected = ArrayList<PayloadGestureWithOrder>(sortedGestures.size)
                    timedGestures = projected
                    var index = 0
                    for (gesture in sortedGestures) {
                        val id = gesture.gestureId
                        var meta: String? = gesture.snapshot.screenActionJson
                        var flag: Boolean? = null
                        // Every screen-action update for this gesture is applied in list order:
                        // the last non-null responsive wins, and the last non-null
                        // screenActionJson replaces the snapshot JSON.
                        for (update in factLog.gestureScreenActionFacts) {
                            if (update.gestureId == id) {
                                val updatedFlag = update.responsive
                                if (updatedFlag != null) {
                                    flag = updatedFlag
                                }
                                meta = update.screenActionJson ?: meta
                            }
                        }
                        // Each matching label is written into the JSON under key "n", and a later
                        // label overwrites an earlier one. If meta is null, empty or not valid
                        // JSON, the label is dropped and meta stays unchanged.
                        for (gestureLabel in factLog.gestureLabelFacts) {
                            if (gestureLabel.gestureId == id) {
                                val label = gestureLabel.contentName
                                if (!meta.isNullOrEmpty()) {
                                    try {
                                        meta = JSONObject(meta).putOpt("n", label).toString()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                        val override = GestureProjectionState(flag, meta)
                        val data = gesture.snapshot
                        val trail = data.trail.mapTo(ArrayList<Any?>()) { point ->
                            GestureTrailPayload(point.gesture, point.timeSeconds.coerceAtLeast(0.0f), point.x, point.y)
                        }
                        // Negative gesture and trail times are clamped to 0. responsive falls back
                        // to the snapshot value when no update set it. The flag marks gestures
                        // whose id appears in auxiliaryFacts.
                        val projection = TimelineGesturePayload(
                            data.gesture,
                            data.timeSeconds.coerceAtLeast(0.0f),
                            data.x,
                            data.y,
                            data.orientation,
                            override.responsive ?: data.isResponsive,
                            flaggedIds.contains(gesture.gestureId),
                            trail,
                            override.screenActionJson
                        )
                        projected.add(PayloadGestureWithOrder(index, gesture.rawSessionTimeUs, projection))
                        index++
                    }
                    // sortBy is stable, so gestures with equal times keep their index order.
                    projected.sortBy { it.rawSessionTimeUs }
                }

                for (timed in timedGestures) {
                    // Each gesture joins the screen of the lease that findLeaseAt returns for its
                    // time. With no lease, or a contextId not among the kept transitions, it goes
                    // to screen 0.
                    val transition = factLog.findLeaseAt(timed.rawSessionTimeUs)
                    val screenIndex = if (transition != null) indexById[transition.contextId] ?: 0 else 0
                    gesturesPerScreen[screenIndex].add(timed.gesture)
                }

                val projectedScreens = ArrayList<TimelineScreenPayload>(transitions.size)
                screens = projectedScreens
                var index = 0
                for (transition in transitions) {
                    val start = startTimes[index]
                    val nextStart = startTimes.getOrNull(index + 1)
                    // A screen lasts until the next start, and the last one until sessionDuration.
                    // Example: starts 2.0 and 3.0 with sessionDuration 10.0 give durations 1.0 and
                    // 7.0. A sessionDuration below the last start gives 0.
                    val duration = ((nextStart ?: sessionDuration) - start).coerceAtLeast(0.0f)
                    projectedScreens.add(
                        TimelineScreenPayload(
                            transition.screenName,
                            transition.contextId,
                            transition.tagger ?: "",
                            start,
                            duration,
                            transition.occlusion,
                            gesturesPerScreen[index]
                        )
                    )
                    index++
                }
            }

            val eventsJson = JSONArray()
            val timelineEvents = ArrayList<ProjectedEvent>()
            // Logged events, with a copied params map, come first and internal events after. The
            // output keeps that order; it is not sorted by time.
            for (event in factLog.eventLoggedFacts) {
                timelineEvents.add(ProjectedEvent(event.name, event.sessionTimeUs, null, event.params?.let { HashMap<String, Any?>(it) }, false))
            }
            for (event in factLog.internalEventFacts) {
                timelineEvents.add(ProjectedEvent(event.name, event.rawSessionTimeUs, event.explicitActivity, event.params, true))
            }
            if (timelineEvents.isNotEmpty()) {
                // Only screens with a non-null contextId can be looked up by id.
                val screensById = HashMap<Long?, TimelineScreenPayload>(screens.size)
                for (screen in screens) {
                    val id = screen.contextId
                    if (id != null) {
                        screensById[id] = screen
                    }
                }
                val noScreens = screens.isEmpty()
                for (event in timelineEvents) {
                    try {
                        val json = JSONObject()
                        json.put("name", event.tag)
                        if (event.isInternal) {
                            json.put("internal", true)
                        }
                        val params = event.params
                        if (params != null) {
                            // validateFiniteNumbers throws IllegalArgumentException for a NaN or
                            // infinite number at any depth. The catch below then leaves out only
                            // this event and counts it.
                            validateFiniteNumbers(params)
                            json.put("params", JSONObject(params))
                        }
                        val transition = factLog.findLeaseAt(event.rawSessionTimeUs)
                        var screen: String?
                        if (event.isInternal) {
                            // An internal event takes its screen from the explicit activity, then
                            // from a non-empty "activity" string param. If the result is still
                            // empty or "unknown", it uses the lease's resolved name, then the
                            // first screen, then "unknown".
                            screen = event.activity?.takeIf { it.isNotEmpty() }
                                ?: (event.params?.get("activity") as? String)?.takeIf { it.isNotEmpty() }
                            if (screen.isNullOrEmpty() || screen == "unknown") {
                                screen = when {
                                    transition != null -> resolveScreenName(transition, screens)
                                    !noScreens -> screens[0].activityName
                                    else -> "unknown"
                                }
                            }
                        } else if (transition != null) {
                            // A logged event prefers the screen owning the lease's contextId, then
                            // resolveScreenName on the lease, then the first screen, then
                            // "unknown".
                            screen = screensById[transition.contextId]?.activityName ?: resolveScreenName(transition, screens)
                        } else if (!noScreens) {
                            screen = screens[0].activityName
                        } else {
                            screen = "unknown"
                        }
                        json.put("screen", screen)
                        val seconds = (event.rawSessionTimeUs.coerceAtLeast(0L) / 1E06).coerceAtLeast(0.0)
                        // Formatting with Locale.ENGLISH always uses '.' as the decimal point, and
                        // the string is parsed back to six decimals. Example: raw 1,234,567
                        // becomes 1.234567.
                        json.put("time", String.format(Locale.ENGLISH, "%.6f", seconds).toDouble())
                        eventsJson.put(json)
                    } catch (e: Exception) {
                        // A failed event is left out of the output and increments
                        // projectionFailures, and the remaining events still run.
                        HashUtils.counters().projectionFailures.incrementAndGet()
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "Timeline event projection failed for '${event.tag}': ${e.message ?: e.javaClass.simpleName}",
                                    Verbose.LogLevel.WARNING,
                                    Verbose.LogTag.EVENT
                                )
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
            }

            val eventStrings = ArrayList<String>(eventsJson.length())
            for (i in 0 until eventsJson.length()) {
                eventStrings.add(eventsJson.getJSONObject(i).toString())
            }
            // Events, ANR payloads and caught-exception payloads are passed on as strings, while
            // screens stay as objects.
            val recordStrings = factLog.anrFacts.map { it.payload.toString() }
            val noteStrings = factLog.caughtExceptionFacts.map { it.payload.toString() }
            return TimelinePayloadModel(eventStrings, screens, recordStrings, noteStrings)
        }

        /**
         * Searches depth-first in list order. Dialogs and invisible fragments are skipped. A nav
         * host is searched through its children and passed over if none qualify. The first
         * fragment whose on-screen visible area is at least minVisiblePixels returns its simple
         * class name.
         */
        fun findVisibleFragmentName(
            minVisiblePixels: Long,
            candidates: List<Fragment>
        ): String? {
            for (fragment in candidates) {
                if (fragment is androidx.fragment.app.DialogFragment || !fragment.isVisible) continue
                if (NavHostFragmentDetector.isNavHostFragment(fragment)) {
                    val nested = fragment.childFragmentManager.fragments
                    val match = findVisibleFragmentName(minVisiblePixels, nested)
                    if (match != null) return match
                    continue
                }
                val fragmentView = fragment.view ?: continue
                val hitRect = Rect()
                // getGlobalVisibleRect returns false when no part of the view is on screen;
                // otherwise it fills hitRect with the visible part.
                if (!fragmentView.getGlobalVisibleRect(hitRect)) continue
                // Width and height are multiplied as Long so a large area cannot overflow Int.
                if (hitRect.width().toLong() * hitRect.height().toLong() < minVisiblePixels) continue
                return fragment.javaClass.simpleName
            }
            return null
        }

        /**
         * Only an "unknown" transition with ignoreGesture false borrows a name. The name comes
         * from the first entry of gestures if it is non-empty and not "unknown"; otherwise the
         * transition's own name is returned. Example: "unknown" with first entry "Checkout" gives
         * "Checkout".
         */
        fun resolveScreenName(
            transition: ScreenTransition,
            gestures: List<TimelineScreenPayload>
        ): String? {
            val screenName = transition.screenName
            if (screenName == "unknown" && !transition.ignoreGesture) {
                val firstGestureTag = gestures.firstOrNull()?.activityName
                if (!firstGestureTag.isNullOrEmpty() && firstGestureTag != "unknown") {
                    return firstGestureTag
                }
            }
            return screenName
        }

        /**
         * Reaches the window's decor view through the first fragment attached to an activity. A
         * candidate must then show at least half that area. Example: 1080 x 1920 = 2,073,600
         * pixels sets the threshold at 1,036,800. A null manager, no attached fragment, no decor
         * view or a zero-size view gives null.
         */
        fun findActivityScreenName(fragmentManager: FragmentManager?): String? {
            if (fragmentManager == null) return null

            val anyActivity = fragmentManager.fragments
                .firstNotNullOfOrNull { it.activity }
                ?: return null

            val decorView = anyActivity.window?.decorView ?: return null
            val totalPixels = decorView.width.toLong() * decorView.height.toLong()
            if (totalPixels == 0L) return null

            val minVisiblePixels = totalPixels / 2
            return findVisibleFragmentName(minVisiblePixels, fragmentManager.fragments)
        }

        /**
         * Returns the first six lowercase hex characters of the SHA-256 digest of the UTF-8 bytes,
         * or "" for null or blank input. If SHA-256 is unavailable, it uses up to the first six
         * characters of the decimal hashCode, which can start with '-'.
         */
        fun hashPrefix(str: String?): String {
            if (str.isNullOrBlank()) {
                return ""
            }
            val bytes = try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val stringBytes = str.toByteArray(StandardCharsets.UTF_8)
                val digest = messageDigest.digest(stringBytes)
                toHexString(digest)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return str.hashCode().toString().substring(0, minOf(str.hashCode().toString().length, 6))
            }

            return bytes.substring(0, minOf(bytes.length, 6))
        }

        fun toHexString(bytes: ByteArray?): String {
            val hexString = StringBuilder(2 * bytes!!.size)
            for (b in bytes) {
                // Masking with 0xff maps negative bytes to 0..255, so -1 becomes "ff". A
                // single-digit result gets a leading '0', so every byte takes exactly two
                // characters.
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) {
                    hexString.append('0')
                }
                hexString.append(hex)
            }
            return hexString.toString()
        }

        /**
         * Any Exception from the recursive delete is swallowed, so the caller gets no sign of
         * failure.
         */
        fun deleteDirectory(directory: File) {
            try {
                AppContextHolder.deleteRecursively(directory)

            } catch (e: Exception) {
                // silently fail
            }
        }

        /**
         * Recurses through the value. Double and Float must be finite. Maps are checked by value
         * only, not by key. Iterables and object arrays are walked element by element. Primitive
         * arrays such as DoubleArray and all other types pass unchecked. A failed require throws
         * IllegalArgumentException.
         */
        fun validateFiniteNumbers(value: Any?) {
            when (value) {
                null -> Unit
                is Double ->
                    require(!value.isInfinite() && !value.isNaN())
                is Float ->
                    require(!value.isInfinite() && !value.isNaN())
                is Map<*, *> ->
                    value.values.forEach { validateFiniteNumbers(it) }
                is Iterable<*> ->
                    value.forEach { validateFiniteNumbers(it) }
                is Array<*> ->
                    value.forEach { validateFiniteNumbers(it) }
                else -> Unit
            }
        }
        /**
         * True only when every fragment is resumed and every fragment in each child manager from
         * FragmentUtils is ready too. An empty manager counts as ready, and all stops at the first
         * false.
         */
        fun areFragmentsReady(fragmentManager: FragmentManager): Boolean {
            return fragmentManager.fragments
                .all { fragment ->
                    if (!fragment.isResumed) return@all false

                    AppComponent.ensure(ActivityTracker.getInstance(), ClockHolder.getInstance()).fragmentUtils()

                    FragmentUtils.getChildFragmentManagerSafe(fragment)
                        ?.let { areFragmentsReady(it) }
                        ?: true
                }
        }
        /**
         * getInt throws JSONException for a non-numeric element, and parseFilter turns that into a
         * skip.
         */
        fun createIntFilter(op: OperatorGroup, operation: ComparisonOperator, json: JSONArray): AttributeCriterion {
            return AttributeCriterion(op, operation, IntArray(json.length()) { json.getInt(it) })
        }

        /**
         * Flattens the fragment tree into a map from fragment to simple class name, merging child
         * managers recursively. A fragment is recorded before its children are inspected, so a
         * swallowed failure there still keeps the fragment itself. A null manager gives an empty
         * map.
         */
        fun collectFragmentNames(
            fragmentManager: FragmentManager?
        ): HashMap<Fragment, String> {
            val fragmentsMap = hashMapOf<Fragment, String>()
            if (fragmentManager != null) {
                for (fragment in fragmentManager.fragments) {
                    fragmentsMap[fragment] = fragment.javaClass.simpleName
                    try {
                        AppComponent.ensure(ActivityTracker.getInstance(), ClockHolder.getInstance()).fragmentUtils()
                        if (FragmentUtils.getChildFragmentManagerSafe(fragment) != null &&
                            fragment.childFragmentManager.fragments.isNotEmpty()
                        ) {
                            fragmentsMap.putAll(
                                collectFragmentNames(fragment.childFragmentManager)
                            )
                        }
                    } catch (_: Exception) {
                    }
                }
            }
            return fragmentsMap
        }
        /**
         * Walks fragments in order, and each added fragment becomes the candidate. A fragment with
         * non-empty children replaces the candidate with the result of recursing into them, so the
         * return value is whatever the last assignment set. The manager must not be null.
         */
        fun findSelectedFragment(fragmentManager: FragmentManager?): Fragment? {
            var selectedFragment: Fragment? = null
            for (fragment in fragmentManager!!.fragments) {
                if (fragment.isAdded) {
                    selectedFragment = fragment
                }
                AppComponent.ensure(ActivityTracker.getInstance(), ClockHolder.getInstance()).fragmentUtils()
                if (FragmentUtils.getChildFragmentManagerSafe(fragment) != null &&
                    fragment.childFragmentManager.fragments.isNotEmpty()
                ) {
                    selectedFragment = findSelectedFragment(fragment.childFragmentManager)
                }
            }
            return selectedFragment
        }

        /**
         * Counts visible fragments at every depth. Children are counted even when their parent is
         * not visible.
         */
        fun countVisibleFragments(fragmentManager: FragmentManager): Int {
            var count = 0
            for (fragment in fragmentManager.fragments) {
                if (fragment.isVisible) {
                    count++
                }
                AppComponent.ensure(ActivityTracker.getInstance(), ClockHolder.getInstance()).fragmentUtils()
                val childFragmentManager = FragmentUtils.getChildFragmentManagerSafe(fragment)

                if (childFragmentManager != null)
                    count += countVisibleFragments(childFragmentManager)
            }
            return count
        }

    }
}
