/*
 * Builds numbered frame packets tagged with the app version and screen orientation, and separately
 * walks two binary chunk tables one chunk at a time. The two constructors put different objects in
 * the untyped sequence and offsets fields: counters for createCapture, byte arrays for advance.
 * Each instance therefore serves only one of these paths. advance must be called in order, because
 * each call consumes bytes from the arrays.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.Display
import app.core.ActivityTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.ExtractorUtil as b_2
import app.capture.PooledBitmaps
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong

internal class CaptureController : SessionCallback {
    private var wideTimestamps: Boolean = false
    /**
     * Holds an AtomicLong counter or the chunk table array, depending on the constructor; the
     * casts in advance and createCapture throw if the other constructor built the instance.
     */
    private val sequence: Any
    private val offsets: Any
    private val totalCount: Int
    private var currentIndex: Int
    /**
     * Zero-based chunk index where the next sample-index entry applies; -1 once entries run out,
     * which no index matches.
     */
    @JvmField var nextSync: Int = 0
    private var sampleTime: Long = 0L
    @JvmField var sampleIndex: Int = 0
    @JvmField var remainingChunks: Int = 0

    constructor(totalCount: Int, currentIndex: Int) {
        this.sequence = AtomicLong(0L)
        this.offsets = AtomicLong(0L)
        this.totalCount = totalCount
        this.currentIndex = currentIndex
    }

    /**
     * Counts are read from offset 12 of each array, and the first entry's leading value must be 1,
     * otherwise b_2.checkContainerInput rejects the input.
     */
    constructor(sampleTableExtractor: ParsableByteArray, chunkTable: ParsableByteArray, useWideTimestamps: Boolean) {
        this.offsets = sampleTableExtractor
        this.sequence = chunkTable
        this.wideTimestamps = useWideTimestamps
        chunkTable.setPosition(12)
        this.totalCount = chunkTable.readUnsignedIntToInt()
        sampleTableExtractor.setPosition(12)
        this.remainingChunks = sampleTableExtractor.readUnsignedIntToInt()
        b_2.checkContainerInput(sampleTableExtractor.readInt() == 1, "first_chunk must be 1")
        // Starts at -1 so the first advance lands on chunk 0, matching nextSync's initial 0.
        this.currentIndex = -1
    }

    override fun onFinished() {
        this.sampleIndex = 0
        this.nextSync = 0
        this.remainingChunks = 0
    }

    /**
     * Packets without a bitmap are ignored; otherwise the bitmap goes back to the pool with its
     * return callback.
     */
    override fun onEvent(packet: FramePacket) {
        packet.bitmap?.let { PooledBitmaps.handBack(it, packet.returnToPool) }
    }

    override suspend fun onRequest(): Any {
        return withContext(Dispatchers.Default, CaptureRequestTask(this, null, 0))
    }

    companion object {
        /**
         * Tries the context holder, then the package manager, taking the first version neither
         * blank nor "unknown" in any case; exceptions move on to the next attempt, ending at
         * "unknown".
         */
        @JvmStatic
        fun getAppVersion(): String {
            try {
                val component: AppComponent = AppComponent.getInstance()
                // Blankness is tested on the trimmed string, but the untrimmed value is returned.
                val version = AppContextHolder.getVersionPair(AppContextHolder.getApplicationContext()).first as String?
                if (version != null && !version.trim { it <= ' ' }.isEmpty() && !"unknown".equals(version.trim { it <= ' ' }, ignoreCase = true)) {
                    return version
                }
            } catch (e: Exception) {
                // Fallback to SessionEvent2
            }
            try {
                val context = ActivityTracker.getContext()!!
                val h = context.packageManager.getPackageInfo(context.packageName, 0)
                val version = h.versionName ?: ""
                if (!version.trim { it <= ' ' }.isEmpty() && !"unknown".equals(version.trim { it <= ' ' }, ignoreCase = true)) {
                    return version
                }
            } catch (e: Exception) {
                // Ignore
            }
            return "unknown"
        }
    }

    // Steps to the next chunk; returns false once all chunks were read.
    fun advance(): Boolean {
        val sequenceData = this.sequence as ParsableByteArray
        val offsetData = this.offsets as ParsableByteArray
        // With totalCount 3, calls return true for indexes 0, 1, 2 and false on the fourth.
        if (++this.currentIndex == this.totalCount) {
            return false
        }
        // Wide mode reads the timestamp as an unsigned long; otherwise as an unsigned int.
        this.sampleTime = if (this.wideTimestamps) sequenceData.readUnsignedLongToLong() else sequenceData.readUnsignedInt()
        // With leading entry values 1 and 3, chunk 0 reads the first sample index and sets
        // nextSync to 2; chunk 2 reads the next one and sets nextSync to -1.
        if (this.currentIndex == this.nextSync) {
            this.sampleIndex = offsetData.readUnsignedIntToInt()
            offsetData.skipBytes(4)
            // Stored values count from one, hence the -1.
            this.nextSync = if (--this.remainingChunks > 0) offsetData.readUnsignedIntToInt() - 1 else -1
        }
        return true
    }

    /**
     * The screen context's id is read before the increment, so it matches the packet id: a counter
     * at 5 gives id 5 to both and leaves 6.
     */
    fun createCapture(
        bitmap: Bitmap?,
        captureMs: Long,
        frameTimestampNs: Long,
        frameTimestampMs: Long,
        perfCounterFrameTimestamp: Long,
        onPacketProcessed: ((Bitmap) -> Unit)?,
    ): FramePacket {
        val counter = sequence as AtomicLong
        val appVersion = getAppVersion()
        var screenRotation = 0
        // These defaults stay when the tracked context is not an Activity or reading it throws.
        var deviceOrientation = 1
        try {
            val context: Context? = ActivityTracker.getContext()
            if (context is Activity) {
                val activity = context
                // Activity.display is used from API 30 on; a null display keeps rotation 0.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    val display: Display? = activity.display
                    if (display != null) {
                        screenRotation = display.rotation
                    }
                } else {
                    @Suppress("DEPRECATION")
                    screenRotation = activity.windowManager.defaultDisplay.rotation
                }
                deviceOrientation = activity.resources.configuration.orientation
            }
        } catch (e: Exception) {
            // Fallback to defaults
        }
        val captureMethod = "ImprovedCapture"
        val fallbackScreenInfo = ScreenInfo(appVersion, 0, false, false, false, false, TrackingMode.AUTO, frameTimestampMs, true)
        // The context gets no view roots and frameTimestampNs for both timestamp arguments.
        val fallbackContext = ScreenContext(counter.get(), fallbackScreenInfo, Collections.emptyList(), frameTimestampNs, frameTimestampNs, (offsets as AtomicLong).get())
        return FramePacket(
            counter.getAndIncrement(),
            bitmap,
            screenRotation,
            deviceOrientation,
            frameTimestampNs,
            frameTimestampMs,
            perfCounterFrameTimestamp,
            fallbackContext,
            appVersion,
            OcclusionState.READY_FOR_ENCODING,
            captureMethod = captureMethod,
            captureDurationMs = captureMs,
            returnToPool = onPacketProcessed,
            occlusionContext = null,
        )
    }
}
