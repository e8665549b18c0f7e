/*
 * Counts timeline facts and writes a checkpoint through the shared screen-action container once 50
 * facts pile up, or once 120 seconds pass with at least one fact pending. start must run first: it
 * sets running, stamps the checkpoint time and creates a single-thread scheduler that runs a
 * DispatchRunnable every 120 seconds. Until then the counting and time checks return early. The
 * fact path hands a CheckpointTask to that scheduler, while checkTimeThreshold calls
 * writeCheckpoint on its caller's thread, and both read the same atomic counters and timestamp.
 */
package app.session

import app.session.ClockHolder
import app.core.ActivityTracker
import app.tasks.DispatchRunnable
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class CheckpointManager {
    var running: Boolean = false
    var scheduler: ScheduledExecutorService? = null
    val eventCount = AtomicInteger(0)
    val factCount = AtomicInteger(0)
    var scheduledTask: ScheduledFuture<*>? = null
    val lastCheckpointTime = AtomicLong(0L)

    companion object {
        val instance = AtomicReference<CheckpointManager>(null)
    }

    fun start() {
        if (running) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Checkpoint manager already running", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            running = true
            lastCheckpointTime.set(System.currentTimeMillis())
            // Only eventCount is zeroed here; factCount is zeroed by the fact threshold and by a
            // successful writeCheckpoint.
            eventCount.set(0)

            // Every start that gets past the running check makes a new scheduler, and the first
            // scheduled run comes 120,000 ms after start.
            scheduler = Executors.newSingleThreadScheduledExecutor()

            scheduledTask = scheduler?.scheduleAtFixedRate(DispatchRunnable(19, this), 120_000L, 120_000L, TimeUnit.MILLISECONDS)
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    // These numbers are literals repeated from onTimelineFact and
                    // checkTimeThreshold, so change all three together.
                    Verbose.logInternal("Checkpoint manager started (event threshold: ${50}, time threshold: ${120_000L}ms)", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onTimelineFact(thresholdReason: String) {
        if (!running) return
        eventCount.incrementAndGet()
        val count = factCount.incrementAndGet()
        // Only factCount decides. Example: the 50th fact since the last reset returns 50, both
        // counters drop to 0 and one CheckpointTask is queued, so facts arriving while it waits
        // start a new count.
        if (count >= 50) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Timeline fact threshold reached: $count facts", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            this.eventCount.set(0)
            factCount.set(0)
            scheduler?.execute(CheckpointTask(0, this, thresholdReason))
        }
    }

    fun writeCheckpoint(reason: String) {
        try {
            val eventsSinceLastCheckpoint = eventCount.get()
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Writing checkpoint (reason: $reason, events: $eventsSinceLastCheckpoint)", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Lazily create the shared container (double-checked locking)
            var container = ScreenActionContainer.instance
            // Checked without the lock, then again inside it, so threads racing through here build
            // only one container. The tracker and clock singletons it needs are created under the
            // same lock if absent.
            if (container == null) {
                synchronized(ScreenActionContainer::class.java) {
                    container = ScreenActionContainer.instance
                    if (container == null) {
                        if (ActivityTracker.instance == null) {
                            ActivityTracker.instance = ActivityTracker()
                        }
                        val tracker = ActivityTracker.instance!!
                        if (ClockHolder.instance == null) {
                            ClockHolder.instance = ClockHolder()
                        }
                        val clock = ClockHolder.instance!!
                        container = ScreenActionContainer(tracker, clock)
                        ScreenActionContainer.instance = container
                    }
                }
            }
            // Counters and timestamp reset only after saveCheckpoint returns. If it or the setup
            // above throws, the catch below just logs and leaves them as they were.
            container!!.getScreenshotCapturer().saveCheckpoint()
            eventCount.set(0)
            factCount.set(0)
            lastCheckpointTime.set(System.currentTimeMillis())
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Checkpoint written successfully", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Failed to write checkpoint: ${e.message}", Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    fun checkTimeThreshold() {
        if (!running) return

        val timeSinceLastCheckpoint = System.currentTimeMillis() - lastCheckpointTime.get()
        // Both tests must pass. Example: last checkpoint at 0, now 130,000 ms with 3 facts gives a
        // time_threshold checkpoint. With 0 facts nothing is written and the old timestamp stays,
        // so the next check after a fact fires at once.
        if (timeSinceLastCheckpoint >= 120_000L && factCount.get() > 0) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Time threshold reached: ${timeSinceLastCheckpoint}ms since last checkpoint", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            writeCheckpoint("time_threshold")
        }
    }
}
