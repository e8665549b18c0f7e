/*
 * Puts many unrelated callbacks into one class. Each interface method casts first and second to
 * the types it expects, so an instance must only be used through the method it was built for, or
 * the casts fail. Some methods branch again on kind: track info building, log text, component
 * resolution and database tasks. Others ignore kind. The work includes file-ready notice, media
 * event dispatch, batched event loading with SQLite metadata, video track scoring, stopping a
 * screen-video controller behind a latch, platform-value lookup, event deletion and drop
 * recording, guarded analytics start-up, Flutter API replies, and Boolean channel replies for a
 * task.
 */
package app.pinput

import android.content.Context
import android.content.IntentSender
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.os.Build
import android.os.Trace
import android.util.Log
import com.google.android.gms.common.api.ResolvableApiException as ResolvableException
import app.session.FailureResult
import app.session.RecordingAnchor
import app.session.RecordingHelper
import app.session.RecordingSession
import app.session.ScreenVideoController
import app.session.SessionContext2
import app.session.SessionEvent2
import app.session.SessionSummary as SessionState2
import app.session.StopAnchor
import app.session.VideoControllerCallback
import app.session.VideoRecoveryState
import channels.ChannelErrors
import io.flutter.plugin.common.BasicMessageChannel.Reply as MessageReply
import com.google.common.collect.ImmutableList as FrozenList
import com.google.common.collect.ImmutableList as ListFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.uxcam.UXCam
import com.uxcam.screenaction.log.LogMessage
import com.uxcam.screenaction.log.Verbose
import androidx.media3.common.util.Util as MathUtil
import androidx.media3.common.util.Consumer as ValueConsumer
import componentfactory.Component
import componentfactory.ComponentFactory
import componentlookup.ComponentLookup
import dispatcher.EventDispatcher
import dropreason.DropReason
import eventstore.DatabaseFunction
import eventstore.EventStore
import eventstore.MetadataEntry
import eventstore.PersistedEvent
import com.facebook.appevents.internal.FileDownloadTask.Callback as FileReadyListener
import com.facebook.appevents.ml.Model as FileSource
import filetask.FileTask
import flutter.channel.ChannelResult
import flutterapi.ApiResponse
import flutterapi.FlutterApiError
import flutterapi.ReplyCallback
import guard.GuardedWork
import jobs.AppIdTask
import app.lifecycle.ErrorLogMessage
import mediaevents.MediaEventListener
import mediaload.LoadData
import platforminfo.LibraryVersion
import com.google.android.datatransport.Priority as EventPriority
import app.recovery.RecoveryResult
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield
import sdk.FeatureSettings
import com.facebook.FacebookSdk as SdkCore
import settings.AppSettings
import support.FeatureInitializer
import trackselection.LanguageTrackInfo
import trackselection.SelectionParameters
import trackselection.TrackInfoFactory
import trackselection.VideoTrackInfo
import androidx.media3.common.TrackGroup
import com.google.android.datatransport.runtime.TransportContext as EventContext
import uploader.EventUploader
import useragent.ValueExtractor
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch

// kind selects which captured callback this instance stands for; first and second are its captured values.
class TaggedHandler(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : OnCompleteListener<Any?>, GuardedWork, DatabaseFunction, ValueConsumer<Any>, LogMessage, VideoControllerCallback,
    TrackInfoFactory, MessageReply<Any?>, FileReadyListener, ComponentFactory {

    /**
     * The source and the downloaded file are stored on the FileTask before onReady runs, so the
     * callback sees both fields set. If onReady is null, nothing more happens.
     */
    override fun onComplete(file: File) {
        val done = first as FileTask
        val source = second as FileSource
        done.source = source
        done.file = file
        val callback = done.onReady
        if (callback != null) {
            callback.run()
        }
    }

    /**
     * Forwards the event to the listener with the dispatcher's current windowIndex and
     * mediaPeriodId and the captured LoadData.
     */
    override fun accept(value: Any) {
        val dispatcher = first as EventDispatcher
        val loadData = second as LoadData
        (value as MediaEventListener).onEvent(dispatcher.windowIndex, dispatcher.mediaPeriodId, loadData)
    }

    /**
     * Loads up to config.loadBatchSize events for the requested context. It then fills the rest of
     * the batch from the same backend's other priorities and attaches event_metadata rows to each
     * event. Example: with a batch size of 100 and 70 events at the requested priority, 30 are
     * asked from the next priority, and the loop stops once the batch is full.
     */
    override fun apply(value: Any?): Any? {
        val store = first as EventStore
        val context = second as EventContext
        val database = value as SQLiteDatabase
        val config = store.config
        val events = store.loadEvents(database, context, config.loadBatchSize)
        // Fill the remaining batch with events of the other priorities.
        for (priority in EventPriority.values()) {
            // The requested priority is skipped because its events are already loaded. Each other
            // priority reuses the backend name and extras and changes only the priority.
            if (priority != context.priority) {
                val remaining = config.loadBatchSize - events.size
                if (remaining <= 0) {
                    break
                }
                val contextBuilder = EventContext.builder()
                contextBuilder.setBackendName(context.backendName)
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                contextBuilder.setPriority(priority)
                contextBuilder.setExtras(context.extras)
                events.addAll(store.loadEvents(database, contextBuilder.build(), remaining))
            }
        }
        val metadata = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a comma-separated IN clause over the loaded ids. For example, ids 4, 7 and 9 give
        // event_id IN (4,7,9).
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append((events[i] as PersistedEvent).id)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query(
            "event_metadata",
            arrayOf("event_id", "name", "value"),
            selection.toString(),
            null,
            null,
            null,
            null,
        )
        // Rows are grouped into a set per event id, so a duplicate name/value pair for one event
        // is kept once. The cursor is closed in finally even if reading throws.
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                var entries = metadata[eventId]
                if (entries == null) {
                    entries = HashSet()
                    metadata[eventId] = entries
                }
                entries.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Each event that has metadata is replaced in place by a rebuilt copy with every pair
        // added. Events without metadata keep their original object, and the list order stays the
        // same.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as PersistedEvent
            val eventId = event.id
            if (!metadata.containsKey(eventId)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            for (entry in metadata[eventId]!!) {
                eventBuilder.addMetadata(entry.name, entry.value)
            }
            val eventContext = event.context
            val eventData = eventBuilder.build()
            iterator.set(PersistedEvent(eventId, eventContext, eventData))
        }
        return events
    }

    /**
     * Kind 9 builds VideoTrackInfo entries scored against the viewport. Any other kind builds
     * LanguageTrackInfo entries for the captured language. Both make one entry per format, in
     * group order, each with its own value from supports.
     */
    override fun buildMediaSamples(groupIndex: Int, group: TrackGroup, supports: IntArray): FrozenList<Any> {
        return when (kind) {
            9 -> {
                val parameters = first as SelectionParameters
                val mixedSupport = (second as IntArray)[groupIndex]
                val w = parameters.viewportWidth
                val h = parameters.viewportHeight
                val flip = parameters.viewportOrientationMayChange
                var maxPixelCount: Int

                // When a viewport is set, this finds the smallest pixel count among formats that
                // nearly fill it. Larger formats can then be marked as not fitting. With no
                // viewport, every format passes.
                if (w != Int.MAX_VALUE && h != Int.MAX_VALUE) {
                    maxPixelCount = Int.MAX_VALUE
                    for (i in 0 until group.length) {
                        val format = group.getFormat(i)
                        val pw = format.width
                        val ph = format.height
                        if (pw > 0 && ph > 0) {
                            // If orientation may change and the format's shape (wider or taller)
                            // differs from the viewport's, the viewport sides are swapped before
                            // fitting.
                            val needsFlip = flip && (pw > ph) != (w > h)
                            val effW = if (needsFlip) h else w
                            val effH = if (needsFlip) w else h
                            val scaledByHeight = pw * effH
                            val scaledByWidth = ph * effW
                            // Fits the format into the viewport, keeping its aspect ratio and
                            // rounding up. Example: 1920x1080 in a 1280x720 viewport gives
                            // 1920*720 = 1382400, which is >= 1080*1280 = 1382400. So the display
                            // size is 1280 x ceil(1382400/1920) = 720.
                            val displaySize = if (scaledByHeight >= scaledByWidth) {
                                Point(effW, MathUtil.ceilDivide(scaledByWidth, pw))
                            } else {
                                Point(MathUtil.ceilDivide(scaledByHeight, ph), effH)
                            }
                            val width = format.width
                            val pixels = width * ph
                            // A format counts when both sides reach 98% of the display size,
                            // truncated to Int, and the smallest such pixel count is kept.
                            // Example: a 1280x720 display needs width >= 1254 and height >= 705.
                            if (width >= (displaySize.x * 0.98f).toInt() && ph >= (displaySize.y * 0.98f).toInt() && pixels < maxPixelCount) {
                                maxPixelCount = pixels
                            }
                        }
                    }
                } else {
                    maxPixelCount = Int.MAX_VALUE
                }

                val builder = ListFactory.builder<Any>()
                for (i in 0 until group.length) {
                    val format = group.getFormat(i)
                    // A format of unknown size gets total -1. It then passes only when no limit
                    // was found.
                    val total = if (format.width != -1 && format.height != -1) {
                        format.width * format.height
                    } else {
                        -1
                    }
                    // formatScore is true when there is no limit, or when the format's known pixel
                    // count does not exceed the smallest fitting one.
                    val formatScore = maxPixelCount == Int.MAX_VALUE || total != -1 && total <= maxPixelCount
                    builder.add(
                        VideoTrackInfo(
                            groupIndex,
                            group,
                            i,
                            parameters,
                            supports[i],
                            mixedSupport,
                            formatScore,
                        ),
                    )
                }
                builder.build()
            }
            else -> {
                // Every entry gets the same captured language, which may be null.
                val parameters = first as SelectionParameters
                val language = second as String?
                val builder = ListFactory.builder<Any>()
                for (i in 0 until group.length) {
                    builder.add(LanguageTrackInfo(groupIndex, group, i, parameters, supports[i], language))
                }
                builder.build()
            }
        }
    }

    /**
     * Returns a log line picked by kind, with first and second cast to the values that message
     * reports. Kind 6 hands the throwable and map to UXCam.d. Any kind not listed falls to the
     * last branch, which joins a string and an exception.
     */
    override fun build(): String = when (kind) {
        6 -> UXCam.d(first as Throwable, second as Map<String, Any?>)
        8 -> {
            val context = first as SessionContext2
            val anchor = second as RecordingAnchor
            "[SERVICE_START] Starting with anchored context: local=${context.localSessionId}, backend=${context.backendSessionId}, anchorRealtimeMs=${anchor.realtimeMs}"
        }
        11 -> "${first as String} (${second as String})"
        12 -> {
            val sessionId = first as String
            val cancellationReason = second as Int?
            val locale = Locale.ENGLISH
            "[UPLOAD-FLOW] Session $sessionId cancelled (reason=$cancellationReason), deleting files"
        }
        13 -> {
            val exception = first as Exception?
            val session = second as RecordingSession
            "${exception}[OFFLINE-PURGE] Failed to enqueue cancellation for session ${session.id}"
        }
        14 -> {
            val ready = first as ArrayList<*>
            val needVerification = second as ArrayList<*>
            "[BATCH-UPLOAD] Ready: ${ready.size}, Need verification: ${needVerification.size}"
        }
        15 -> {
            val roots = first as List<*>?
            val params = second as List<*>?
            "RootViewsFinder: Missing roots (${roots != null}) or params (${params != null})"
        }
        16 -> {
            val sessionId = first as String?
            val session = second as SessionState2
            "[UPLOAD-FLOW] Skipping cancelled session: local=$sessionId reason=${session.cancelReason}"
        }
        17 -> {
            val sessionState = first as VideoRecoveryState
            val folderName = second as String?
            "[CRASH-RECOVERY] BUG: Session ID mismatch - crashState.sessionId=${sessionState.sessionId} but folder=$folderName. This indicates corrupted recovery state."
        }
        18 -> {
            val sessionState = first as VideoRecoveryState
            val recoveryResult = second as RecoveryResult
            "[CRASH-RECOVERY] Recovered video for session: ${sessionState.sessionId} path=${(recoveryResult.file as File).absolutePath} size=${(recoveryResult.file as File).length()} encrypted=${recoveryResult.encrypted}"
        }
        19 -> {
            val sessionId = first as String?
            val catalog = second as RecordingHelper
            "[UPLOAD-FLOW] Failed to schedule WorkManager upload for session $sessionId: ${(catalog as FailureResult).exception}"
        }
        20 -> {
            val failureDetail = first as Exception?
            val session = second as SessionState2
            "$failureDetail Failed to serialize manifest for session: ${session.localSessionId}"
        }
        21 -> {
            val rawFile = first as File
            val encryptedFile = second as File
            "[VIDEO-RECOVERY] Encrypted raw video: ${rawFile.name} \u2192 ${encryptedFile.name} size=${encryptedFile.length()}"
        }
        22 -> {
            val throwable = first as Throwable
            val file = second as File
            "${throwable.message}[VIDEO-RECOVERY] Failed to encrypt video: ${file.name}"
        }
        23 -> {
            val throwable = first as Throwable
            val sessionId = second as String?
            "${throwable.message}[CRASH-RECOVERY] Failed to encrypt recovered video for session: $sessionId"
        }
        else -> "[OFFLINE-SESSION] Failed to create offline session state: ${first as String?}${second as Exception?}"
    }

    /**
     * Stops the controller at the anchor's relative time. An exception from stop is logged and
     * reported as an error event, not thrown. countDown runs in finally, so a thread waiting on
     * the latch is released whether the controller is null, stops or throws.
     */
    override fun onControllerReady(controller: ScreenVideoController?) {
        val anchor = first as StopAnchor
        val latch = second as CountDownLatch
        try {
            if (controller != null) {
                try {
                    controller.stop(anchor.relativeMs)
                } catch (e: Exception) {
                    Verbose.debugE(ErrorLogMessage(6, e), Verbose.LogTag.SCREEN_RECORDING)
                    val map = HashMap<String, String?>()
                    val s = "[ #event# ]".replace("#event#", "Exception")
                    map["site_of_error"] = "ServiceHandler::stopVideoCaptureAt()::controllerStop"
                    map["reason"] = e.message
                    SessionEvent2.logErrorEvent(s, map)
                }
            }
        } finally {
            latch.countDown()
        }
    }

    /**
     * Kind 28 gets a Context from the container and wraps the platform value chosen by the
     * extractor's kind in a LibraryVersion with the captured name. Any other kind resolves the
     * captured component's factory inside a trace section named by first.
     */
    override fun resolveInstallerInfo(container: ComponentLookup): Any? {
        return when (kind) {
            28 -> {
                val libraryName = first as String?
                val extractor = second as ValueExtractor
                val context = container.get(Context::class.java) as Context
                // The extractor's kind decides which platform value is reported.
                val value = when (extractor.kind) {
                    // Kinds 11 and 12 report the target and minimum SDK levels as decimal strings.
                    11 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }
                    12 -> {
                        val applicationInfo = context.applicationInfo
                        if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }
                    13 -> {
                        val sdkInt = Build.VERSION.SDK_INT
                        // The checks run in order, so a device with several form-factor features
                        // gets the first match. The embedded check runs only on API 26 and above.
                        when {
                            context.packageManager.hasSystemFeature("android.hardware.type.television") -> "tv"
                            context.packageManager.hasSystemFeature("android.hardware.type.watch") -> "watch"
                            context.packageManager.hasSystemFeature("android.hardware.type.automotive") -> "auto"
                            sdkInt >= 26 && context.packageManager
                                .hasSystemFeature("android.hardware.type.embedded") -> "embedded"
                            else -> ""
                        }
                    }
                    else -> {
                        // Any other extractor kind reports the installer package with spaces and
                        // slashes turned into underscores. For example, a b/c becomes a_b_c.
                        val installerPackageName = context.packageManager
                            .getInstallerPackageName(context.packageName)
                        if (installerPackageName != null) installerPackageName.replace(' ', '_').replace('/', '_') else ""
                    }
                }
                LibraryVersion(libraryName, value)
            }
            else -> {
                val sectionName = first as String
                val component = second as Component
                // endSection sits in finally so the begin and end trace calls stay paired even if
                // the factory throws.
                try {
                    Trace.beginSection(sectionName)
                    component.factory.resolveInstallerInfo(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    /**
     * Kind 1 deletes the events with the captured ids in one statement, and skips the database
     * when the ids are empty. Any other kind records, for each log source, its count as dropped
     * events. Both return null.
     */
    override fun runDatabaseTask(): Any? {
        return when (kind) {
            1 -> {
                val uploader = first as EventUploader
                val ids = second as Iterable<Long>
                val store = uploader.store as EventStore
                if (ids.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                    store.getDatabase().compileStatement(statement).execute()
                }
                null
            }
            else -> {
                val uploader = first as EventUploader
                // Each map entry pairs a log source with the number of events to record under the
                // INVALID_PAYLOD reason.
                for ((logSource, count) in second as HashMap<String, Int>) {
                    val recorder = uploader.dropRecorder
                    (recorder as EventStore).recordDropped(
                        count.toLong(),
                        DropReason.INVALID_PAYLOD,
                        logSource,
                    )
                }
                null
            }
        }
    }

    /**
     * Every class is checked against the crash shield before use, and any throwable is handed to
     * the shield instead of escaping. The app-id task goes to the SDK executor only when config
     * enables the feature, the loaded feature settings are enabled, and the task has not started
     * yet.
     */
    fun initializeAnalytics() {
        val config = first as AppSettings?
        val appId = second as String

        if (!CrashShield.isObjectCrashing(FeatureInitializer::class.java)) {
            try {
                var settingsEnabled = false
                // A null config counts as the feature being off.
                val featureEnabled = config != null && config.featureEnabled

                if (!CrashShield.isObjectCrashing(FeatureSettings::class.java)) {
                    try {
                        FeatureSettings.INSTANCE.load()
                        settingsEnabled = FeatureSettings.setting.isEnabled()
                    } catch (th: Throwable) {
                        CrashShield.handleThrowable(th, FeatureSettings::class.java)
                    }
                }

                if (featureEnabled && settingsEnabled) {
                    val initializer = FeatureInitializer.INSTANCE
                    if (!CrashShield.isObjectCrashing(initializer)) {
                        try {
                            // started is set before the task is submitted, so later calls in the
                            // same process do not submit it again.
                            if (!FeatureInitializer.started) {
                                FeatureInitializer.started = true
                                SdkCore.getExecutor().execute(AppIdTask(appId, 1))
                            }
                        } catch (th: Throwable) {
                            CrashShield.handleThrowable(th, initializer)
                        }
                    }
                }
            } catch (th: Throwable) {
                CrashShield.handleThrowable(th, FeatureInitializer::class.java)
            }
        }
    }

    /**
     * A list reply with more than one element is read as the code, message and details of an
     * error. A one-element list holds the value, and a null value is reported as null-error. Any
     * reply that is not a list, null included, becomes a connection error for the channel name.
     */
    override fun reply(response: Any?) {
        val callback = first as ReplyCallback
        val channelName = second as String?
        if (response is List<*>) {
            if (response.size > 1) {
                val code = response[0] as String?
                val message = response[1] as String?
                val details = response[2]
                callback.error(FlutterApiError(details, code, message))
                return
            }
            if (response[0] == null) {
                callback.error(FlutterApiError("", "null-error", "Flutter api returned null value for non-null return value."))
                return
            }
            callback.success(response[0] as ApiResponse)
            return
        }
        callback.error(ChannelErrors.connectionError(channelName))
    }

    /**
     * Unlike the credential listener, this has no autoResolve flag and replies Boolean values.
     * Success gives true. A resolvable status 6 with an attached activity starts the resolution
     * with request code 11102 and leaves the reply open. Every other case gives false.
     */
    override fun onComplete(task: Task<Any?>) {
        val result = first as ChannelResult
        val self = second as DeviceEnvironment

        if (task.isSuccessful) {
            result.success(true)
            return
        }

        val exception = task.exception
        if (exception is ResolvableException && exception.statusCode == 6) {
            val activity = self.activity
            if (activity != null) {
                try {
                    // pendingResult is stored before the resolution starts, and the return skips
                    // the false reply below.
                    self.pendingResult = result
                    exception.startResolutionForResult(activity, 11102)
                    return
                } catch (exception2: IntentSender.SendIntentException) {
                    Log.e("Pinput/SmartAuth", "Failed to send resolution.", exception2)
                }
            }
        }

        result.success(false)
    }
}
