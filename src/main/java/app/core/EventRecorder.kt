/*
 * Records screen tags, events, ANRs and caught exceptions to a session timeline, and also serves
 * as an HTTP callback, zip writer, Room query helper, key-value registry, dependency sorter,
 * Flutter channel endpoint and span builder. It keeps no typed state of its own. Whichever
 * constructor runs fills the four untyped fields, and each method casts them to the types it
 * expects, so a method only works on an instance built for it. For screen tags, tagScreen reserves
 * a cid, clears capture state from the previous screen, appends a screen fact and dispatches it;
 * any rejection undoes that work through rollbackScreen. The event methods check the session clock
 * and the configured limits before adding facts, and use validateParams and toJsonProperties to
 * trim properties.
 */
package app.core

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.z1_2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.google.common.collect.ImmutableList as ArrayFrozenList
import com.google.common.collect.ImmutableList as FrozenList
import androidx.collection.SimpleArrayMap as IndexedMap
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOverlay
import db.PostedTask
import androidx.room.RoomSQLiteQuery as SqlQuery
import androidx.room.EntityInsertionAdapter as SystemIdInfoAdapter
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.WorkGenerationalId as WorkId
import events.EventListener
import frames.Frame
import history.FrameHistory
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import app.session.AppComponent as ServiceLocator
import io.flutter.plugin.common.BasicMessageChannel.Reply as Callback
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.BasicMessageChannel.MessageHandler
import io.flutter.plugin.common.BinaryMessenger as Messenger
import occlusion.ViewOcclusions
import org.json.JSONException
import org.json.JSONObject
import app.delegate.DelegatingHandler
import playback.PlaybackOptions
import androidx.core.util.Pools.SimplePool as ObjectPool
import app.tasks.TaskQueue
import recording.RecordingClock
import app.recording.SessionRecorder
import settings.ScreenSettings
import app.core.ActivityTracker
import app.session.AnrRecordedEvent as AnrFact
import app.session.CaughtExceptionRecorded as CaughtExceptionFact
import app.session.CommittedResult as DispatchAccepted
import app.session.RejectedScreenTag as DispatchRejected
import tracking.DispatchResult
import app.session.SessionSettings as EventConfig
import app.core.SdkEventLogger as LogBuilder
import app.session.EventStats
import app.session.EventLogged
import app.session.FactStore as FactLog
import app.session.FailureKind
import app.session.InternalEventLogged as InternalEvent
import app.session.OcclusionDescriptor as OcclusionSpec
import app.session.OcclusionType
import tracking.RejectReason
import app.session.Failure4 as RequestError
import app.session.Listener as RequestListener
import app.session.UploadRequest as RequestSpec
import app.session.Success as RequestSuccess
import app.session.ScreenTransition as ScreenRecord
import tracking.ScreenRenameService
import app.session.ScreenTag
import app.session.ScreenTagDecision
import tracking.SessionProviders
import app.session.TagApplied as TagAccepted
import app.session.AcceptedScreenTag as TagCommit
import app.session.TimelineHandler as TagDispatcher
import app.session.RejectedScreenTag as TagRejected
import app.session.TagDispatchResult as TagResult
import app.session.ScreenTaggingCoordinator as TaggingCoordinator
import app.session.ScreenContext as TrackedScreen
import tracking.ValueProvider
import okhttp3.Call as HttpCall
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Holds four values whose meaning depends on the constructor that was used. */
class EventRecorder : HttpCallback {

    /**
     * Holds a different object for each role: the tagging coordinator, a request listener, a
     * source file, a messenger, a database, the serializer map or a text string.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds the fact log, a request tag or URL, a channel name, a container view, the dependency
     * map or a span list, depending on the constructor.
     */
    @JvmField
    var second: Any? = null

    /**
     * Holds the event config provider, a request spec, a codec, a second source file or a language
     * tag, depending on the constructor.
     */
    @JvmField
    var third: Any? = null

    /**
     * Holds the session time provider, the archive target, a task queue, the parameter parser map
     * or a URL, depending on the constructor.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Generic constructor. onFailure and onResponse read a listener, a request URL and a spec from
     * the first three slots, and putValue and attachCallback read a messenger, a channel name, a
     * codec and an optional task queue.
     */
    constructor(first: Any?, second: String?, third: Any?, fourth: Any?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Builds the recorder used by tagScreen and the record methods. The coordinator supplies the
     * environment updater and timeline handler, the fact log receives every fact, and the two
     * providers supply the event limits and the current session time.
     */
    internal constructor(
        coordinator: TaggingCoordinator,
        factLog: FactLog,
        eventConfigProvider: ValueProvider,
        sessionTimeProvider: ValueProvider,
    ) {
        first = coordinator
        second = factLog
        third = eventConfigProvider
        fourth = sessionTimeProvider
    }

    /**
     * Kind 9 creates four empty HashMaps for the register methods. Any other kind creates a pool
     * of size 10, an indexed map, a list and a set; visitDependency reads its dependency lists
     * from that map in second.
     */
    constructor(kind: Int) {
        when (kind) {
            9 -> {
                first = HashMap<Any, Any>()
                second = HashMap<Any, Any>()
                third = HashMap<Any, Any>()
                fourth = HashMap<Any, Any>()
            }
            else -> {
                first = ObjectPool<Any>(10)
                second = IndexedMap<Any, Any>(0)
                third = ArrayList<Any>()
                fourth = HashSet<Any>()
            }
        }
    }

    /**
     * Copies each of the registry's four maps into a new HashMap, so registering here does not
     * change the registry's maps; the keys and values themselves are shared.
     */
    constructor(registry: com.google.crypto.tink.internal.t_2) {
        first = HashMap(registry.a)
        second = HashMap(registry.b)
        third = HashMap(registry.c)
        fourth = HashMap(registry.d)
    }

    /**
     * Takes a frozen copy of items, or an empty list when items is null, so later changes to the
     * caller's list are not seen.
     */
    constructor(items: ArrayFrozenList<*>?, logger: LogBuilder, options: PlaybackOptions, listener: EventListener) {
        first = if (items != null) FrozenList.copyOf(items) else FrozenList.of<Any?>()
        second = logger
        third = options
        fourth = listener
    }

    /**
     * Leaves all four fields null; callers must assign them directly before calling any method
     * that casts them.
     */
    constructor()

    companion object {
        /** UTF-8 byte length of [value], not its UTF-16 [String.length]. */
        @JvmStatic
        fun utf8Length(value: String): Int =
            value.toByteArray(StandardCharsets.UTF_8).size

        /**
         * Copies [properties] into a JSON object as strings, skipping entries past the
         * property limit or longer than the length limit.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonProperties(properties: Map<*, *>?, config: EventConfig): JSONObject {
            // A null map yields an empty object. Values go through toString, so a null value is
            // stored as the text "null", unlike validateParams, which stores "".
            val json = JSONObject()
            if (properties != null) {
                val maxCount = config.maxProperties
                val maxLength = config.maxLength
                // When there are too many properties, only the overload note is returned and none
                // of the properties are kept.
                if (properties.size > maxCount) {
                    json.put(
                        "_UXCam_Overload",
                        "Too many properties in this event: ${properties.size}. Limit is $maxCount."
                    )
                    return json
                }
                // The count also advances for entries that are skipped, so it tracks position in
                // the map rather than the number of entries kept.
                var count = 0
                for ((key, value) in properties) {
                    if (count < maxCount &&
                        utf8Length(key.toString()) <= maxLength &&
                        utf8Length(value.toString()) <= maxLength
                    ) {
                        // Duplicate string forms of keys overwrite each other; the entry visited
                        // last wins.
                        json.put(key.toString(), value.toString())
                    }
                    count++
                }
            }
            return json
        }

        // Writes file as one entry named only by its file name, so two files with the same name
        // cannot go into one stream. The caller owns the stream and must close it.
        @JvmStatic
        @Throws(IOException::class)
        fun addFileToZip(zos: ZipOutputStream, file: File) {
            zos.putNextEntry(ZipEntry(file.name))
            // Copies in 16 KiB chunks; read returns -1 at end of file, and only the bytes actually
            // read are written.
            val buffer = ByteArray(16_384)
            file.inputStream().use { fis ->
                var len: Int
                while (fis.read(buffer, 0, 16_384).also { len = it } != -1) {
                    zos.write(buffer, 0, len)
                }
            }
            zos.closeEntry()
        }

        /**
         * Validates and limits event parameters.
         *
         * Null keys are skipped and null values become empty strings. Entries past the
         * property limit, or whose key or value exceeds the length limit, are dropped and
         * counted in [EventStats]. When the map has too many entries altogether, only an
         * `_UXCam_Overload` note is returned.
         */
        @JvmStatic
        fun validateParams(
            params: Map<*, *>?,
            config: EventConfig,
        ): HashMap<Any, Any>? {
            // A null map returns null rather than an empty map, so callers can tell that no
            // parameters were given.
            if (params == null) return null

            val maxCount = config.maxProperties
            val maxLength = config.maxLength
            val out = HashMap<Any, Any>()

            // Example: with a limit of 3, a map of 5 entries returns only the note "Too many
            // properties in this event: 5. Limit is 3." and bumps the overload counter.
            if (params.size > maxCount) {
                val overload =
                    "Too many properties in this event: ${params.size}. Limit is $maxCount."
                out["_UXCam_Overload"] = overload
                logVerbose(Verbose.LogTag.DEFAULT, Verbose.LogLevel.INFO) { overload }
                EventStats.instance().overloadCount.incrementAndGet()
                return out
            }

            // Drops advance the count as well, so the limit applies to entries seen, not entries
            // kept. Null keys skip before the count and do not count.
            var count = 0
            for ((keyAny, valueRaw) in params) {
                val key = keyAny ?: continue
                // Example: {"a": null} stores "a" -> "". A null key is left out entirely.
                val value = valueRaw ?: ""

                if (count >= maxCount) {
                    logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.WARNING) {
                        "ParameterValidation [$key : $value] dropped \u2014 param limit exceeded"
                    }
                    EventStats.instance().recordParameterDrop("limit")
                    count++
                    continue
                }

                // Lengths are measured in UTF-8 bytes. With a limit of 4, "ééé" has 3 characters
                // but 6 bytes and is dropped.
                if (utf8Length(key.toString()) > maxLength) {
                    logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.WARNING) {
                        "ParameterValidation [$key : $value] dropped \u2014 key too large"
                    }
                    EventStats.instance().recordParameterDrop("key_too_large")
                    count++
                    continue
                }

                if (utf8Length(value.toString()) > maxLength) {
                    logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.WARNING) {
                        "ParameterValidation [$key : $value] dropped \u2014 value too large"
                    }
                    EventStats.instance().recordParameterDrop("value_too_large")
                    count++
                    continue
                }

                // Keys are stored by their string form, while values keep their original object
                // type.
                out[key.toString()] = value
                count++
            }
            return out
        }

        // Because this is inline with a lambda, the message string is only built when both verbose
        // and debug logging are enabled. Errors from the logger are printed, not thrown.
        private inline fun logVerbose(
            tag: Verbose.LogTag,
            level: Verbose.LogLevel,
            message: () -> String,
        ) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(message(), level, tag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Creates the shared Components instance on the first call and returns the same one
        // afterwards.
        private fun components(): Components {
            if (Components.instance == null) {
                Components.instance = Components()
            }
            return Components.instance!!
        }
    }

    /** Current session time from the provider held in [fourth]. */
    fun getSessionTime(): Long = ((fourth as ValueProvider).invoke() as Number).toLong()

    /**
     * Zips the files in [first], [third] and, if present, [second] into the file in [fourth],
     * writing a temporary file first and copying it over when the rename fails.
     */
    @Throws(IOException::class)
    fun writeArchive() {
        // The temporary file sits next to the target, so the rename normally stays within one
        // directory.
        val target = fourth as File
        val tmp = File(target.parentFile, "${target.name}.tmp")

        // Entries go in the order first, third, then second when it is present. Syncing the
        // descriptor pushes the bytes to storage before the rename; a failed sync is ignored.
        FileOutputStream(tmp).use { fos ->
            ZipOutputStream(fos).use { zos ->
                addFileToZip(zos, first as File)
                addFileToZip(zos, third as File)
                (second as File?)?.let { addFileToZip(zos, it) }
                zos.flush()
                try {
                    fos.fd.sync()
                } catch (e: Throwable) {
                }
            }
        }

        // If the rename fails, the temporary file's bytes are copied over the target and synced,
        // and only then is the temporary file deleted.
        if (!tmp.renameTo(target)) {
            tmp.inputStream().use { input ->
                target.outputStream().use { out ->
                    input.copyTo(out, 16_384)
                    out.flush()
                    try {
                        out.fd.sync()
                    } catch (e: Throwable) {
                    }
                }
            }
            tmp.delete()
        }
    }

    /**
     * Undoes a reserved cid after a rejected tag. It restores the earlier screen snapshot, clears
     * the transition start, drops the cached tag and the lease for cid, returns the cid to the
     * counter when possible, then re-announces the latest known screen. Each step catches its own
     * exceptions so later steps still run.
     */
    fun rollbackScreen(cid: Long, trackerStarted: Boolean) {
        // The fact log and handler come from the environment updater's fields, not from this
        // recorder's own second slot.
        val recorder = (first as TaggingCoordinator).environmentUpdater
        val handler = recorder.second as DelegatingHandler?
        val factLog = recorder.first as FactLog
        // Without a pipeline, the tracker and cache steps are skipped, but the lease removal and
        // counter steps still run.
        val pipeline = handler?.tagPipeline()
        if (pipeline != null) {
            try {
                val tracker = pipeline.screenTracker
                if (tracker != null) {
                    @Suppress("UNCHECKED_CAST")
                    val current = tracker.currentSnapshot as AtomicReference<Any?>
                    val currentScreen = current.get() as TrackedScreen?
                    val previousScreen = (tracker.stableSnapshot as AtomicReference<*>).get() as TrackedScreen?
                    if (currentScreen != null && !currentScreen.primaryScreen.isComplete && previousScreen != null) {
                        // Restore the previous screen unless another thread already replaced the current one.
                        while (!current.compareAndSet(currentScreen, previousScreen) && current.get() === currentScreen) {
                        }
                    }
                    (tracker.transitionStartNs as AtomicLong).set(-1L)
                }
            } catch (e: Exception) {
            }
        }
        // Removes any tag cached for this cid so a later lookup cannot find a rejected screen.
        if (pipeline != null) {
            try {
                pipeline.tagCache?.byCid?.remove(cid)
            } catch (e: Exception) {
            }
        }
        try {
            factLog.removeLease(cid)
        } catch (e: Exception) {
        }
        // Example: if cid 7 was reserved, the counter is 8 and is set back to 7. If another tag
        // already took 8, the counter is 9 and stays there, leaving 7 unused.
        if (!trackerStarted) {
            // Give the reserved cid back if no newer one has been taken.
            factLog.idCounter.compareAndSet(cid + 1, cid)
        }
        // The label and epoch are read after the lease is removed, so the tracker is told about
        // the newest screen that is still recorded.
        val screenName = factLog.getLatestLabel()
        val latestCid = factLog.getLatestEpoch()
        try {
            (components().activityTracker as ActivityTracker)
                .notifyScreen(screenName, null, latestCid, true, null, null)
        } catch (e: Exception) {
        }
    }

    /**
     * Tags the screen of [decision] for [activity]: reserves a cid, resets capture state,
     * records the screen in the fact log and dispatches it. Rejected tags are rolled back.
     */
    internal fun tagScreen(
        decision: ScreenTagDecision,
        activity: Activity,
        activityName: String?,
    ): TagResult {
        // Copies the decision into a tag so the rejection checks and the dispatch see one
        // consistent name and set of flags.
        val tag = ScreenTag(
            name = decision.screenName,
            isUserTagged = decision.isManual,
            isFragment = decision.isFragment,
            tagger = decision.tagger,
        )

        val recorder = (first as TaggingCoordinator).environmentUpdater
        (recorder.second as DelegatingHandler?)?.tagPipeline()
        RecordingClock.mark()

        // The cid is reserved before any check, so every path that rejects the tag afterwards must
        // call rollbackScreen to give it back.
        val cid = (second as FactLog).idCounter.getAndIncrement()

        // Collects screen views and occlusion regions from the activity's root view. The result is
        // null when both are empty or when collection throws.
        val occlusions: ViewOcclusions? = try {
            val components = components()
            val screens = (components.screenRegistry as z1_2).k()
            val registry = components.occlusionRegistry()
            registry.collect(SessionRecorder.rootOf(activity))
            val regions = registry.regions()
            if (!screens.isEmpty() || !regions.isEmpty()) ViewOcclusions(screens, regions) else null
        } catch (e: Exception) {
            null
        }

        val screenName = tag.name
        // Announces the new screen before the tag is accepted: no cid and a false flag, while the
        // post-acceptance call passes the cid and true.
        try {
            (components().activityTracker as ActivityTracker)
                .notifyScreen(screenName, activityName, null, false, occlusions, null)
        } catch (e: Exception) {
        }

        // True when the handler provides a tag pipeline, even if that pipeline has no screen
        // tracker; false if anything throws. rollbackScreen only returns the cid to the counter
        // when this is false.
        val trackerStarted = try {
            (recorder.second as DelegatingHandler?)?.tagPipeline()?.screenTracker
                ?.onScreenTransitionStart(cid, activityName ?: "unknown", screenName)
            (recorder.second as DelegatingHandler?)?.tagPipeline() != null
        } catch (e: Exception) {
            false
        }

        // Clear collected occlusions, screen views and buffered frames from the previous screen.
        try {
            components().occlusionRegistry().clear(activity)
            val screenRegistry = components().screenRegistry as z1_2
            // The weak maps are cleared directly only on the main thread; on other threads a task
            // is posted to the Handler held by the registry instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                (screenRegistry.v as WeakHashMap<*, *>).clear()
                (screenRegistry.w as WeakHashMap<*, *>).clear()
            } else {
                (screenRegistry.d as Handler).post(PostedTask(28, screenRegistry))
            }
            // After the buffer is reset, its history slots are nulled and its count set to 0 while
            // holding the history's lock, so a reader never sees a count that does not match the
            // slots.
            val services = ServiceLocator.getInstance()
            services.captureModule().frameBuffer()?.reset()
            val buffer = services.captureModule().frameBuffer()
            if (buffer != null) {
                val history = buffer.history as FrameHistory
                synchronized(history) {
                    @Suppress("UNCHECKED_CAST")
                    val frames = history.slots as Array<Frame?>
                    frames.fill(null, 0, frames.size)
                    history.count = 0
                }
            }
        } catch (e: Exception) {
        }

        // Blur specs carry a radius and overlay specs carry a colour. Any other occlusion yields
        // no spec, and then the record's last flag is false.
        val occlusion = DispatchResult.occlusionFor(tag.name)
        val occlusionSpec = when (occlusion) {
            is UXCamBlur -> OcclusionSpec(
                OcclusionType.BLUR,
                blurRadius = occlusion.blurRadius,
                withoutGesture = occlusion.isWithoutGesture,
            )
            is UXCamOverlay -> OcclusionSpec(
                OcclusionType.OVERLAY,
                color = occlusion.color,
                withoutGesture = occlusion.isWithoutGesture,
            )
            else -> null
        }

        val record = ScreenRecord(
            cid,
            tag.name,
            decision.sessionRelativeTimeUs,
            tag.isUserTagged,
            tag.tagger,
            occlusionSpec,
            occlusionSpec != null && occlusionSpec.withoutGesture,
        )
        // All checks and the fact append happen under the fact log's lock, so two tags cannot both
        // pass the duplicate check against the same last lease. A return inside the block leaves
        // tagScreen and releases the lock.
        val factLog = second as FactLog
        val acceptedName = synchronized(factLog) {
            // A name made of only whitespace counts as blank.
            if (tag.name.isBlank()) {
                rollbackScreen(cid, trackerStarted)
                return TagResult(TagRejected(RejectReason.BLANK_NAME), null, false)
            }

            // Only the newest lease is compared, so re-tagging the same name right after itself is
            // rejected, while A, B, A is accepted.
            val lastName = factLog.getSortedLeases().lastOrNull()?.screenName
            if (lastName == tag.name) {
                rollbackScreen(cid, trackerStarted)
                // An automatic activity tag (neither manual nor fragment) gets DUPLICATE_ACTIVITY;
                // a manual or fragment tag gets DUPLICATE_NAME_RECENT.
                val scope = if (!decision.isManual && !decision.isFragment) RejectReason.DUPLICATE_ACTIVITY
                    else RejectReason.DUPLICATE_NAME_RECENT
                return TagResult(TagRejected(scope), null, false)
            }

            // The fact is added before dispatch, so a dispatch rejection must remove the lease for
            // cid from this log as well as roll back.
            factLog.addFact(record)
            DispatchResult.thresholds().onTimelineFact("screen_transition_threshold")

            // On acceptance, the handler's returned name becomes acceptedName and may differ from
            // the requested tag name.
            when (val dispatch = (first as TaggingCoordinator).timelineHandler.applyScreenTag(tag, activity)) {
                is DispatchAccepted -> dispatch.screenName
                is DispatchRejected -> {
                    factLog.removeLease(cid)
                    rollbackScreen(cid, trackerStarted)
                    // Dispatch reason 0 maps to BLANK_NAME and 1 to TIMELINE_REJECTED; any other
                    // value throws instead of returning a result.
                    val scope = when (dispatch.reason.ordinal) {
                        0 -> RejectReason.BLANK_NAME
                        1 -> RejectReason.TIMELINE_REJECTED
                        else -> throw NoWhenBranchMatchedException()
                    }
                    return TagResult(TagRejected(scope), null, false)
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        // Checked after the lock is released. If another tag recorded a newer cid in between, this
        // one is no longer the latest and gets no commit.
        val acceptedLiveAtSend = factLog.getLatestEpoch() == cid

        val acceptedTag = ScreenTag(acceptedName, tag.isUserTagged, tag.screenTagType, tag.isFragment, tag.tagger)
        val recorderLog = recorder.first as FactLog
        // When the updater's log already holds a newer cid, this tag is stale. A diagnostic is
        // sent, and the tracker and activity tracker are not told about it.
        if (recorderLog.getLatestEpoch() != cid) {
            val logger = recorder.third as LogBuilder
            logger.setEventName("ScreenEnvironmentUpdater::onScreenAccepted()")
            logger.put(
                "reason",
                "Stale tag commit for cid=$cid; latest=${recorderLog.getLatestEpoch()} name=$acceptedName"
            )
            logger.send(4)
        } else {
            try {
                (recorder.second as DelegatingHandler?)?.tagPipeline()?.screenTracker
                    ?.onScreenChanged(acceptedTag, activity, cid)
            } catch (e: Exception) {
            }
            val originalName: String? = try {
                var service = ScreenRenameService.instance
                // Double-checked creation: the instance is read again under the class lock so only
                // one service is created and published even when several threads get here at once.
                if (service == null) {
                    synchronized(ScreenRenameService::class.java) {
                        service = ScreenRenameService.instance
                        if (service == null) {
                            val components = components()
                            if (ScreenSettings.instance == null) {
                                ScreenSettings.instance = ScreenSettings()
                            }
                            service = ScreenRenameService(components, ScreenSettings.instance!!)
                            ScreenRenameService.instance = service
                        }
                    }
                }
                // Looks up the name the screen had before any rename, keyed by the accepted name;
                // the result is null when the screen was never renamed.
                val renames = service!!.renames()
                (renames.originalNames as LinkedHashMap<*, *>)[acceptedTag.name] as String?
            } catch (e: Exception) {
                null
            }
            try {
                (components().activityTracker as ActivityTracker)
                    .notifyScreen(acceptedTag.name, activityName, cid, true, null, originalName)
            } catch (e: Exception) {
            }
        }

        // The commit is built only for a tag that was still the latest; the result's third value
        // is true when it was superseded.
        val commit = if (acceptedLiveAtSend) {
            TagCommit(
                acceptedName,
                cid,
                decision.activityId,
                decision.epoch,
                decision.isManual,
                decision.isFragment,
                decision.tagger,
            )
        } else {
            null
        }
        return TagResult(TagAccepted(acceptedName), commit, !acceptedLiveAtSend)
    }

    /**
     * Adds an internal event with negative timestamps clamped to 0. The activity is the given
     * name, otherwise a non-empty String stored under "activity" in params, otherwise null.
     */
    fun logEvent(name: String, timestampUs: Long, params: HashMap<String, Any>, activityName: String?) {
        // The log prints seconds. 1_500_000 µs shows as 1.5, and a negative timestamp shows
        // as 0.0.
        logVerbose(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) {
            "internal event: ${timestampUs.coerceAtLeast(0L) / 1_000_000.0} params: $params"
        }
        @Suppress("UNCHECKED_CAST")
        (second as FactLog).addFact(
            InternalEvent(
                name = name,
                rawSessionTimeUs = timestampUs.coerceAtLeast(0L),
                params = params as HashMap<String, Any?>,
                explicitActivity = activityName
                    ?: (params["activity"] as? String)?.takeIf { it.isNotEmpty() },
            )
        )
    }

    /**
     * Records a custom event with its parameters checked by [validateParams]. A null name, no
     * session, the event limit reached or a name over 255 bytes records nothing; each outcome is
     * counted in [EventStats].
     */
    fun recordEvent(name: String?, params: Map<*, *>?) {
        // Only the first failing check is counted. Example: a null name with no session running
        // increments only nullEvents.
        val stats = EventStats.instance()
        val config = (third as ValueProvider).config.eventConfig
        val factLog = second as FactLog
        val rejected = when {
            name == null -> stats.nullEvents
            !(SessionProviders.sessionClockStarted.invoke() as Boolean) -> stats.noSession
            // The limit counts logged-event facts already in the log, so once it is reached every
            // later custom event is rejected for the rest of that log.
            factLog.eventLoggedFacts.size >= config.maxEvents -> stats.limitExceeded
            utf8Length(name) > 255 -> stats.nameTooLarge
            else -> null
        }
        if (rejected != null) {
            rejected.incrementAndGet()
            return
        }
        // The timestamp is read when the fact is added, so it is the session time of the call, not
        // of when the event happened.
        @Suppress("UNCHECKED_CAST")
        factLog.addFact(EventLogged(name!!, getSessionTime(), validateParams(params, config) as HashMap<String, Any>?))
        stats.eventsSuccessfullyAdded.incrementAndGet()
    }

    /**
     * Stores the ANR as an internal event named "ANR" through logEvent, unlike recordAnr, which
     * stores a dedicated ANR fact.
     */
    fun recordAnrEvent(activityName: String?, params: HashMap<String, Any>) {
        if (!(SessionProviders.sessionClockStarted.invoke() as Boolean)) {
            logVerbose(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) {
                "logInternalEvent: no session being recorded \u2014 'ANR' will be ignored"
            }
            return
        }
        logEvent("ANR", getSessionTime(), params, activityName)
    }

    /**
     * Transport failures have no status code, are always marked as worth retrying, and fall back
     * to "Network error" when the exception has no message.
     */
    @Override
    override fun onFailure(call: HttpCall, e: IOException) {
        (first as RequestListener).onFailure(
            RequestError(
                null,
                e.message ?: "Network error",
                FailureKind.NETWORK,
                true,
                e,
                requestUrl = second as String?,
            )
        )
    }

    /**
     * Records an ANR to the session timeline; ignored while no session is being recorded.
     */
    fun recordAnr(payload: JSONObject) {
        if (!(SessionProviders.sessionClockStarted.invoke() as Boolean)) {
            logVerbose(Verbose.LogTag.DEFAULT, Verbose.LogLevel.DEBUG) {
                "recordAnr: no session being recorded \u2014 ANR will be ignored"
            }
            return
        }
        // The time is taken before the payload is copied. The round trip through a string detaches
        // the stored fact from later changes to the caller's object, and falls back to the
        // original on a parse error.
        val timestamp = getSessionTime()
        val copied = try {
            JSONObject(payload.toString())
        } catch (e: JSONException) {
            payload
        }
        (second as FactLog).addFact(AnrFact(timestamp, copied))
        DispatchResult.thresholds().onTimelineFact("anr_threshold")
    }

    /**
     * Records a caught exception to the session timeline; ignored while no session is
     * being recorded. Properties are left out when the event limit is reached or the
     * name is longer than 255 bytes.
     */
    fun recordCaughtException(
        result: JSONObject,
        name: String?,
        params: Map<*, *>?,
    ) {
        // A null name returns silently; no log message is written and nothing is counted.
        if (name == null) return

        if (!(SessionProviders.sessionClockStarted.invoke() as Boolean)) {
            logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.DEBUG) {
                "recordCaughtException: no session being recorded \u2014 '$name' will be ignored"
            }
            return
        }

        val config = (third as ValueProvider).config.eventConfig
        val factLog = second as FactLog
        // Reaching the event limit or having an over-long name only empties the properties; the
        // exception fact itself is still recorded.
        val json = if (factLog.eventLoggedFacts.size >= config.maxEvents) {
            logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.DEBUG) {
                "caughtException [$name] properties skipped \u2014 event limit exceeded"
            }
            JSONObject()
        } else if (utf8Length(name) > 255) {
            logVerbose(Verbose.LogTag.EVENT, Verbose.LogLevel.DEBUG) {
                "caughtException $name properties skipped \u2014 name too large"
            }
            JSONObject()
        } else {
            try {
                toJsonProperties(params, config)
            } catch (e: JSONException) {
                JSONObject()
            }
        }
        // The fields are written into the caller's result object itself; only the stored fact is a
        // detached copy.
        result.let { copy ->
            try {
                val timestamp = getSessionTime()
                // An empty name leaves any existing "name" field in result untouched.
                if (name.isNotEmpty()) {
                    copy.put("name", name)
                }
                copy.put("properties", json)
                copy.put("screen", factLog.getLatestLabel())
                // `timeStamp` is wall-clock milliseconds. `timeline` is session time converted
                // from microseconds to seconds, so 2_500_000 µs becomes 2.5.
                copy.put("timeStamp", System.currentTimeMillis())
                copy.put("timeline", timestamp.coerceAtLeast(0L).toDouble() / 1_000_000.0)
                val safeCopy = try {
                    JSONObject(copy.toString())
                } catch (e: JSONException) {
                    copy
                }
                factLog.addFact(CaughtExceptionFact(timestamp, safeCopy))
                DispatchResult.thresholds().onTimelineFact("caught_exception_threshold")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds styled text from the string in first. Returns null when there is no text. Per-range
     * spans come from second; a URL in fourth and a language tag in third each cover the whole
     * text.
     */
    fun buildStyledText(): SpannableString? {
        val source = first as String? ?: return null
        val out = SpannableString(source)

        // Attribute type 0 becomes a verbatim TTS span, type 1 a locale span.
        @Suppress("UNCHECKED_CAST")
        (second as List<io.flutter.view.k_2>?)?.forEach { span ->
            when ((span.c as Enum<*>).ordinal) {
                0 -> out.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>(TtsSpan.TYPE_VERBATIM).build(),
                    span.a,
                    span.b,
                    0,
                )

                1 -> {
                    // Only spans of type 1 are cast this way, so every type-1 span must be that
                    // subtype.
                    val lang = (span as io.flutter.view.i_2).d
                    out.setSpan(LocaleSpan(Locale.forLanguageTag(lang)), span.a, span.b, 0)
                }
            }
        }

        (fourth as String?)?.takeIf { it.isNotEmpty() }?.let { url ->
            out.setSpan(URLSpan(url), 0, source.length, 0)
        }

        (third as String?)?.takeIf { it.isNotEmpty() }?.let { languageTag ->
            out.setSpan(LocaleSpan(Locale.forLanguageTag(languageTag)), 0, source.length, 0)
        }

        return out
    }

    /** Depth-first visit that appends [work] after its dependencies; fails on cycles. */
    fun visitDependency(work: Any?, result: ArrayList<Any?>, visited: HashSet<Any?>) {
        // Items already placed are skipped, so shared dependencies appear once. Example: with A->B
        // and B->C, visiting A yields [C, B, A].
        if (result.contains(work)) return
        // visited holds only the current path, because items are removed on the way out, so
        // meeting an item on it means a cycle such as A->B->A.
        if (visited.contains(work)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visited.add(work)
        @Suppress("UNCHECKED_CAST")
        val dependencies = (second as IndexedMap<Any?, Any?>).get(work) as ArrayList<*>?
        if (dependencies != null) {
            val size = dependencies.size
            for (index in 0 until size) {
                visitDependency(dependencies[index], result, visited)
            }
        }
        visited.remove(work)
        result.add(work)
    }

    /**
     * Returns the SystemIdInfo row for this work id and generation, or null when no row matches.
     * Only the first row is read.
     */
    fun getSystemIdInfo(id: WorkId): SystemIdInfo? {
        val workSpecId = id.workSpecId
        val generation = id.generation
        val database: WorkDatabase = first as WorkDatabase_Impl
        // Binding positions start at 1: 1 is the work spec id and 2 is the generation.
        val params = SqlQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        if (workSpecId == null) {
            params.bindNull(1)
        } else {
            params.bindString(1, workSpecId)
        }
        params.bindLong(2, generation.toLong())
        // Fails if called inside a suspending transaction, which is not allowed with this blocking
        // query.
        database.assertNotSuspendingTransaction()
        val cursor = query(database, params, false, null)
        try {
            val workSpecIdIndex = getColumnIndexOrThrow(cursor, "work_spec_id")
            val generationIndex = getColumnIndexOrThrow(cursor, "generation")
            val systemIdIndex = getColumnIndexOrThrow(cursor, "system_id")
            val obj = if (cursor.moveToFirst()) {
                SystemIdInfo(
                    (if (cursor.isNull(workSpecIdIndex)) null else cursor.getString(workSpecIdIndex))!!,
                    cursor.getInt(generationIndex),
                    cursor.getInt(systemIdIndex),
                )
            } else null
            return obj
        } finally {
            // The cursor is closed and the query released even when reading a column throws.
            cursor.close()
            params.release()
        }
    }

    fun insertSystemIdInfo(info: SystemIdInfo) {
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        // The insert commits only when setTransactionSuccessful is reached; an exception skips it,
        // so endTransaction rolls the insert back.
        database.beginTransaction()
        try {
            @Suppress("UNCHECKED_CAST")
            (second as SystemIdInfoAdapter<SystemIdInfo>).insert(info)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Registrations are keyed by the parser's value, so registering an equal parser again does
     * nothing and a different one for the same key fails. Equality is checked both ways.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: com.google.crypto.tink.internal.c_2<*>) {
        val key = com.google.crypto.tink.internal.r_2(
            com.google.crypto.tink.internal.p_2::class.java,
            parser.a,
        )
        @Suppress("UNCHECKED_CAST")
        val parsers = second as HashMap<Any, Any>
        if (parsers.containsKey(key)) {
            val existing = parsers[key] as com.google.crypto.tink.internal.c_2<*>
            if (existing != parser || parser != existing)
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
        } else {
            parsers[key] = parser
        }
    }

    /**
     * Stores serializers in first under a key built from the serializer; a repeat registration
     * must be equal both ways or it throws.
     */
    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: com.google.crypto.tink.internal.e_2<*>) {
        val key = com.google.crypto.tink.internal.s_2(
            serializer.a,
            com.google.crypto.tink.internal.p_2::class.java,
        )
        @Suppress("UNCHECKED_CAST")
        val serializers = first as HashMap<Any, Any>
        if (serializers.containsKey(key)) {
            val existing = serializers[key] as com.google.crypto.tink.internal.e_2<*>
            if (existing != serializer || serializer != existing)
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $key")
        } else {
            serializers[key] = serializer
        }
    }

    /**
     * Stores parameter parsers in fourth, following the same duplicate rule as registerParser.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParameterParser(parser: com.google.crypto.tink.internal.k_2<*>) {
        val key = com.google.crypto.tink.internal.r_2(
            com.google.crypto.tink.internal.q_2::class.java,
            parser.a,
        )
        @Suppress("UNCHECKED_CAST")
        val parsers = fourth as HashMap<Any, Any>
        if (parsers.containsKey(key)) {
            val existing = parsers[key] as com.google.crypto.tink.internal.k_2<*>
            if (existing != parser || parser != existing)
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
        } else {
            parsers[key] = parser
        }
    }

    /**
     * Stores parameter serializers in third, following the same duplicate rule as
     * registerSerializer.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParameterSerializer(serializer: com.google.crypto.tink.internal.l_2<*>) {
        val key = com.google.crypto.tink.internal.s_2(
            serializer.a,
            com.google.crypto.tink.internal.q_2::class.java,
        )
        @Suppress("UNCHECKED_CAST")
        val serializers = third as HashMap<Any, Any>
        if (serializers.containsKey(key)) {
            val existing = serializers[key] as com.google.crypto.tink.internal.l_2<*>
            if (existing != serializer || serializer != existing)
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $key")
        } else {
            serializers[key] = serializer
        }
    }

    /**
     * Encodes message with the codec in third and sends it on the channel named in second. With a
     * null callback the message is sent with no reply handler.
     */
    fun putValue(message: Any?, callback: Callback<Any?>?) {
        @Suppress("UNCHECKED_CAST")
        (first as Messenger).send(
            second as String,
            (third as MessageCodec<Any?>).encodeMessage(message),
            if (callback == null) null else Messenger.BinaryReply { callback.reply(it) },
        )
    }

    /**
     * The drawable becomes the background of the ViewGroup in second, and its padding replaces the
     * container's.
     */
    fun applyBackground(drawable: Drawable) {
        val container: View = second as ViewGroup
        @Suppress("DEPRECATION")
        container.setBackgroundDrawable(drawable)
        // Use the drawable's own padding as the container's padding.
        val pad = Rect()
        // A drawable that reports no padding leaves the Rect at zero, which clears any padding the
        // container had.
        drawable.getPadding(pad)
        container.setPadding(pad.left, pad.top, pad.right, pad.bottom)
    }

    fun attachCallback(callback: MessageHandler<Any?>?) {
        val ch = second as String
        val mgr = first as Messenger
        val deferred = fourth as TaskQueue?
        if (deferred != null) {
            // With a task queue in fourth, incoming messages run on that queue; a null callback
            // removes the channel's handler.
            mgr.setMessageHandler(ch, callback?.let { AppInfo(this, it) }, deferred)
            return
        }
        mgr.setMessageHandler(ch, callback?.let { AppInfo(this, it) })
    }

    /**
     * Reports a response to the listener as success or a classified failure. The response is
     * closed by use on every path.
     */
    @Override
    override fun onResponse(call: HttpCall, response: HttpResponse) {
        val successful = response.isSuccessful
        val statusCode = response.code
        val spec = third as RequestSpec
        val listener = first as RequestListener
        val requestTag = second as String?
        response.use { resp ->
            val expected = spec.expectedSuccessCode
            // When the spec names a code, only that exact code counts as success. Example:
            // expecting 201 but getting 200 is a failure even though 200 is successful.
            var matched = expected != null && statusCode == expected.toInt()
            if (expected == null) {
                matched = successful
            }

            val headers = resp.headers
            // Headers are copied into a plain map so they can be used after the response is
            // closed; repeated headers keep only the value get returns.
            val headerCopy = headers.names().associateWith { headers.get(it) ?: "" }

            if (matched) {
                listener.onSuccess(
                    RequestSuccess(statusCode, resp.header("ETag"), headerCopy)
                )
            } else {
                val responseBody = resp.body?.string()
                // Example: a 200 against an expected 201 is VALIDATION, 503 is SERVER, 404 is
                // CLIENT, and a 3xx reaching here is UNKNOWN.
                val kind = when {
                    expected != null && successful -> FailureKind.VALIDATION
                    statusCode >= 500 -> FailureKind.SERVER
                    statusCode in 400..499 -> FailureKind.CLIENT
                    else -> FailureKind.UNKNOWN
                }
                // A blank status message falls back to text such as "HTTP 502".
                val errMessage = resp.message.takeUnless { it.isBlank() }
                    ?: "HTTP $statusCode"
                // Server errors and 429 are marked worth retrying; other client errors and
                // validation failures are not.
                val retryWorthy = kind == FailureKind.SERVER || statusCode == 429
                listener.onFailure(
                    RequestError(
                        statusCode,
                        errMessage,
                        kind,
                        retryWorthy,
                        responseBody = responseBody,
                        responseHeaders = headerCopy,
                        requestUrl = requestTag,
                    )
                )
            }
        }
    }
}
