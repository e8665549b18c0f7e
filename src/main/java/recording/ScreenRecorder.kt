package recording

import callbacks.RecordingCallbacks

/** A screen recorder's state seen by post-processing: its stats, its session id and its callbacks. */
class ScreenRecorder(@JvmField val sessionInfo: String?) {
    @JvmField val stats = RecordingStats()
    @JvmField var callbacks: RecordingCallbacks? = null
}
