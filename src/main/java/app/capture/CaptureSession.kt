/*
 * Holds the state of one capture shared between threads: volatile flags and a staged frame, plus a
 * latch that a waiting thread blocks on.
 */
package app.capture

import java.util.concurrent.CountDownLatch

/** A frame capture in progress: its state flags, the staged frame and the latch a waiting thread blocks on. */
class CaptureSession {
    @JvmField @Volatile var failed: Boolean = false
    @JvmField @Volatile var active: Boolean = false
    @JvmField @Volatile var pendingFrame: Any? = null
    @JvmField var latch: CountDownLatch? = null
}
