/*
 * Pools reusable bitmaps up to a byte budget, with every access to the pool meant to happen under
 * one ReentrantLock. obtainBitmap takes out a pooled bitmap whose size and config match, or
 * allocates a new one. frameState puts a bitmap back, or recycles it when the pool is in
 * low-memory mode or the bitmap would push the pool past maxMemory. The memory callbacks set
 * lowMemory and evict or empty the pool. onTargetSizeChanged recycles bitmaps whose size no longer
 * matches a new target. totalBytes must stay equal to the summed allocationByteCount of the pooled
 * bitmaps.
 */
package app.capture

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.graphics.Bitmap
import app.telemetry.Telemetry
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class BitmapCache(
    val maxMemory: Long,
    val telemetry: Telemetry
) : ComponentCallbacks2 {
    val lock = ReentrantLock()
    /**
     * Each key is the bitmap itself, and access order means iteration starts at the least recently
     * touched entry, which obtainBitmap and evictOldest rely on.
     */
    val bitmaps = LinkedHashMap<Any, Bitmap>(0, 0.75f, true) // LRU ordering
    /**
     * Sum of allocationByteCount over pooled bitmaps; every insert and removal adjusts it so
     * frameState's maxMemory check stays correct.
     */
    var totalBytes: Long = 0
    /**
     * While true, frameState recycles every returned bitmap instead of pooling it.
     */
    var lowMemory = false
    var lastSize: Pair<Int, Int>? = null

    /** A pooled bitmap of the [requirements]' size and config, else a new one. */
    fun obtainBitmap(requirements: ResourceRequirements): Bitmap = lock.withLock {
        // Scans in access order, so the least recently touched matching bitmap is reused; recycled
        // entries are never handed out.
        val entry = bitmaps.entries.firstOrNull { (_, b) ->
            !b.isRecycled && b.width == requirements.width && b.height == requirements.height && b.config == requirements.config
        }
        if (entry != null) {
            // The bitmap leaves the pool while in use, so its bytes stop counting until frameState
            // returns it.
            bitmaps.remove(entry.key)
            totalBytes -= entry.value.allocationByteCount
            return entry.value
        }
        Bitmap.createBitmap(requirements.width, requirements.height, requirements.config)
    }

    /** Gives a bitmap back to the pool; recycled instead under low memory or past [maxMemory]. */
    val frameState: (Bitmap) -> Unit = { bitmap ->
        lock.withLock {
            // Skipping bitmaps that are already pooled keeps totalBytes from counting the same
            // bitmap twice.
            if (bitmap.isRecycled || bitmaps.containsKey(bitmap)) return@withLock
            // Example: with maxMemory 8 MB and totalBytes 6 MB, a 4 MB bitmap is recycled because
            // 10 MB would exceed the limit.
            if (lowMemory || totalBytes + bitmap.allocationByteCount > maxMemory) {
                bitmap.recycle()
            } else {
                bitmaps[bitmap] = bitmap
                totalBytes += bitmap.allocationByteCount
            }
        }
    }

    /**
     * Takes no lock itself; the memory callbacks call it while holding lock.
     */
    fun clear() {
        bitmaps.values.forEach { if (!it.isRecycled) it.recycle() }
        bitmaps.clear()
        totalBytes = 0
    }

    fun evictOldest() {
        // Stops at one entry, so only the most recently touched bitmap survives; with three
        // entries, two are recycled.
        while (bitmaps.size > 1 && bitmaps.isNotEmpty()) {
            val oldestEntry = bitmaps.entries.first()
            val bitmap = bitmaps.remove(oldestEntry.key)
            if (bitmap != null && !bitmap.isRecycled) {
                totalBytes -= bitmap.allocationByteCount
                bitmap.recycle()
            }
        }
    }

    fun evictHalf() {
        // Picks the size / 2 largest bitmaps by byte count, for example two of five.
        val toRemove = bitmaps.entries
            .sortedByDescending { it.value.allocationByteCount }
            .take(bitmaps.size / 2)
        toRemove.forEach { entry ->
            bitmaps.remove(entry.key)
            if (!entry.value.isRecycled) {
                totalBytes -= entry.value.allocationByteCount
                entry.value.recycle()
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        lock.withLock {
            when (level) {
                // Moderate pressure trims the pool but leaves pooling on, low or critical also
                // switches pooling off, and the hidden or background levels empty it entirely.
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> {
                    evictOldest()
                    lowMemory = false
                }
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                    evictOldest()
                    lowMemory = true
                }
                ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
                ComponentCallbacks2.TRIM_MEMORY_BACKGROUND,
                ComponentCallbacks2.TRIM_MEMORY_MODERATE,
                ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                    clear()
                    lowMemory = true
                }
                else -> lowMemory = false
            }
        }
    }

    override fun onLowMemory() {
        lock.withLock {
            lowMemory = true
            clear()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Ignore
    }

    fun onTargetSizeChanged(width: Int, height: Int) {
        // Example: going from 1000x2000 to 1050x2100 gives ratios of 0.05 for both, so nothing is
        // purged and lastSize keeps the old size.
        if (lastSize != null) {
            val (oldWidth, oldHeight) = lastSize!!
            val widthRatio = Math.abs(width - oldWidth).toFloat() / oldWidth
            val heightRatio = Math.abs(height - oldHeight).toFloat() / oldHeight
            // Size changes below 10% in both dimensions keep the cached bitmaps
            if (widthRatio < 0.1f && heightRatio < 0.1f) return
        }
        lastSize = width to height
        lock.withLock {
            bitmaps.values.forEach { bitmap ->
                if (!bitmap.isRecycled && (bitmap.width != width || bitmap.height != height)) {
                    totalBytes -= bitmap.allocationByteCount
                    bitmap.recycle()
                }
            }
            // Recycled entries are removed only after the loop, because removing them during the
            // values iteration would break that iteration.
            bitmaps.entries.removeIf { it.value.isRecycled }
        }
    }
}
