/*
 * Bundles one frame pipeline's parts with its epoch and config and releases them once: close sets
 * closed and clears ready under a lock, then stops the bitmap producer before closing the screen
 * context provider.
 */
package app.session

import android.os.SystemClock
import app.runtime.ContextInitializer
import com.uxcam.screenaction.log.Verbose
import java.io.Closeable

    internal data class PipelineContext(
        val screenContextProvider: ScreenTracker,
        val bitmapProducer: ScreenCaptureManager,
        val observer: ContextInitializer?,
        val config: FramePipelineConfig,
        val epoch: Long,
        private val createdUptimeMillis: Long = SystemClock.uptimeMillis()
    ) : Closeable {
        /**
         * Set once by [close].
         */
        @Volatile
        var closed: Boolean = false
            /**
             * Only close writes it, and it never returns to false.
             */
            private set

        /**
         * Whether this pipeline is ready.
         * Cross-thread visibility guaranteed by @Volatile reader semantics.
         */
        @Volatile
        var ready: Boolean = false

        override fun close() {
            if (closed) return

            synchronized(this) {
                // Rechecked under the lock so two callers that both passed the unlocked check
                // cannot both release the parts.
                if (closed) return
                closed = true
                ready = false
            }

            // Each release is guarded on its own, so a failure stopping the producer is logged as
            // a warning and the provider still gets closed.
            try {
                bitmapProducer.stop()
            } catch (e: Exception) {
                Verbose.w(Verbose.LogTag.DEFAULT) { "Error releasing bitmap producer: ${e.message}" }
            }
            try {
                screenContextProvider.close()
            } catch (e: Exception) {
                Verbose.w(Verbose.LogTag.DEFAULT) { "Error closing screen context provider: ${e.message}" }
            }
        }

        /**
         * Leaves out the tracker, manager, observer and creation time that the generated data
         * class string would show.
         */
        override fun toString(): String =
            "PipelineContext(epoch=$epoch, config=$config, isReady=$ready, closed=$closed)"
    }
