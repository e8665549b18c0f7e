/*
 * Routes many unrelated callbacks through one class: the constructor's kind code and payload
 * decide what each interface method does, and every method casts payload to the type its job
 * needs. Entry points build log text, pass SEI data to caption outputs, match codecs, run
 * event-store database jobs, unpack key-event replies, commit IME content, handle location
 * results, launch eSIM activation from a Flutter method call, encode snapshots and clamp
 * timestamps. No state is shared between calls beyond the two constructor fields. If payload is
 * not the type a method expects, the cast throws ClassCastException.
 */
package app.bridge

import android.app.Activity
import android.content.ClipData
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.media3.common.Format
import app.codec.CodecInfo
import app.codec.CodecUtil
import app.codec.ScoreProvider
import app.collectors.EventCollector
import app.container.PendingDataSink
import app.contentinfo.ContentBuilder
import app.contentinfo.ContentReceiver
import app.contentinfo.LegacyContentBuilder
import app.eventstore.EventStoreHolder
import app.extractor.ClampConfig
import androidx.media3.extractor.CeaUtil as SeiReaderUtil
import app.extractor.TimestampConverter
import androidx.media3.extractor.TrackOutput as TrackSink
import app.geolocation.LocationRequester
import app.geolocation.ResultHolder
import app.inputimpl.ContentHolder
import app.keyevents.KeyEventCallback
import com.google.android.gms.location.LocationSettingsResponse as LocationResult
import app.media.MultiAdapter
import app.mediautil.MediaUtil
import androidx.media3.common.util.ParsableByteArray as ParsableBuffer
import app.metrics.MessageReason
import app.metrics.MetricsReport
import app.pinput.ResultCallback
import app.recording.ErrorCodes
import app.recording.SessionRecorder
import app.results.FailureResult
import app.scheduling.BatchHolder
import app.scheduling.MetricsUploader
import app.screenaction.ScreenActionEvent
import app.results.SnapshotResult
import app.session.AnrWatchdog
import app.sync.CriticalSection
import com.google.android.gms.tasks.OnFailureListener as FailureListener
import com.google.android.gms.tasks.OnSuccessListener as SuccessListener
import com.google.android.datatransport.runtime.TransportContext as EventContext
import app.video.FileHolder
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.BatchInfo
import com.telritia.app.MainActivity
import com.uxcam.screenaction.log.LogMessage
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject

/**
 * kind chooses the branch only in build, runDatabaseTask and onSuccess; every other method ignores
 * it and depends on payload's runtime type alone.
 */
class NativeEventRouter(
    private val kind: Int,
    private val payload: Any,
) : PendingDataSink, OnCompleteListener<Any>, SuccessListener<Any?>, FailureListener, CriticalSection,
    MethodChannel.MethodCallHandler, ScoreProvider, BasicMessageChannel.Reply<Any>, LogMessage,
    TimestampConverter {

    /**
     * Kinds 15 to 22 and 24 each have their own text; any other value, including 23, falls to the
     * else branch, which needs a FileHolder payload whose file is a File.
     */
    override fun build(): String = when (kind) {
        15 -> "ANRTicker started with params [${(payload as AnrWatchdog).intervalMs}, ${(payload as AnrWatchdog).timeoutMs}]"
        16 -> "Auto-tagging enabled for: ${(payload as Activity).javaClass.simpleName} (coordinator will handle via lifecycle/focus callbacks)"
        // If the exception has no message, toString is used instead, so the text never ends in a
        // bare null.
        17 -> "Interrupted while waiting for controller stop: ${(payload as InterruptedException).message ?: (payload as InterruptedException).toString()}"
        18 -> "Video duration metadata: ${payload as Float}"
        // Only the first file of the array is reported; an empty array throws
        // ArrayIndexOutOfBoundsException.
        19 -> "filter11: deleted file ${(payload as Array<File>)[0].absolutePath}"
        20 -> "Exception while getting FileInputStream: ${(payload as FileNotFoundException).message}"
        21 -> "Exception while getting digest: ${(payload as NoSuchAlgorithmException).message}"
        22 -> "Screen action ${(payload as ScreenActionEvent).actionType}, ${(payload as ScreenActionEvent).targetName}"
        24 -> "[VIDEO_START] ${(payload as IllegalArgumentException).message}"
        else -> "Writing MP4 header and finalizing video file: ${((payload as FileHolder).file as File).absolutePath}"
    }

    override fun flushPending(l: Long, buffer: ParsableBuffer) {
        // Media3's CeaUtil.consume reads the SEI payload at presentation time l and writes any
        // caption samples to every track output of the recorder.
        SeiReaderUtil.consume(l, buffer, (payload as SessionRecorder).outputs as Array<TrackSink>)
    }

    /**
     * Returns 1 when the CodecInfo o has the Format's sample MIME type, or the alternative type
     * from CodecUtil, and isFormatSupported with false accepts the format; otherwise 0.
     */
    override fun matchesKey(o: Any?): Int {
        with(payload as Format) {
            o as CodecInfo
            if (o.mimeType == sampleMimeType || o.mimeType == CodecUtil.alternativeMimeType(this)) {
                if (o.isFormatSupported(this, false)) {
                    return 1
                }
            }
        }
        return 0
    }

    /**
     * Runs one of four event-store jobs chosen by kind: 6, 7, 8 or any other value. The first
     * three open the database and do their work between beginTransaction and endTransaction.
     */
    override fun runDatabaseTask(): Any? {
        when (kind) {
            6 -> {
                payload as EventStoreHolder
                // A new report builder with window and global metrics cleared; it and
                // droppedByCategory go to the EventCollector used while reading the cursor.
                var now = BatchInfo(1, false)
                now.window = null
                now.logSourceMetrics = mutableListOf()
                now.globalMetrics = null
                now.appNamespace = ""
                val droppedByCategory = HashMap<Any, Any>()

                val db = payload.openDatabase()
                db.beginTransaction()
                val report: MetricsReport
                try {
                    val cursor = db.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        arrayOf<String>()
                    )
                    // EventStoreHolder.readCursor turns the rows of the dropped-events query into
                    // the result, using the collector built here.
                    report = EventStoreHolder.readCursor(
                        cursor,
                        EventCollector(payload, droppedByCategory, now, 4)
                    ) as MetricsReport
                    // The transaction is marked successful only after readCursor returns, so an
                    // exception there ends the transaction without a commit.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return report
            }
            7 -> {
                payload as EventStoreHolder
                // The cutoff is now minus the clean-up age. Example: now at 10 000 000 ms and an
                // age of 7 000 000 ms give 3 000 000, so events stamped before that are expired.
                val txTimestamp = payload.clock.now() - payload.config.cleanUpAgeMs
                val db = payload.openDatabase()
                db.beginTransaction()
                val deleted: Int
                try {
                    // The count query and the delete use the same argument array, so the events
                    // reported as dropped are the ones removed, all in this transaction.
                    val args = arrayOf(txTimestamp.toString())
                    // Count expired events per transport so they are reported as dropped
                    val cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val category = cursor.getString(1)
                            // Each transport's count is recorded with the MESSAGE_TOO_OLD reason
                            // before its rows are deleted.
                            payload.recordDroppedEvents(count, MessageReason.MESSAGE_TOO_OLD, category)
                        }
                    } finally {
                        // The cursor is closed in its own finally block, so it is released even if
                        // recording throws.
                        cursor.close()
                    }
                    deleted = db.delete(
                        "events",
                        "timestamp_ms < ?",
                        args
                    )
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                // Returns the number of rows the delete removed.
                return deleted
            }
            8 -> {
                // Clears the dropped-event counters and stamps the upload time in one transaction,
                // so the two changes commit together or not at all.
                val store = (payload as MetricsUploader).eventStore as EventStoreHolder
                val db = store.openDatabase()
                db.beginTransaction()
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    db.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()
                    ).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return null
            }
            else -> {
                // The default branch treats the result of running ComponentDispatcher(10) in the
                // store's transaction as transport contexts, and passes each one to the scheduler
                // with 1 and false.
                with(payload as BatchHolder) {
                    val contexts = (store as EventStoreHolder).inTransaction(ComponentDispatcher(10)) as Iterable<EventContext>
                    contexts.forEach {
                        scheduler.schedule(it, 1, false)
                    }
                }
                return null
            }
        }
    }

    /**
     * A reply on the key-event channel: payload is another NativeEventRouter, and that router's
     * payload is the KeyEventCallback to tell.
     */
    override fun reply(o: Any?) {
        val outer = payload as NativeEventRouter
        val handled: Boolean = try {
            // A null reply counts as not handled. A JSONException from a missing or non-boolean
            // key is logged and also gives false.
            o?.let { (it as JSONObject).getBoolean("handled") } ?: false
        }catch (e:JSONException){
            Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            false
        }
        (outer.payload as KeyEventCallback).onKeyEventHandled(handled)
    }

    /**
     * Commits IME content to the payload View. On API 25+ with flag bit 1 set, it first requests
     * URI permission and adds the content info to a copy of opts. It then wraps the content URI in
     * a ClipData and hands it to ContentReceiver. Returns true only when performReceiveContent
     * returns null.
     */
    fun commitContent(inputContentInfo: MultiAdapter, flags: Int, opts: Bundle?): Boolean {
        with(payload as View) {
            var opts = opts
            // flag 1: the IME grants read permission on the content URI
            if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
                try {
                    (inputContentInfo.impl as ContentHolder).requestPermission()
                } catch (e: Exception) {
                    Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    // If the permission request fails, the commit stops with false before any
                    // content is built.
                    return false
                }
                // Copying opts keeps the caller's Bundle unchanged when the content-info extra is
                // added.
                opts = if (opts == null) Bundle() else Bundle(opts)
                opts.putParcelable(
                    "androidx.core.view.extra.INPUT_CONTENT_INFO",
                    (inputContentInfo.impl as ContentHolder).getInputContentInfo() as Parcelable?
                )
            }
            val mDelegate = inputContentInfo.impl as ContentHolder
            val clip = ClipData(mDelegate.description, ClipData.Item(mDelegate.getContentUri()))
            // source 2: content comes from the input method
            val builder: ContentBuilder = if (Build.VERSION.SDK_INT >= 31) {
                // API 31+ builds with MultiAdapter directly; older versions put the same clip and
                // source into a LegacyContentBuilder.
                MultiAdapter(clip, 2)
            } else {
                LegacyContentBuilder().also {
                    it.clip = clip
                    it.source = 2
                }
            }
            builder.setLinkUri(mDelegate.getLinkUri())
            // opts can still be null here when the permission branch was skipped.
            builder.setExtras(opts)
            val result = ContentReceiver.performReceiveContent(this, builder.build())
            return result == null

        }
    }

    /**
     * For kind 3, the location-settings check has passed, so updates start for the requester's
     * pending request; the response is only type-checked. Any other kind passes o, as a Location,
     * to the ResultCallback.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            3 -> {
                val requester = payload as LocationRequester
                o as LocationResult
                requester.startUpdates(requester.pendingRequest)
            }
            else -> (payload as ResultCallback).onLocation(o as Location)
        }
    }

    /**
     * Only the activateEsim method is handled; every other method gets notImplemented. The
     * activation code becomes the carddata query parameter of a provisioning URI. That URI is
     * offered to each candidate package in turn and, if none launches, to an implicit intent. The
     * result sent back is whether any launch succeeded.
     */
    override fun onMethodCall(c: MethodCall, r: MethodChannel.Result) {
        with(payload as MainActivity){
            if (c.method == "activateEsim") {
                val activationCode = c.argument<String>("activationCode")
                // A null or blank code answers false and launches nothing; the return also skips
                // notImplemented.
                if (activationCode.isNullOrBlank()) {
                    return r.success(false)
                }

                val activationUrl = "https://esimsetup.android.com/esim_qrcode_provisioning"
                val activationUri = android.net.Uri.parse(activationUrl).buildUpon()
                    .appendQueryParameter("carddata", activationCode)
                    .build()

                val euiccPackageCandidates = listOf(
                    "com.google.android.euicc",
                    "com.google.android.gms"
                )

                var launched = false
                // Candidates are tried in list order, and the first launch that succeeds stops the
                // loop.
                for (pkg in euiccPackageCandidates) {
                    val probe = android.content.Intent(android.content.Intent.ACTION_VIEW, activationUri)
                        .setPackage(pkg)
                    // MATCH_DEFAULT_ONLY limits the probe to activities that accept the default
                    // category, which startActivity needs for implicit intents.
                    val matches = packageManager.queryIntentActivities(
                        probe,
                        android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
                    )
                    if (matches.isEmpty()) {
                        android.util.Log.d("EsimActivation", "No handler in $pkg for eSIM link")
                        continue
                    }

                    // Prefer an explicit activity whose class name mentions "euicc"
                    val explicit = matches.firstOrNull {
                        it.activityInfo.name.contains("euicc", true)
                    } ?: matches.first()

                    // Setting an explicit component sends the link to the chosen activity instead
                    // of a chooser; NEW_TASK starts it in its own task.
                    val launch = android.content.Intent(android.content.Intent.ACTION_VIEW, activationUri).apply {
                        component = android.content.ComponentName(
                            explicit.activityInfo.packageName,
                            explicit.activityInfo.name
                        )
                        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    try {
                        startActivity(launch)
                        launched = true
                        android.util.Log.d("EsimActivation", "Launched eSIM via ${launch.component}")
                        break
                    } catch (ex: android.content.ActivityNotFoundException) {
                        android.util.Log.w("EsimActivation", "Failed to launch eSIM via $pkg", ex)
                        // Try next candidate
                    }
                }

                if (!launched) {
                    // No candidate package took the link; fall back to an implicit intent
                    // restricted to non-browser, default handlers
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, activationUri).apply {
                        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                            addFlags(android.content.Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER)
                        }
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            addFlags(android.content.Intent.FLAG_ACTIVITY_REQUIRE_DEFAULT)
                        }
                    }
                    // launched is set true before the attempt and reset if
                    // ActivityNotFoundException is thrown, so the reported value matches the
                    // outcome.
                    launched = true
                    try {
                        startActivity(intent)
                        android.util.Log.d("EsimActivation", "Launched eSIM via non-browser/default intent flags")
                    } catch (ex: android.content.ActivityNotFoundException) {
                        android.util.Log.w("EsimActivation", "No non-browser handler for eSIM link", ex)
                        launched = false
                    }
                }
                return r.success(launched)
            }
        }
        // Reached for every method name other than activateEsim.
        r.notImplemented()
    }

    /**
     * Answers the location-settings request. A failed task or a null response reports the
     * ErrorCodes error built from 3. Otherwise it sends success with true when GPS or network
     * location is usable.
     */
    override fun onComplete(task: Task<Any>) {
        payload as ResultHolder
        if (!task.isSuccessful) {
            payload.result.error(
                ErrorCodes.toCode(3),
                ErrorCodes.toDescription(3),
                null
            )
            return
        }
        // Reading task.result on a failed task would throw; the success check above stops that.
        val response = task.result as LocationResult?
        if (response != null) {
            val states = response.locationSettingsStates
            // Missing states count as unusable. Example: GPS off and network on still gives true.
            val isGpsUsable = states?.isGpsUsable ?: false
            val isNetworkUsable = states?.isNetworkLocationUsable ?: false
            val isUsable = isGpsUsable || isNetworkUsable
            payload.result.success(isUsable)
            return
        }

        payload.result.error(
            ErrorCodes.toCode(3),
            ErrorCodes.toDescription(3),
            null
        )
    }

    /**
     * A null bitmap sends a FailureResult. Otherwise the bitmap is encoded as PNG, recycled, and
     * the bytes are sent with success.
     */
    fun onSnapshot(bitmap: Bitmap?) {
        with(payload as SnapshotResult) {
            if (bitmap == null) {
                sendError(FailureResult(null, "Snapshot failure", "Unable to take snapshot"))
                return
            }

            // Convert bitmap to byte array
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val bitmapBytes = stream.toByteArray()
            // Recycled only after toByteArray has copied the encoded bytes; the bitmap must not be
            // drawn after this call.
            bitmap.recycle()

            success(bitmapBytes)
        }
    }

    /**
     * Turns microseconds into a sample index and clamps it to 0..totalSamples-1. Example: 1 500
     * 000 µs at 44 100 Hz gives 66 150, which is cut to totalSamples-1 if the stream is shorter.
     * Multiplying before dividing keeps the fraction of a second.
     */
    override fun clampTimestamp(l: Long): Long {
        with(payload as ClampConfig){
            val scaled = l * sampleRate / 1_000_000L
            return MediaUtil.constrainValue(scaled, 0L, totalSamples - 1L)
        }
    }

    /**
     * Every failure is logged and passed to the callback through onError with code 2.
     */
    override fun onFailure(e:Exception){
        with(payload as ResultCallback){
            Log.e("Geolocator", "Error trying to get last the last known GPS location")
            onError(2)
        }
    }

}
